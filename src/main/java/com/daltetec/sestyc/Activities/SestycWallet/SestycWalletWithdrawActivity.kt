/*
 * Lists the withdrawal payment methods fetched from a server and lets the user pick one to
 * continue to a submit screen. onCreate reads the balance and pending amounts from the launching
 * intent, wires the list view to the shared paymentMethods list, and then calls init, whose
 * response fills that list and hides the loading indicator. Picking a method either arms the
 * choose button with an intent for one of two submit screens, chosen by method type, or clears the
 * button and shows a dialog when the balance is below the method's minimum. A RESULT_OK from the
 * submit screen is passed back to this activity's caller.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.WalletWithdrawBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import com.android.volley.VolleyError
import com.daltetec.sestyc.Objects.SestycWalletPaymentMethod
import com.daltetec.sestyc.R
import com.google.android.material.card.MaterialCardView
import org.json.JSONException
import org.json.JSONObject

class SestycWalletWithdrawActivity : AppCompatActivity() {

    private lateinit var binding: WalletWithdrawBinding

    /**
     * Handed to the adapter in onCreate and filled in place by init, which then notifies the
     * adapter rather than giving it a new list.
     */
    private val paymentMethods = ArrayList<SestycWalletPaymentMethod>()
    private lateinit var paymentMethodAdapter: WalletPaymentMethodAdapter

    /**
     * Read once from the launching intent, defaulting to 0. The balance is compared against each
     * method's minimum, and both values are forwarded to the submit screen.
     */
    private var currentBalance: Int = 0
    private var currentPending: Int = 0


    /**
     * Needs paymentMethodAdapter to be assigned first, because the success callback notifies it. A
     * missing key or malformed entry throws JSONException, which shows a toast and finishes.
     * Entries parsed before the failure stay in the list.
     */
    private fun init(){
        JsonRequestBuilder.create(applicationContext)
            .setUrl("https://api.example/apis/android/wallet/wallet_withdraw_init_script.php")
            .setListener(object: JsonRequestBuilder.ResponseListener{
                @SuppressLint("NotifyDataSetChanged")
                override fun onSuccess(context: Context, response: String) {
                    try{
                        val responseJson = JSONObject(response)

                        // E-wallet entries are added first, so they appear above the other methods
                        // in the list.
                        val paymentMethodEWallet = responseJson.getJSONArray("payment_methods_e_wallet")
                        for (i in 0 until paymentMethodEWallet.length()){
                            val paymentMethod = paymentMethodEWallet.getJSONObject(i)
                            paymentMethods.add(SestycWalletPaymentMethod(paymentMethod))
                        }

                        val paymentMethodArray = responseJson.getJSONArray("payment_methods")
                        for (i in 0 until paymentMethodArray.length()){
                            val paymentMethod = paymentMethodArray.getJSONObject(i)
                            paymentMethods.add(SestycWalletPaymentMethod(paymentMethod))
                        }

                        // Called once, after both arrays are added, so the list redraws a single
                        // time.
                        paymentMethodAdapter.notifyDataSetChanged()
                    }catch (e: JSONException){
                        e.printStackTrace()
                        CustomToast2.makeToast(this@SestycWalletWithdrawActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                        finish()
                    }

                    // Runs after both the success path and the JSON failure path, so the loading
                    // indicator never stays up after a response.
                    setLoadingVisible(false)
                }

                override fun onError(context: Context, error: VolleyError) {
                    CustomToast2.makeToast(this@SestycWalletWithdrawActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                    setLoadingVisible(false)
                    finish()
                }
            })
            .send()
    }


    /**
     * The formatted minimum is appended with a bold span that covers only that text. For a minimum
     * of 50000 with English strings, the result reads: Your "My Balance" should be at least [bold
     * formatted 50000] to use "<name>" as payment method.
     */
    private fun buildNotEnoughBalanceMessage(paymentMethodName: String, paymentMethodMinimumWithdrawalAmount: Int): SpannableStringBuilder{
        val minAmountTxt = SestycWalletActivity.formatCurrency(this, paymentMethodMinimumWithdrawalAmount)

        // English wording is used only when the lang resource equals "eng"; any other value gets
        // the second wording.
        if(getString(R.string.lang) == "eng"){
            val messageStart = "Your \"My Balance\" should be at least "
            val messageEnd = " to use \"$paymentMethodName\" as payment method."

            return SpannableStringBuilder()
                .append(messageStart)
                .append(minAmountTxt,
                    StyleSpan(Typeface.BOLD),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                .append(messageEnd)
        }else{
            val messageStart = "\"Saldo Saya\" kamu harus lebih atau sama dengan "
            val messageEnd = " untuk menggunakan \"$paymentMethodName\" sebagai metode pembayaran."

            return SpannableStringBuilder()
                .append(messageStart)
                .append(minAmountTxt,
                    StyleSpan(Typeface.BOLD),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                .append(messageEnd)
        }
    }


    /**
     * GONE, unlike INVISIBLE, also frees the indicator's layout space.
     */
    private fun setLoadingVisible(enable: Boolean){
        if(enable){
            binding.withdrawMethodLoading.visibility = View.VISIBLE
        }else{
            binding.withdrawMethodLoading.visibility = View.GONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 101 is the request code both startActivityForResult calls use. Only RESULT_OK closes
        // this screen and reports success; a cancelled submit leaves the user on the list.
        if (requestCode == 101){
            if(resultCode == Activity.RESULT_OK){
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the theme is in place before any views are created.
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = WalletWithdrawBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Stays visible until init's success or error callback hides it.
        setLoadingVisible(true)

        currentBalance = intent.getIntExtra("CURRENT_BALANCE", 0)
        currentPending = intent.getIntExtra("CURRENT_PENDING", 0)

        paymentMethodAdapter = WalletPaymentMethodAdapter(this, paymentMethods)

        val mLayoutManager = LinearLayoutManager(this)
        // Captured before any selection so the button's original color can be restored when an
        // unaffordable method is picked.
        val defaultChooseColor = binding.chooseButton.cardBackgroundColor

        binding.backNav.setOnClickListener {
            finish()
        }

        binding.bankList.layoutManager = mLayoutManager
        binding.bankList.itemAnimator = DefaultItemAnimator()
        binding.bankList.adapter = paymentMethodAdapter

        paymentMethodAdapter.setItemClickListener(object : WalletPaymentMethodAdapter.PaymentMethodClickListener {
            override fun onPaymentMethodSelected(paymentMethod: SestycWalletPaymentMethod) {
                // The choose button is only enabled when the balance covers the method's minimum
                if(currentBalance >= paymentMethod.getMinimumAmount()){
                    if(paymentMethod.getMethodType() == 101){
                        // Built when the method is selected, so the extras carry the balance and
                        // pending values from that moment, not from when the button is pressed.
                        val intent = Intent(
                            this@SestycWalletWithdrawActivity,
                            SestycWalletWithdrawSubmitActivity::class.java
                        )
                        intent.putExtra("CURRENT_BALANCE", currentBalance)
                        intent.putExtra("CURRENT_PENDING", currentPending)
                        intent.putExtra("sestyc_wallet_payment_method", paymentMethod)

                        // Each valid selection replaces the previous listener, so the button
                        // always opens the most recently selected method.
                        binding.chooseButton.setOnClickListener {
                            startActivityForResult(intent, 101)
                        }
                        binding.chooseButton.setCardBackgroundColor(ContextCompat.getColor(this@SestycWalletWithdrawActivity, R.color.primary_blue))

                    }else if(paymentMethod.getMethodType() == 102){
                        val intent = Intent(
                            this@SestycWalletWithdrawActivity,
                            SestycWalletWithdrawEWalletSubmitActivity::class.java
                        )
                        intent.putExtra("CURRENT_BALANCE", currentBalance)
                        intent.putExtra("CURRENT_PENDING", currentPending)
                        intent.putExtra("sestyc_wallet_payment_method", paymentMethod)

                        binding.chooseButton.setOnClickListener {
                            startActivityForResult(intent, 101)
                        }
                        binding.chooseButton.setCardBackgroundColor(ContextCompat.getColor(this@SestycWalletWithdrawActivity, R.color.primary_blue))

                    }
                }else{
                    // Clearing the listener and color ensures that an earlier affordable selection
                    // can no longer be submitted after an unaffordable one is picked.
                    binding.chooseButton.setOnClickListener(null)
                    binding.chooseButton.setCardBackgroundColor(defaultChooseColor)
                    val dialog = Dialog(this@SestycWalletWithdrawActivity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.sestyc_wallet_not_enough_balance_dialog)


                    val message: TextView = dialog.findViewById(R.id.alert_message)
                    // Uses the method's bank name and minimum amount, so the message names exactly
                    // the method that was refused.
                    message.text = buildNotEnoughBalanceMessage(paymentMethod.getBankName(), paymentMethod.getMinimumAmount())

                    val dismissButton: MaterialCardView = dialog.findViewById(R.id.dismissok_button)
                    dismissButton.setOnClickListener {
                        dialog.dismiss()
                    }

                    // The dialog is shown only when it has a window, which is also needed to make
                    // its background transparent.
                    if (dialog.window != null) {
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    }
                }
            }

        })

        // Called last, after the adapter and click listener are in place, so the response can
        // populate a fully wired list.
        init()
    }
}
