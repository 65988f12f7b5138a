/*
 * Turns the withdraw button of the e-wallet submit screen to the primary blue colour whenever the
 * phone number field's text changes; the other two callbacks do nothing.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import app.binding.WithdrawEWalletSubmitBinding
import com.daltetec.sestyc.R

class CardColorWatcher(private val binding: WithdrawEWalletSubmitBinding, private val activity: SestycWalletWithdrawEWalletSubmitActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun afterTextChanged(s: Editable?) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // This runs on every edit, including deleting the last character. It sets the same colour
        // each time.
        binding.withdrawButton.setCardBackgroundColor(ContextCompat.
        getColor(activity.applicationContext, R.color.primary_blue))
    }
}
