/*
 * Creates a virtual bank account for a wallet top-up, shows the bank's payment instructions and
 * amounts, then waits for the payment to arrive. onCreate reads the amount, fee and bank code from
 * the intent, fills the views and calls init, which posts the account-creation request. A
 * successful response stores the account number and owner id and starts a loop: every 15 s
 * checkTopupStatus asks the status endpoint until it reports result 1. At that point it shows a
 * success sheet, and dismissing the sheet finishes the activity with RESULT_OK. The progress bar's
 * visibility doubles as a busy flag, and onDestroy clears any pending checks.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.NotificationSheet
import app.intents.NftUtil
import app.session.KeyGenerator
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.UserPrefs
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class SestycWalletTopupVirtualAccountActivity : AppCompatActivity() {

    private lateinit var requestQueue: RequestQueue
    private val createAccountUrl = "https://backend.example/app/apis/android/wallet/wallet_topup_virtual_account.php"
    /**
     * Polled with va_owner_id every 15 s after the virtual account exists.
     */
    private val urlCheckStatus = "https://backend.example/app/apis/android/wallet/check_topup_status.php"

    private var topupAmount = 0
    private var bankCode: String? = null
    private var accountNumber: String? = null
    /**
     * Null until the creation response succeeds; while null, checkTopupStatus only reschedules
     * itself.
     */
    private var ownerId: String? = null
    /**
     * Set once the status endpoint returns result 1, so any later pending check returns without
     * rescheduling and the loop ends.
     */
    private var paymentComplete = false
    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so the
     * posted checks run on the UI thread and may touch views directly.
     */
    private val statusHandler = Handler()

    private lateinit var accountNumberView: TextView
    private lateinit var mainContainer: LinearLayout
    /**
     * Dereferenced with !! in handleCreateAccountResponse, so the layout must contain this id.
     */
    private var paymentDetailContainer: LinearLayout? = null
    private lateinit var progressBar: ProgressBar

    private val userData: UserPrefs = UserPrefs(this)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sestyc_wallet_topup_virtual_account)

        // A missing extra gives 0 for both amounts.
        topupAmount = intent.getIntExtra("TOPUP_AMOUNT", 0)
        val adminFee = intent.getIntExtra("ADMIN_FEE", 0)
        // May be null when the extra is absent; getParams then throws at bankCode!!.
        bankCode = intent.getStringExtra("BANK_CODE")

        // Populate UI with bank-specific data
        findViewById<TextView>(R.id.actionBarTitle).text = BankInfo.getBankName(bankCode)
        findViewById<ImageView>(R.id.bankLogo).setImageResource(BankInfo.getBankLogo(bankCode))
        findViewById<TextView>(R.id.instructionAtm).text = BankInfo.getAtmSteps(bankCode)
        findViewById<TextView>(R.id.instructionIBanking).text = BankInfo.getInternetBankingSteps(bankCode)
        findViewById<TextView>(R.id.instructionMBanking).text = BankInfo.getMobileBankingSteps(bankCode)


        // Display payment amounts
        findViewById<TextView>(R.id.requiredBalance).text = NftUtil.formatPrice(this, topupAmount)
        findViewById<TextView>(R.id.adminFee).text = NftUtil.formatPrice(this, adminFee)
        val adminFeeContainer = findViewById<LinearLayout>(R.id.adminFeeContainer)
        // The fee row is shown only for a positive fee.
        adminFeeContainer.visibility = if (adminFee > 0) View.VISIBLE else View.GONE
        // Example: topupAmount 50000 and adminFee 2500 display a total of 52500.
        findViewById<TextView>(R.id.totalPayment).text = NftUtil.formatPrice(this, topupAmount + adminFee)

        // Find views
        val accountNumberButton = findViewById<TextView>(R.id.virtualAccountNumberButton)
        accountNumberView = findViewById(R.id.virtualAccountNumber)
        mainContainer = findViewById(R.id.mainContainer)
        paymentDetailContainer = findViewById(R.id.paymentDetailContainer)
        progressBar = findViewById(R.id.progressBar)

        accountNumberButton.setOnClickListener { copyAccountNumber() }
        findViewById<ImageView>(R.id.actionBarBack).setOnClickListener { onBackClick() }

        // Runs last, so progressBar and the containers are assigned before any response can
        // arrive.
        init()
    }

    private fun init() {
        progressBar.visibility = View.VISIBLE
        // Reuses the queue if init runs again.
        if (!::requestQueue.isInitialized) {
            requestQueue = Volley.newRequestQueue(this)
        }

        val request: Request<String> = object : StringRequest(
            Request.Method.POST,
            createAccountUrl,
            Response.Listener<String> { response -> handleCreateAccountResponse(response) },
            Response.ErrorListener { error -> handleCreateAccountError(error) }
        ) {
            // Evaluated when Volley builds the request body, so the timestamp is taken at send
            // time. Any !! here throws if the user id, login key or bank code is null.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()

                params["key_owner"] = userData.getUserId()!!
                params["session_key"] = userData.loginKey!!

                // get time stamp and signature
                val timeStamp = KeyGenerator.currentTimestamp()
                // The same timeStamp is both signed and sent as time_stamp.
                val signature = KeyGenerator.buildHashKey(timeStamp, userData.userName, userData.getUserId())
                params["user_id"] = userData.getUserId()!!
                params["signature"] = signature
                params["time_stamp"] = timeStamp

                // post parameter
                params["topup_amount"] = topupAmount.toString()
                params["bank"] = bankCode!!
                return params
            }
        }
        // DefaultRetryPolicy takes timeout ms, retry count and backoff multiplier: a 24-hour
        // timeout with 0 retries, so the request is never re-sent automatically and a failure goes
        // straight to handleCreateAccountError.
        request.setRetryPolicy(DefaultRetryPolicy(86400000, 0, 1f))
        requestQueue.add(request)
    }

    @SuppressLint("SetTextI18n")
    private fun handleCreateAccountResponse(response: String) {
        progressBar.visibility = View.GONE
        try {
            val jsonObject = JSONObject(response)
            // A missing or non-integer result throws JSONException, which the catch below treats
            // like a failed result.
            val result = jsonObject.getInt("result")
            if (result == 1) {
                val data = jsonObject.getJSONObject("data")
                accountNumber = data.getString("account_number")
                ownerId = data.getString("owner_id")
                accountNumberView.text = accountNumber
                mainContainer.visibility = View.VISIBLE
                paymentDetailContainer!!.visibility = View.VISIBLE
                // Polling starts only here, and the first status check runs 15 s later.
                scheduleStatusCheck()
            } else {
                // A non-1 result hides the main content and does not retry.
                CustomToast2.showConnectionWarning(this)
                mainContainer.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            CustomToast2.showConnectionWarning(this)
            mainContainer.visibility = View.GONE
        }
    }

    /**
     * Any Volley failure ends the same way as a non-1 result: warning shown, content hidden, no
     * retry.
     */
    private fun handleCreateAccountError(error: VolleyError?) {
        progressBar.visibility = View.GONE
        CustomToast2.showConnectionWarning(this)
        mainContainer.visibility = View.GONE
    }

    private fun copyAccountNumber() {
        // Does nothing until the creation response has supplied a number.
        if (accountNumber != null) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Virtual Account Number", accountNumber)
            clipboard.setPrimaryClip(clip)
            CustomToast2.makeToast(this, getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show()
        }
    }

    private fun onBackClick() {
        finish()
    }

    override fun onDestroy() {
        // Drops any queued status checks. A status request already in flight can still call back,
        // but scheduleStatusCheck then returns on isDestroyed.
        statusHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun scheduleStatusCheck() {
        // Stops the loop once the activity is destroyed.
        if (isDestroyed) return
        statusHandler.postDelayed({
            checkTopupStatus()
        }, 15000)
    }

    // Polls the top-up status until the payment is confirmed
    private fun checkTopupStatus() {
        if (paymentComplete) return

        // A visible progress bar means a request is in flight. The check is pushed back 15 s
        // rather than sending an overlapping request.
        if (ownerId == null || progressBar.visibility == View.VISIBLE) {
            scheduleStatusCheck()
            return
        }
        // Marks this status request as in flight until onSuccess or onError hides the bar.
        progressBar.visibility = View.VISIBLE

        JsonRequestBuilder.create(this)
            .setUrl(urlCheckStatus)
            .addParam("va_owner_id", ownerId)
            .setListener(object : JsonRequestBuilder.ResponseListener {
                override fun onSuccess(context: Context, response: String) {
                    progressBar.visibility = View.GONE
                    try {
                        val jsonObject = JSONObject(response)
                        val result = jsonObject.getInt("result")

                        if (result == 1) {
                            // Set before the sheet is shown, so no further checks are scheduled.
                            paymentComplete = true
                            NotificationSheet.create()
                                .setImageResId(R.drawable.ui_nft_success)
                                .setTitle(getString(R.string.topup_success))
                                .setMessage(getString(R.string.topup_success_message))
                                .setDismissListener {
                                    // RESULT_OK is returned only when the user dismisses the
                                    // success sheet.
                                    setResult(RESULT_OK)
                                    finish()
                                }
                                .showSafely(supportFragmentManager)
                        } else {
                            scheduleStatusCheck()
                        }
                    } catch (e: JSONException) {
                        // A response that is not valid JSON is retried in 15 s.
                        e.printStackTrace()
                        scheduleStatusCheck()
                    }
                }

                override fun onError(context: Context, error: VolleyError) {
                    // A request error is also retried in 15 s.
                    progressBar.visibility = View.GONE
                    scheduleStatusCheck()
                }
            })
            .send()
    }

    companion object
}
