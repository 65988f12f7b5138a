/*
 * Loads the wallet FAQ entries from the server and shows them in a scrolling list. onCreate builds
 * the view binding and an adapter over the shared `faqs` list, shows the loading indicator and
 * then calls init. init sends one request, and its success callback adds a `SestycWalletFAQ` for
 * each element of the response's "faqs" array, then refreshes the adapter and hides the indicator.
 * A parse failure, a request error or an out-of-memory error while sending shows a connection
 * warning toast and closes the screen.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.WalletHelpBinding
import com.android.volley.VolleyError
import com.daltetec.sestyc.Objects.SestycWalletFAQ
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.UserPrefs

class SestycWalletHelpActivity : AppCompatActivity() {
    private lateinit var binds: WalletHelpBinding
    /**
     * The adapter is given this same list instance, so appending here and then notifying the
     * adapter is how new entries reach the screen.
     */
    private val faqs = ArrayList<SestycWalletFAQ>()
    private val userData = UserPrefs(this)
    /**
     * Assigned in onCreate before init runs, because the success callback calls
     * notifyDataSetChanged on it.
     */
    private lateinit var sestycWalletHelpAdapter: FaqAdapter

    /**
     * Returns right after sending; parsing and UI updates happen later in the listener callbacks.
     */
    private fun init() {
        try {
            JsonRequestBuilder.create(applicationContext)
                .setUrl("https://app-backend.example/apis/android/wallet/wallet_faq.php")
                .setListener(object : JsonRequestBuilder.ResponseListener {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(context: Context, response: String) {
                        try {
                            val result = JSONObject(response)
                            val faqJSON = result.getJSONArray("faqs")

                            // The language is checked for each entry: "eng" builds English
                            // entries, and any other value of R.string.lang falls back to "id".
                            // For example, a three-element array with lang "eng" adds three "eng"
                            // entries.
                            for (i in 0 until faqJSON.length()) {
                                if (applicationContext.getString(R.string.lang) == "eng") {
                                    val faq = faqJSON.getJSONObject(i)
                                    faqs.add(SestycWalletFAQ(faq, "eng"))
                                } else {
                                    val faq = faqJSON.getJSONObject(i)
                                    faqs.add(SestycWalletFAQ(faq, "id"))
                                }
                            }
                            // A full refresh is used because entries are appended in bulk, which
                            // is why the lint warning is suppressed above.
                            sestycWalletHelpAdapter.notifyDataSetChanged()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            CustomToast2.makeToast(
                                this@SestycWalletHelpActivity,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                            CustomToast2.makeToast(
                                this@SestycWalletHelpActivity,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        }
                        // This runs after a successful parse and after either caught exception, so
                        // the indicator is hidden even when the screen is closing.
                        setLoading(false)
                    }

                    // Unlike the success path, this path never hides the indicator; it closes the
                    // screen instead.
                    override fun onError(context: Context, error: VolleyError) {
                        try {
                            CustomToast2.makeToast(
                                this@SestycWalletHelpActivity,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                            CustomToast2.makeToast(
                                this@SestycWalletHelpActivity,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        }
                    }
                })
                .send()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            CustomToast2.makeToast(
                this@SestycWalletHelpActivity,
                getString(R.string.unstable_connection),
                Toast.LENGTH_LONG
            ).show()
            finish()
        }

    }

    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binds.faqLoading.visibility = View.VISIBLE
        } else {
            // GONE also removes the indicator's space from the layout, not just its drawing.
            binds.faqLoading.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and inflation, so any theme it sets applies to the inflated
        // views.
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = WalletHelpBinding.inflate(layoutInflater)
        setContentView(binds.root)

        sestycWalletHelpAdapter = FaqAdapter(faqs)
        binds.backNav.setOnClickListener {
            finish()
        }

        // Stays visible until the success callback hides it.
        setLoading(true)

        binds.faqList.layoutManager = LinearLayoutManager(this)
        binds.faqList.itemAnimator = DefaultItemAnimator()
        binds.faqList.adapter = sestycWalletHelpAdapter

        // Sent last, so the list already has its layout manager and adapter when the data arrives.
        init()
    }
}
