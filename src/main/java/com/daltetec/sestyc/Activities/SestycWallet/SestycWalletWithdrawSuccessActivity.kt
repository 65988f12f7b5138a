/*
 * Shows the receipt for a submitted withdrawal, built from the extras that
 * SestycWalletWithdrawSubmitActivity sets: the payment method, account number, owner and gross
 * amount. onCreate picks one of two row layouts based on methodType. One button opens the
 * transaction list and the other opens the wallet home, and both finish this screen.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import app.util.StatusBarHelper

import app.binding.WithdrawSuccessBinding

import com.daltetec.sestyc.Objects.SestycWalletPaymentMethod
import com.daltetec.sestyc.R

import kotlin.properties.Delegates.notNull

class SestycWalletWithdrawSuccessActivity : AppCompatActivity() {
    private lateinit var binds : WithdrawSuccessBinding
    private lateinit var sestycWalletPaymentMethod: SestycWalletPaymentMethod
    /**
     * Gross amount with the admin fee included. It is 0 if the extra is absent.
     */
    private var totalAmount by notNull<Int>()

    // See transactions
    private fun openTransactions(v: View){
        val intent = Intent(this@SestycWalletWithdrawSuccessActivity, SestycWalletTransactionActivity::class.java)
        startActivity(intent)
        // Finishing keeps the receipt off the back stack once the user leaves it.
        finish()
    }

    // Back to home
    private fun openWallet(view : View?){
        val intent = Intent(this@SestycWalletWithdrawSuccessActivity, SestycWalletActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = WithdrawSuccessBinding.inflate(layoutInflater)
        setContentView(binds.root)

        // Uses the same version split as the submit screen, and it also throws if the method extra
        // is missing.
        sestycWalletPaymentMethod = if(Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("sestyc_wallet_payment_method", SestycWalletPaymentMethod::class.java)!!
        }else{
            intent.getSerializableExtra("sestyc_wallet_payment_method") as SestycWalletPaymentMethod
        }
        val number = intent.getStringExtra("NUMBER")
        val owner = intent.getStringExtra("OWNER")
        totalAmount = intent.getIntExtra("WITHDRAW_AMOUNT", 0)

        // Method type 102: number only, account owner row hidden
        if(sestycWalletPaymentMethod.methodType == 102){
            binds.numberText.setText(getString(R.string.sestyc_wallet_withdraw_number))
            binds.accountOwnerField.visibility = View.GONE

            binds.withdrawMethodContent.setText(sestycWalletPaymentMethod.bankName)
            binds.numberContent.setText(number)

            // Net equals gross minus fee. With a gross of 50000 and a fee of 2500 this shows
            // 47500, while totalContent shows 50000.
            binds.nominalAmountContent.setText(SestycWalletActivity.formatCurrency(this,totalAmount - sestycWalletPaymentMethod.adminFee))
            binds.adminFeeContent.setText(SestycWalletActivity.formatCurrency(this,sestycWalletPaymentMethod.adminFee))
            binds.totalContent.setText(SestycWalletActivity.formatCurrency(this,totalAmount))
        // Method type 101: account number with account owner row shown
        }else if(sestycWalletPaymentMethod.methodType == 101){
            binds.numberText.setText(getString(R.string.sestyc_wallet_account_number))
            binds.accountOwnerField.visibility = View.VISIBLE

            binds.withdrawMethodContent.setText(sestycWalletPaymentMethod.bankName)
            binds.numberContent.setText(number)
            // Only type 101 shows the owner that the submit screen passed as OWNER.
            binds.accountNameContent.setText(owner)

            binds.nominalAmountContent.setText(SestycWalletActivity.formatCurrency(this,totalAmount - sestycWalletPaymentMethod.adminFee))
            binds.adminFeeContent.setText(SestycWalletActivity.formatCurrency(this,sestycWalletPaymentMethod.adminFee))
            binds.totalContent.setText(SestycWalletActivity.formatCurrency(this,totalAmount))
        }

        // Set click listener
        binds.seeHistoryButton.setOnClickListener { v ->
            openTransactions(v)
        }
        // Starts a new wallet screen and finishes this one.
        binds.backToHomeButton.setOnClickListener { view -> openWallet(view) }
    }
}
