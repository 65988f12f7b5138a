/*
 * Lists the wallet's payment methods with an icon, a bank name and a selector. The row at the
 * adapter's selectedPosition is shown checked and reported to the registered
 * PaymentMethodClickListener.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import app.binding.PaymentMethodItemBinding
import com.daltetec.sestyc.Objects.SestycWalletPaymentMethod
import com.daltetec.sestyc.R

class WalletPaymentMethodAdapter(
    private val context: Context,
    private val paymentMethods: ArrayList<SestycWalletPaymentMethod>
): PaymentMethodAdapter<SestycWalletPaymentMethod>(paymentMethods) {

    /**
     * Callback through which the screen learns which payment method is currently selected.
     */
    interface PaymentMethodClickListener {
        fun onPaymentMethodSelected(paymentMethod: SestycWalletPaymentMethod)
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        val binding = holder.binding

        val paymentMethod = paymentMethods[position]

        // Glide loads the icon from its URL into the row, showing a loading drawable until the
        // image arrives.
        Glide
            .with(context)
            .load(paymentMethod.getIconUrl())
            .placeholder(R.drawable.loading_image)
            .into(binding.bankIcon)

        binding.bankName.text = paymentMethod.getBankName()

        // Only the row whose position equals selectedPosition is checked; rebinding a row clears
        // any stale check left over from recycling.
        binding.bankSelector.isChecked = position == selectedPosition
        // the selected method is reported to the listener whenever it is bound
        if(binding.bankSelector.isChecked) {
            // Because this runs on bind, the listener can be called again for the same method
            // whenever that row is rebound, for example while scrolling.
            clickListener.onPaymentMethodSelected(paymentMethods[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val binding = PaymentMethodItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PaymentMethodViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return paymentMethods.size
    }

    /**
     * setItemClickListener must be called before the selected row is first bound; otherwise this
     * lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var clickListener: PaymentMethodClickListener

    fun setItemClickListener(itemClickListener: PaymentMethodClickListener) {
        clickListener = itemClickListener
    }
}
