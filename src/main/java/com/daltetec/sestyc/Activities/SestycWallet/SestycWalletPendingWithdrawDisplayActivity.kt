/*
 * Shows a read-only summary of a pending withdrawal, built entirely from the intent extras
 * "method", "number", "name", "fee" and "amount". The label of the number row depends on the
 * method, and the owner row is hidden when the name is empty. The fee, the amount and their sum
 * are formatted by `SestycWalletActivity.formatCurrency`.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.WalletPendingWithdrawBinding
import com.daltetec.sestyc.R
import app.util.StatusBarHelper

class SestycWalletPendingWithdrawDisplayActivity : AppCompatActivity() {
    private lateinit var binds: WalletPendingWithdrawBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = WalletPendingWithdrawBinding.inflate(layoutInflater)
        setContentView(binds.root)

        val withdrawMethod = intent.getStringExtra("method")
        val withdrawNumber = intent.getStringExtra("number")
        val withdrawName = intent.getStringExtra("name")
        // Missing int extras default to 0, so the total is just the other value when one of them
        // is absent.
        val adminFee = intent.getIntExtra("fee", 0)
        val nominal = intent.getIntExtra("amount", 0)


        binds.closeButton.setOnClickListener {
            this.finish()
        }

        binds.withdrawMethodContent.text = withdrawMethod

        // The match is exact and case-sensitive: only "Gopay" and "Dana" get the withdraw-number
        // label, and every other method, including a missing one, gets the account-number label.
        if (withdrawMethod == "Gopay" || withdrawMethod == "Dana") {
            binds.numberText.text = getString(R.string.sestyc_wallet_withdraw_number)
        } else {
            binds.numberText.text = getString(R.string.sestyc_wallet_account_number)
        }
        binds.numberContent.text = withdrawNumber

        // Only an empty string hides the row; a missing extra is null, not "", so the row stays
        // visible.
        if (withdrawName == "") {
            binds.accountOwnerField.visibility = View.GONE
        } else {
            binds.accountOwnerField.visibility = View.VISIBLE
            binds.accountNameContent.text = withdrawName
        }


        binds.adminFeeContent.text = SestycWalletActivity.formatCurrency(this, adminFee)
        binds.nominalAmountContent.text = SestycWalletActivity.formatCurrency(this, nominal)
        // The total is the plain sum, for example fee 2500 and amount 50000 format as 52500.
        binds.totalContent.text = SestycWalletActivity.formatCurrency(this, (adminFee + nominal))
    }
}
