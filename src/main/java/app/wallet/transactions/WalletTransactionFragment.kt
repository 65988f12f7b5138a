/*
 * Lists the signed-in user's wallet transactions in a vertical RecyclerView, with a progress bar
 * while loading and a Lottie empty state. onCreateView binds the views, hides the empty-state
 * widgets, shows the progress bar, creates the adapter over the transactions list and only then
 * calls loadTransactions. The request carries the user id and login key from UserPrefs. Its
 * success callback refills the list from the "data" array and refreshes the adapter; its error
 * callback shows a toast. Both callbacks then hide the progress bar.
 */
package app.wallet.transactions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.UserPrefs
import com.airbnb.lottie.LottieAnimationView
import com.android.volley.VolleyError
import com.daltetec.sestyc.Activities.SestycWallet.WalletTransactionAdapter
import com.daltetec.sestyc.Objects.SestycWalletTransaction
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject

class WalletTransactionFragment : Fragment(R.layout.fragment_lo_wallet_transaction) {

    private lateinit var userData: UserPrefs

    private lateinit var adapter: WalletTransactionAdapter

    /**
     * The adapter receives this same list instance, so loadTransactions clears and refills it in
     * place and then notifies the adapter.
     */
    private val transactions = arrayListOf<SestycWalletTransaction>()

    /**
     * Nullable, so showLoading does nothing if the bar was not found or the view is not yet bound.
     */
    private var loadingBar: ProgressBar? = null

    private lateinit var noTransAnim: LottieAnimationView

    private lateinit var noTransTitle: TextView

    private lateinit var noTransSub: TextView


    /**
     * true shows the bar; false sets GONE, so the bar also gives up its layout space.
     */
    private fun showLoading(notify: Boolean) {
        if (notify) {
            loadingBar?.visibility = View.VISIBLE
        } else {
            loadingBar?.visibility = View.GONE
        }
    }

    // Requests the wallet transactions of the signed-in user and fills the list
    private fun loadTransactions() {
        // Skips the request when the fragment is not attached, because the builder needs a
        // context.
        context ?: return
        try {
            // The user id is sent twice, as key_owner and as user_id, and the login key is sent as
            // session_key.
            JsonRequestBuilder.create(context)
                .setUrl("https://wallet.example/apis/android/wallet/balance_transaction_init_script.php")
                .addParam("key_owner", userData.getUserId())
                .addParam("session_key", userData.getLoginKey())
                .addParam("user_id", userData.getUserId())
                .setListener(object : JsonRequestBuilder.ResponseListener {
                    // Every response replaces the whole list, so a full data-set refresh is used.
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(context: Context, data: String) {
                        try {
                            // Expects a JSON object with a "data" array. Malformed JSON or a
                            // missing "data" key throws JSONException, which is caught below.
                            val json = JSONObject(data)
                            val dataArray = json.getJSONArray("data")
                            val getLength = dataArray.length()
                            // Cleared only after the array is read, so an unparsable response
                            // leaves the earlier items on screen.
                            transactions.clear()
                            // For example, {"data": []} leaves the list empty and makes the
                            // empty-state animation, title and subtitle visible.
                            if (getLength == 0) {
                                noTransAnim.visibility = View.VISIBLE
                                noTransTitle.visibility = View.VISIBLE
                                noTransSub.visibility = View.VISIBLE
                            } else {
                                for (i in 0 until dataArray.length()) {
                                    // If the fragment was detached before the response arrived,
                                    // requireContext throws IllegalStateException. That exception
                                    // is caught below as a RuntimeException, which skips the
                                    // adapter refresh.
                                    transactions.add(
                                        SestycWalletTransaction(
                                            dataArray.getJSONObject(i),
                                            requireContext().applicationContext
                                        )
                                    )
                                }
                            }
                            adapter.notifyDataSetChanged()
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        } catch (ex: RuntimeException) {
                            ex.printStackTrace()
                        }
                        // Reached after a successful parse and after either caught exception, so
                        // the progress bar is hidden in all three cases.
                        showLoading(false)
                    }

                    // Handles every Volley failure the same way: the error details are not used,
                    // and only a generic connection message appears.
                    override fun onError(context: Context, error: VolleyError) {
                        try {
                            // The fragment's context is null after detaching. Exceptions from
                            // creating or showing the toast are caught and printed.
                            val errorMessage =
                                CustomToast2.makeToast(
                                    this@WalletTransactionFragment.context,
                                    getString(R.string.unstable_connection),
                                    Toast.LENGTH_LONG
                                )
                            errorMessage.show()
                        } catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        } catch (ex: RuntimeException) {
                            ex.printStackTrace()
                        }
                        showLoading(false)
                    }

                }).send()
        } catch (ex: OutOfMemoryError) {
            if (context != null) {
                ex.printStackTrace()
                val errorMessage =
                    CustomToast2.makeToast(
                        context,
                        getString(R.string.unstable_connection),
                        Toast.LENGTH_LONG
                    )
                errorMessage.show()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created first because loadTransactions, called at the end of this method, reads the user
        // id and login key from it.
        userData = UserPrefs(context)
        // The view returned from onCreateView is the one the fragment uses, so this inflation
        // decides the layout.
        val view = inflater.inflate(
            R.layout.fragment_lo_wallet_transaction,
            container,
            false
        ) as ViewGroup

        val recyclerView = view.findViewById<RecyclerView>(R.id.transaction_history_view)
        noTransAnim = view.findViewById(R.id.lottieAnimationView)
        noTransTitle = view.findViewById(R.id.no_transaction_title)
        noTransSub = view.findViewById(R.id.no_transaction_subtitle)
        loadingBar = view.findViewById(R.id.lo_wallet_transaction_loading)

        // The empty-state views stay hidden until a response arrives with an empty data array.
        noTransAnim.visibility = View.GONE
        noTransTitle.visibility = View.GONE
        noTransSub.visibility = View.GONE
        showLoading(true)

        // The !! throws when no context exists, so later code can rely on an initialised adapter.
        adapter = context?.let { WalletTransactionAdapter(it, transactions) }!!

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // Called after every view and the adapter are set, because both callbacks use them.
        loadTransactions()

        return view
    }

}
