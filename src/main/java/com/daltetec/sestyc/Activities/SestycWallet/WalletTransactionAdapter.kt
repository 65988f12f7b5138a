/*
 * Displays wallet transactions as rows showing a title, a date and a signed, coloured amount.
 * onCreateViewHolder inflates the row layout, TransactionViewHolder binds it once, and
 * onBindViewHolder fills it from the transaction at that position. Amounts are formatted through
 * SestycWalletActivity.formatCurrency.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TransactionItemBinding
import com.daltetec.sestyc.Objects.SestycWalletTransaction
import com.daltetec.sestyc.R

class WalletTransactionAdapter(
    private val context: Context,
    private val transactions: ArrayList<SestycWalletTransaction>
): RecyclerView.Adapter<WalletTransactionAdapter.TransactionViewHolder>() {

    inner class TransactionViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val binding = TransactionItemBinding.bind(view)
    }

    /**
     * Lint is silenced because the sign is joined onto the formatted amount by string
     * concatenation rather than through a string resource.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val transaction = transactions[position]

        val binding = holder.binding

        binding.transactionTitle.text = transaction.getTitle()

        binding.transactionDate.text = transaction.getDate()

        // type 101 is shown as a credit, everything else as a debit
        if(transaction.getType() == 101) {
            // Credits use the primary blue colour and every other type uses red.
            binding.transactionAmount.setTextColor(context.resources.getColor(R.color.primary_blue))
            // The sign comes only from the type, not from the amount: if formatCurrency renders an
            // amount of 5000 as X, a type-101 row shows "+X" and a row of any other type shows
            // "-X".
            binding.transactionAmount.text = "+${SestycWalletActivity.formatCurrency(context, transaction.getAmount())}"
        } else {
            binding.transactionAmount.setTextColor(context.resources.getColor(R.color.absoluteRed))
            binding.transactionAmount.text = "-${SestycWalletActivity.formatCurrency(context, transaction.getAmount())}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_sestyc_wallet_transaction, parent, false)
        return TransactionViewHolder(itemView)
    }

    /**
     * An empty list produces no rows.
     */
    override fun getItemCount(): Int {
        return transactions.size
    }

}
