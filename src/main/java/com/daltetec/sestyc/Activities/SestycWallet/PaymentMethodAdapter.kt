package com.daltetec.sestyc.Activities.SestycWallet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.PaymentMethodItemBinding

abstract class PaymentMethodAdapter<T>(private val items: ArrayList<T>) : RecyclerView.Adapter<PaymentMethodAdapter<T>.PaymentMethodViewHolder>() {
    /**
     * A holder that is no longer bound reports adapterPosition -1 (RecyclerView.NO_POSITION),
     * which clears the selection.
     */
    var selectedPosition = -1 // -1 means no item is selected

    inner class PaymentMethodViewHolder(val binding: PaymentMethodItemBinding) : RecyclerView.ViewHolder(binding.root) {
        // Selects the clicked item and refreshes the list
        private val clickHandler: (View) -> Unit = {
            selectedPosition = adapterPosition
            notifyDataSetChanged()
        }

        init {
            // Set click listeners here inside the ViewHolder constructor
            binding.root.setOnClickListener { view -> clickHandler(view) }

            // bankSelector gets its own listener because a clickable child takes the tap, so the
            // root listener would not fire.
            binding.bankSelector.setOnClickListener { view -> clickHandler(view) }
        }
    }
}
