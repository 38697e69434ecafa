/*
 * Shows the rules layout as a dialog that closes when its closeIntro image is tapped.
 */
package com.sylanor.sylanor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.sylanor.sylanor.R

class RulesDialogFragment  : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_rules_dialog, container, false)
        val closeIntro = view.findViewById<ImageView>(R.id.closeIntro)

        closeIntro.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View) {
                // dismiss() closes this dialog and removes it through its fragment manager.
                dismiss()
            }
        })
        return view
    }
}
