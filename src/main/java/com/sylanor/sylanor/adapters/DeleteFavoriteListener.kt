/*
 * Asks for confirmation before deleting a favorite: confirming removes the row at the holder's
 * position from the adapter's list, redraws it and passes the bound model to deleteInfo;
 * cancelling just dismisses the dialog with a short notice.
 */
package com.sylanor.sylanor.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.sylanor.sylanor.models.ProductModel

internal class DeleteFavoriteListener(private val holder: FavoritesRecyclerViewAdapter.Holder,
                          private val context: Context,
                          private val model: ProductModel): View.OnClickListener {

    override fun onClick(v: View?) {
        AlertDialog.Builder(context)
            .setTitle("Eliminar")
            .setMessage("Esta seguro de eliminar el producto?")
            .setPositiveButton("ELIMINAR") { dialog, which ->
                holder.adapter.list.removeAt(holder.position)
                // Runs after removeAt so the redraw sees the shortened list.
                holder.adapter.notifyDataSetChanged()
                // Receives the model bound at construction, not the element just removed from the
                // list.
                holder.adapter.deleteInfo(model)
                Toast.makeText(context, "Producto eliminado exitosamente", Toast.LENGTH_LONG).show()
            }
            .setNegativeButton("CANCELAR") { dialog, which ->
                dialog.dismiss()
                Toast.makeText(context, "Acci\u00f3n cancelada", Toast.LENGTH_SHORT).show()
            }
            .show()
    }
}
