/*
 * Top-up screen that shows the required balance, the current balance, the amount to add and which
 * banks can take a virtual-account top-up. onCreate reads the "TOPUP_AMOUNT" and "MESSAGE" extras,
 * binds the views and the four bank buttons, and then calls init. init posts a signed request, and
 * its response sets each bank's admin fee, shows or hides each bank's container and fills the
 * balance texts. A bank button opens `SestycWalletTopupVirtualAccountActivity` with the amount,
 * that bank's fee and its bank code under request code 101. A RESULT_OK coming back closes this
 * screen too.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.daltetec.sestyc.R
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.DefaultRetryPolicy
import app.session.KeyGenerator
import app.util.CustomToast2
import app.util.UserPrefs

class SestycWalletTopupActivity : AppCompatActivity() {

    /**
     * Set from the intent in onCreate, sent to the server, and passed on to whichever bank screen
     * is opened.
     */
    private var topupAmount = 0
    /**
     * Created on the first init and reused if init runs again.
     */
    private var requestQueue: RequestQueue? = null
    private lateinit var requiredBalanceView: TextView
    private lateinit var currentBalanceView: TextView
    private lateinit var topupBalanceView: TextView
    private lateinit var bcaContainer: LinearLayout
    private lateinit var mandiriContainer: LinearLayout
    private lateinit var briContainer: LinearLayout
    private lateinit var bniContainer: LinearLayout

    /**
     * These four fees stay 0 until the server response is parsed, so tapping a bank button before
     * then passes an admin fee of 0.
     */
    private var mandiriFee = 0
    private var briFee = 0
    private var bniFee = 0
    private var bcaFee = 0

    private val userData = UserPrefs(this)

    /**
     * The dark theme is used if the user preference is on, or else if the app-wide night mode is
     * explicitly YES. Any other mode, such as following the system, gets the light theme. It must
     * run before super.onCreate for the theme to apply.
     */
    private fun applyTheme() {
        if (UserPrefs(this).isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark)
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark)
            } else {
                setTheme(R.style.AppThemeNoActionBar)
            }
        }
    }

    /**
     * 101 is the request code used by all four bank buttons. Only RESULT_OK closes this screen;
     * any other result leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: kotlin.Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    /**
     * The fee fields and view texts are filled asynchronously by the response listener.
     */
    private fun init() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this)
        }

        val request = object : StringRequest(
            Request.Method.POST,
            "https://app-backend.example/apis/android/wallet/wallet_topup_init_script.php",
            Response.Listener<String> { response ->
                try {
                    val result = JSONObject(response)
                    // getInt throws JSONException when a key is missing or not an integer. The
                    // remaining updates are then skipped and the warning is shown, while fields
                    // already assigned keep their new values.
                    mandiriFee = result.getInt("admin_fee_mandiri")
                    bcaFee = result.getInt("admin_fee_bca")
                    bniFee = result.getInt("admin_fee_bni")
                    briFee = result.getInt("admin_fee_bri")

                    // The value 1 shows the bank, and any other integer hides it. The same rule
                    // applies to the other three banks.
                    if (result.getInt("bca_available") == 1) {
                        bcaContainer.visibility = View.VISIBLE
                    } else {
                        bcaContainer.visibility = View.GONE
                    }

                    if (result.getInt("mandiri_available") == 1) {
                        mandiriContainer.visibility = View.VISIBLE
                    } else {
                        mandiriContainer.visibility = View.GONE
                    }

                    if (result.getInt("bri_available") == 1) {
                        briContainer.visibility = View.VISIBLE
                    } else {
                        briContainer.visibility = View.GONE
                    }

                    if (result.getInt("bni_available") == 1) {
                        bniContainer.visibility = View.VISIBLE
                    } else {
                        bniContainer.visibility = View.GONE
                    }

                    requiredBalanceView.text =
                        SestycWalletActivity.formatCurrency(this@SestycWalletTopupActivity, result.getInt("balance_needed"))
                    currentBalanceView.text =
                        SestycWalletActivity.formatCurrency(this@SestycWalletTopupActivity, result.getInt("current_balance"))
                    // This English text is always built but is only used when the language is not
                    // "id".
                    val topUpMessage = "Add ${
                        SestycWalletActivity.formatCurrency(
                            this@SestycWalletTopupActivity, result.getInt("topup_amount")
                        )
                    }"

                    if (getString(R.string.lang) == "id") {
                        val indonesianTopUpMessage = "Tambahkan ${
                            SestycWalletActivity.formatCurrency(
                                this@SestycWalletTopupActivity, result.getInt("topup_amount")
                            )
                        }"
                        topupBalanceView.text = indonesianTopUpMessage
                    } else {
                        topupBalanceView.text = topUpMessage
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    CustomToast2.showConnectionWarning(this@SestycWalletTopupActivity)
                }
            },
            Response.ErrorListener {
                // A request failure or timeout only shows the warning; the screen stays open with
                // the fee fields still at their earlier values.
                CustomToast2.showConnectionWarning(this@SestycWalletTopupActivity)
            }) {
            // Volley asks for these values when it builds the request body, so the timestamp and
            // signature are taken at send time.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["key_owner"] = userData.getUserId()
                params["session_key"] = userData.getLoginKey()

                // The request is signed from the current timestamp, user name and user id
                val timeStamp = KeyGenerator.currentTimestamp()
                val signature = KeyGenerator.buildHashKey(
                    timeStamp, userData.getUserName(), userData.getUserId()
                )

                // This carries the same user id already sent as "key_owner".
                params["user_id"] = userData.getUserId()
                params["signature"] = signature
                params["time_stamp"] = timeStamp
                // The amount read from the intent, as a decimal string; it is 0 when the extra was
                // missing.
                params["topup_amount"] = topupAmount.toString()
                return params
            }
        }
        // A stalled network ends in the error path after 30 s instead of waiting a day.
        val retry = DefaultRetryPolicy(30000, 0, 1f)
        // With zero retries, a single timeout goes straight to the error listener.
        request.setRetryPolicy(retry)
        // requestQueue was assigned at the start of this method, so it is non-null here.
        requestQueue!!.add(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sestyc_wallet_topup)

        // Defaults to 0 if the caller did not supply an amount.
        topupAmount = intent.getIntExtra("TOPUP_AMOUNT", 0)
        findViewById<TextView>(R.id.message).text = intent.getStringExtra("MESSAGE")

        requiredBalanceView = findViewById(R.id.requiredBalance)
        currentBalanceView = findViewById(R.id.currentBalance)
        topupBalanceView = findViewById(R.id.topupBalance)
        bcaContainer = findViewById(R.id.containerBca)
        mandiriContainer = findViewById(R.id.containerMandiri)
        briContainer = findViewById(R.id.containerBri)
        bniContainer = findViewById(R.id.containerBni)

        // The fee is read when the button is tapped, not when the listener is set, so it reflects
        // the latest parsed response. The other three buttons follow the same pattern, each with
        // its own fee and bank code.
        findViewById<RelativeLayout>(R.id.buttonBri).setOnClickListener {
            val intentNav = Intent(this, SestycWalletTopupVirtualAccountActivity::class.java)
            intentNav.putExtra("TOPUP_AMOUNT", topupAmount)
            intentNav.putExtra("ADMIN_FEE", briFee)
            intentNav.putExtra("BANK_CODE", "BRI")
            startActivityForResult(intentNav, 101)
        }

        findViewById<RelativeLayout>(R.id.buttonBni).setOnClickListener {
            val intentNav = Intent(this, SestycWalletTopupVirtualAccountActivity::class.java)
            intentNav.putExtra("TOPUP_AMOUNT", topupAmount)
            intentNav.putExtra("ADMIN_FEE", bniFee)
            intentNav.putExtra("BANK_CODE", "BNI")
            startActivityForResult(intentNav, 101)
        }

        findViewById<RelativeLayout>(R.id.buttonMandiri).setOnClickListener {
            val intentNav = Intent(this, SestycWalletTopupVirtualAccountActivity::class.java)
            intentNav.putExtra("TOPUP_AMOUNT", topupAmount)
            intentNav.putExtra("ADMIN_FEE", mandiriFee)
            intentNav.putExtra("BANK_CODE", "MANDIRI")
            startActivityForResult(intentNav, 101)
        }

        findViewById<RelativeLayout>(R.id.buttonBca).setOnClickListener {
            val intentNav = Intent(this, SestycWalletTopupVirtualAccountActivity::class.java)
            intentNav.putExtra("TOPUP_AMOUNT", topupAmount)
            intentNav.putExtra("ADMIN_FEE", bcaFee)
            intentNav.putExtra("BANK_CODE", "BCA")
            startActivityForResult(intentNav, 101)
        }

        // Called after every view field is bound, because the response listener writes to those
        // views.
        init()
    }

    companion object
}
