/*
 * Shows the withdrawal form for one wallet payment method and submits the request. onCreate reads
 * the payment method, balance and pending amount from the launching intent, fills the summary
 * views and wires the listeners. The withdraw button checks the two account fields and opens a
 * confirmation bottom sheet, and that sheet's confirm button calls submitWithdrawRequest. When the
 * server returns success 1, the activity sets RESULT_OK, launches
 * SestycWalletWithdrawSuccessActivity with the method, amount and account details, and finishes;
 * every other outcome shows the same connection toast. The whole balance is used as the withdrawal
 * total, and the admin fee is taken out of it.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.CustomToast2
import app.util.UserPrefs

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.daltetec.sestyc.Objects.SestycWalletPaymentMethod
import com.daltetec.sestyc.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar

import app.binding.WalletConfirmationBottomSheetBinding
import app.binding.WalletWithdrawSubmitBinding

import kotlin.properties.Delegates.notNull

import org.json.JSONException
import org.json.JSONObject

class SestycWalletWithdrawSubmitActivity : AppCompatActivity() {
    private lateinit var binds: WalletWithdrawSubmitBinding
    private lateinit var sestycWalletPaymentMethod: SestycWalletPaymentMethod
    private var windowHelper = UserPrefs(this)

    companion object

    /**
     * These are set once in onCreate. The notNull delegate throws IllegalStateException if one is
     * read before that, so no listener may read them before onCreate has read the intent.
     */
    private var currentBalance by notNull<Int>()
    /**
     * Always equal to currentBalance. It is the gross amount passed to the success screen, which
     * subtracts the admin fee again for display.
     */
    private var totalAmount by notNull<Int>()
    private var currentPending by notNull<Int>()

    /**
     * Sends the request asynchronously with only the method id, bank name, account number and
     * account name. The caller does not wait, and the response is handled in the listener below.
     */
    private fun submitWithdrawRequest(){
        JsonRequestBuilder.create(applicationContext)
            .setUrl("https://wallet.example/apis/android/wallet/wallet_request_withdraw_script.php")
            .addParam("method_id", sestycWalletPaymentMethod.methodId)
            .addParam("bank_name", if(sestycWalletPaymentMethod.isFixedBank) sestycWalletPaymentMethod.bankName else binds.bankNameText.text.toString())
            .addParam("account_number", binds.accountNumberInput.text.toString())
            .addParam("account_name", binds.userAccountInput.text.toString())
            .setListener(object : JsonRequestBuilder.ResponseListener{
                override fun onSuccess(context: Context, response: String?) {
                    try{
                        // A null response skips both branches, so no message is shown and the form
                        // stays open.
                        val json = response?.let { JSONObject(it) }
                        if(json != null){
                            // getInt throws JSONException when the key is missing or not a number,
                            // which lands in the catch below and shows the connection toast.
                            val successValue: Int = json.getInt("success")
                            if(successValue == 1){
                                // The result is set before finish so that an activity that started
                                // this one for a result receives RESULT_OK.
                                setResult(RESULT_OK)
                                val intent = Intent(this@SestycWalletWithdrawSubmitActivity, SestycWalletWithdrawSuccessActivity::class.java)
                                intent.putExtra("sestyc_wallet_payment_method", sestycWalletPaymentMethod)
                                intent.putExtra("WITHDRAW_AMOUNT", totalAmount)
                                intent.putExtra("NUMBER", binds.accountNumberInput.text.toString())
                                intent.putExtra("OWNER", binds.userAccountInput.text.toString())
                                startActivity(intent)
                                // Finishing takes the submitted form off the back stack, so going
                                // back from the success screen does not return to it.
                                finish()
                            }else{
                                CustomToast2.makeToast(this@SestycWalletWithdrawSubmitActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                            }
                        }

                    }catch (e : JSONException){
                        e.printStackTrace()
                        CustomToast2.makeToast(this@SestycWalletWithdrawSubmitActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                    }
                }

                override fun onError(context: Context, error: VolleyError?) {
                    CustomToast2.makeToast(this@SestycWalletWithdrawSubmitActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                }
            })
            .send()
    }

    // Back button action
    private fun finishFromBackButton(view: View?) {
        finish()
    }

    // Close button action
    private fun finishFromCloseButton(view: View?){
        finish()
    }

    // Show withdraw confirmation bottom sheet
    private fun onWithdrawClick(view: View?) {
        // Only fields that are exactly empty are rejected here. Whitespace-only input passes on to
        // the confirmation sheet, even though the text watcher trims before checking.
        if(binds.accountNumberInput.text.toString() == "" || binds.userAccountInput.text.toString() == ""){
            Snackbar.make(
                binds.root, R.string.sestyc_wallet_withdraw_bank_warning, Snackbar.LENGTH_SHORT
            ).show()
        }else{
            val dialog = BottomSheetDialog(this)
            val dialogBinding = WalletConfirmationBottomSheetBinding.inflate(layoutInflater)
            dialog.setContentView(dialogBinding.root)
            dialog.setCancelable(true)
            dialog.show()

            dialogBinding.withdrawMethodContent.setText(sestycWalletPaymentMethod.bankName)
            dialogBinding.accNameContent.setText(binds.userAccountInput.text.toString())
            dialogBinding.accNumberContent.setText(binds.accountNumberInput.text.toString())
            // The sheet shows the full balance as the total, not the net amount after the admin
            // fee.
            dialogBinding.totalContent.setText(SestycWalletActivity.formatCurrency(this,currentBalance))

            // The sheet is cancelable, so tapping outside it or pressing back closes it just as
            // this button does, without sending anything.
            dialogBinding.cancelButton.setOnClickListener { view -> dismissDialog(dialog, view) }
            dialogBinding.confirmButton.setOnClickListener { view ->
                onConfirmWithdraw(dialog, view)
            }
        }

    }

    private fun dismissDialog(dialog: BottomSheetDialog, v : View){
        dialog.dismiss()
    }

    /**
     * Sends first, then dismisses the sheet right away. The outcome shows up later as a new screen
     * or a toast.
     */
    private fun onConfirmWithdraw(dialog: BottomSheetDialog, view: View){
        submitWithdrawRequest()
        dialog.dismiss()
    }

    private val amountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Turns the withdraw button blue once both account fields hold non-blank text after
        // trimming. This branch only ever sets the blue color. The button's click handler runs its
        // own validation whatever color the button has.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(
                binds.accountNumberInput.text.toString().trim().isNotEmpty() &&
                binds.userAccountInput.text.toString().trim().isNotEmpty()
            ){
                binds.withdrawButton.setCardBackgroundColor(
                    ContextCompat.getColor(applicationContext, R.color.primary_blue)
                )
            }

        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Hides the soft keyboard when a touch starts outside the EditText that has focus.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // Raw coordinates are relative to the screen, as getGlobalVisibleRect is, so any
                // tap outside the field's visible area counts.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    // Hide keyboard
                    view.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the tapped view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }

    // OnCreate
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = WalletWithdrawSubmitBinding.inflate(layoutInflater)
        setContentView(binds.root)

        // Initialize data
        sestycWalletPaymentMethod = if(Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("sestyc_wallet_payment_method", SestycWalletPaymentMethod::class.java)!!
        }else{
            intent.getSerializableExtra("sestyc_wallet_payment_method") as SestycWalletPaymentMethod
        }
        // A missing extra gives 0 for both the balance and the pending amount.
        currentBalance = intent.getIntExtra("CURRENT_BALANCE", 0)
        totalAmount = currentBalance
        currentPending = intent.getIntExtra("CURRENT_PENDING", 0)

        val logoUrl = sestycWalletPaymentMethod.iconUrl
        val bank = sestycWalletPaymentMethod.bankName

        // Set click listeners
        binds.backNav.setOnClickListener { view -> finishFromBackButton(view) }
        // Tapping the method card closes the form just as the back arrow does.
        binds.withdrawMethodCard.setOnClickListener { view -> finishFromCloseButton(view) }

        Glide.with(this)
            .load(logoUrl)
            .into(binds.bankLogo)
        binds.bankNameText.setText(bank)

        // Set amounts:
        binds.lotunaiAmount.setText(SestycWalletActivity.formatCurrency(this,currentBalance))
        binds.lotunaiPendingAmount.setText(SestycWalletActivity.formatCurrency(this,currentPending))

        binds.adminFeeAmount.setText(SestycWalletActivity.formatCurrency(this,sestycWalletPaymentMethod.adminFee))

        binds.totalAmount.setText(SestycWalletActivity.formatCurrency(this,currentBalance))
        // Net payout is the balance minus the fee. For example, a balance of 50000 with a fee of
        // 2500 shows 47500 here and 50000 as the total.
        binds.withdrawAmount.setText(SestycWalletActivity.formatCurrency(this,currentBalance - sestycWalletPaymentMethod.adminFee))

        // Set text entry listeners
        binds.accountNumberInput.addTextChangedListener(amountWatcher)
        binds.userAccountInput.addTextChangedListener(amountWatcher)

        binds.withdrawButton.setOnClickListener { view -> onWithdrawClick(view)
        }
    }
}
