/*
 * Shows a confirmation screen for withdrawing the whole wallet balance to an e-wallet. onCreate
 * reads the payment method and balances from the launching intent and fills the labels. The submit
 * button checks the number field and opens a bottom-sheet summary, and that sheet's confirm button
 * posts the request. A response whose success is 1 sets RESULT_OK, opens the success screen and
 * finishes; every other outcome shows the connection toast and leaves the screen open.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.SestycEWalletConfirmationBottomsheetBinding
import app.binding.WithdrawEWalletSubmitBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.daltetec.sestyc.Objects.SestycWalletPaymentMethod
import com.daltetec.sestyc.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.Delegates

class SestycWalletWithdrawEWalletSubmitActivity : AppCompatActivity() {

    companion object {

    }

    private lateinit var binds : WithdrawEWalletSubmitBinding
    private lateinit var sestycWalletPaymentMethod: SestycWalletPaymentMethod
    private var helper = UserPrefs(this)

    /**
     * Not-null delegate: reading it before onCreate assigns it throws IllegalStateException. The
     * same holds for the two fields below.
     */
    private var currentBalance by Delegates.notNull<Int>()

    /**
     * Once onCreate runs this always equals currentBalance. It is what the success screen receives
     * as WITHDRAW_AMOUNT.
     */
    private var totalAmount by Delegates.notNull<Int>()

    private var currentPending by Delegates.notNull<Int>()

    /**
     * Builds the withdrawal request from the payment method and the number currently in the field,
     * then sends it. The listener below alone decides the outcome.
     */
    private fun submitWithdrawRequest() {

        JsonRequestBuilder.create(applicationContext)
            .setUrl("https://wallet.example/apis/android/wallet/request_withdraw_script.php")
            .addParam("method_id", sestycWalletPaymentMethod.methodId)
            .addParam("bank_name", sestycWalletPaymentMethod.bankName)
            .addParam("account_number", binds.phoneNumberInput.text.toString())
            .addParam("account_name", "")
            .setResponseListener(object : JsonRequestBuilder.ResponseListener {
                override fun onSuccess(context: android.content.Context?, response: String?) {
                    try {
                        // A null response leaves success null, which falls to the failure toast.
                        // Text that is not JSON, or has no integer success key, throws
                        // JSONException and reaches the catch.
                        val jsonResponse = response?.let { org.json.JSONObject(it) }
                        val success = jsonResponse?.getInt("success")

                        if (success == 1) {
                            // Set before finish so the activity that started this one receives
                            // RESULT_OK.
                            setResult(RESULT_OK)

                            // Forwards the same payment method, the full balance and the typed
                            // number to the success screen.
                            val intent = Intent(this@SestycWalletWithdrawEWalletSubmitActivity, SestycWalletWithdrawSuccessActivity::class.java)
                            intent.putExtra("sestyc_wallet_payment_method", sestycWalletPaymentMethod)
                            intent.putExtra("WITHDRAW_AMOUNT", totalAmount)
                            intent.putExtra("NUMBER", binds.phoneNumberInput.text.toString())
                            startActivity(intent)

                            // Finishing removes this screen, so going back from the success screen
                            // does not return here.
                            finish()
                        }
                        else
                            CustomToast2.makeToast(this@SestycWalletWithdrawEWalletSubmitActivity,
                                getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                    }
                    catch (e: org.json.JSONException) {
                        e.printStackTrace()
                        CustomToast2.makeToast(this@SestycWalletWithdrawEWalletSubmitActivity,
                            getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                    }
                }

                // Network or server errors show the same toast as a failed response, and the
                // screen stays open for another try.
                override fun onError(context: android.content.Context?, error: VolleyError?) {
                    CustomToast2.makeToast(this@SestycWalletWithdrawEWalletSubmitActivity,
                        getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                }
            })
            .send()
    }

    private fun onCloseClick(view: View) = finish()

    private fun onBackButtonClick(view: View) = finish()

    private fun onSubmitClick(view: View) {

        // Only a truly empty field is rejected. Spaces alone pass the check and are sent as the
        // number.
        val isEmpty = binds.phoneNumberInput.text.toString() == ""

        if (isEmpty) {

            Snackbar.make(
                binds.root,
                R.string.sestyc_wallet_withdraw_e_wallet_warning,
                Snackbar.LENGTH_SHORT
            ).show()
        }

        else {

            // A new sheet is built on each tap. It shows the method, the number and the full
            // balance, not the balance minus the admin fee.
            val dialog = BottomSheetDialog(this)
            val dialogBinding = SestycEWalletConfirmationBottomsheetBinding.inflate(layoutInflater)

            dialog.setContentView(dialogBinding.rootView)
            dialog.setCancelable(true)
            dialog.show()

            dialogBinding.withdrawMethodContent.text = sestycWalletPaymentMethod.bankName
            dialogBinding.numberContent.text = binds.phoneNumberInput.text.toString()
            dialogBinding.totalContent.text = SestycWalletActivity.formatCurrency(this@SestycWalletWithdrawEWalletSubmitActivity, currentBalance)

            // Cancel only closes the sheet; confirm sends the request through onSubmit.
            dialogBinding.cancelButton.setOnClickListener { onDismiss(dialog, it) }
            dialogBinding.confirmButton.setOnClickListener { onSubmit(dialog, it) }
        }
    }

    private fun onDismiss(dialog: com.google.android.material.bottomsheet.BottomSheetDialog, view: View) { dialog.dismiss() }

    /**
     * The request is started first and the sheet dismissed afterwards. Success or failure is
     * reported only by the listener in submitWithdrawRequest.
     */
    private fun onSubmit(dialog: com.google.android.material.bottomsheet.BottomSheetDialog, view: View) {

        submitWithdrawRequest()
        dialog.dismiss()
    }

    // Hide the keyboard when tapping outside the focused input
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // Only the first touch of a gesture is checked, and only while an EditText has focus. Taps
        // inside its visible bounds keep the keyboard open.
        if (event.action == MotionEvent.ACTION_DOWN) {

            val view = currentFocus
            if (view is EditText) {

                val outRect = android.graphics.Rect()
                view.getGlobalVisibleRect(outRect)

                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {

                    view.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as
                            InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so a tap outside the field still reaches the view under
        // it.
        return super.dispatchTouchEvent(event)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = WithdrawEWalletSubmitBinding.inflate(layoutInflater)
        setContentView(binds.root)

        // Both branches need the launching intent to carry this extra. If it is missing, the !!
        // throws on API 33 and up, and the cast throws on older versions.
        sestycWalletPaymentMethod =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getSerializableExtra(
                    "sestyc_wallet_payment_method",
                    SestycWalletPaymentMethod::class.java
                )!!
            else @Suppress("DEPRECATION") intent.getSerializableExtra("sestyc_wallet_payment_method") as SestycWalletPaymentMethod

        // A missing balance or pending extra defaults to 0.
        currentBalance = intent.getIntExtra("CURRENT_BALANCE", 0)
        totalAmount = currentBalance
        currentPending = intent.getIntExtra("CURRENT_PENDING", 0)

        val iconUrl = sestycWalletPaymentMethod.iconUrl
        val bankName = sestycWalletPaymentMethod.bankName

        binds.backNav.setOnClickListener { onCloseClick(it) }
        binds.eWalletNameText.text = bankName
        Glide.with(this).load(iconUrl).into(binds.eWalletLogo)
        binds.lotunaiAmount.text = SestycWalletActivity.formatCurrency(this, currentBalance)
        binds.lotunaiPendingAmount.text = SestycWalletActivity.formatCurrency(this, currentPending)
        binds.withdrawMethodCard.setOnClickListener { onBackButtonClick(it) }
        binds.phoneNumberInput.addTextChangedListener(CardColorWatcher(binds, this))
        // Shows the balance minus the method's admin fee. With a balance of 50000 and a fee of
        // 2500 this reads 47500, while the total below stays at 50000.
        binds.withdrawAmount.text = SestycWalletActivity.formatCurrency(this, currentBalance - sestycWalletPaymentMethod.adminFee)
        binds.adminFeeAmount.text = SestycWalletActivity.formatCurrency(this, sestycWalletPaymentMethod.adminFee)
        binds.totalAmount.text = SestycWalletActivity.formatCurrency(this, currentBalance)
        binds.withdrawButton.setOnClickListener { onSubmitClick(it) }
    }
}
