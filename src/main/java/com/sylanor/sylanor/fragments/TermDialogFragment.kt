/*
 * A dialog that inflates the terms layout and dismisses itself when its closeTerms image is
 * tapped.
 */
package com.sylanor.sylanor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.sylanor.sylanor.R

class TermDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_term_dialog, container, false)
        view.findViewById<ImageView>(R.id.closeTerms).setOnClickListener {
            dismiss()
        }
        return view
    }
}
