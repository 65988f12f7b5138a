/*
 * Shows the signed-in user's pending wallet transactions in a vertical RecyclerView, with a
 * progress bar while loading and a Lottie empty state. onCreateView binds the views, hides the
 * empty-state widgets, shows the progress bar, builds the adapter over the transactions list and
 * then calls loadTransactions. The request sends the user id and login key from UserPrefs. On
 * success it rebuilds the list from the response's "data" array and notifies the adapter; on error
 * it shows a toast. Both callbacks then hide the progress bar.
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

class PendingWalletTransactionFragment : Fragment(R.layout.fragment_lo_wallet_pending_transaction) {

    private lateinit var userData: UserPrefs

    private lateinit var adapter: WalletTransactionAdapter

    /**
     * The same list instance is passed to the adapter; loadTransactions clears and refills it in
     * place and then notifies the adapter instead of assigning a new list.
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
     * true makes the bar visible; false uses GONE, so the bar takes no layout space.
     */
    private fun showLoading(notify: Boolean) {
        if (notify) {
            loadingBar?.visibility = View.VISIBLE
        } else {
            loadingBar?.visibility = View.GONE
        }
    }

    // Requests the pending wallet transactions of the signed-in user and fills the list
    private fun loadTransactions() {
        // Returns without sending anything when the fragment is detached, because the request
        // builder needs a context.
        context ?: return
        try {
            // key_owner and user_id both carry the user id, and session_key carries the stored
            // login key.
            JsonRequestBuilder.create(context)
                .setUrl("https://wallet.example/apis/android/wallet/pending_balance_transaction_init_script.php")
                .addParam("key_owner", userData.getUserId())
                .addParam("session_key", userData.getLoginKey())
                .addParam("user_id", userData.getUserId())
                .setListener(object : JsonRequestBuilder.ResponseListener {
                    // The whole list is rebuilt on every response, so a full refresh is used
                    // instead of per-item notifications.
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(context: Context, data: String) {
                        try {
                            // Expects a JSON object with a "data" array. Bad JSON or a missing key
                            // throws JSONException, which is caught below.
                            val json = JSONObject(data)
                            val dataArray = json.getJSONArray("data")
                            val getLength = dataArray.length()
                            // Clearing happens only after the array has been read, so a response
                            // that fails to parse keeps the previously shown items.
                            transactions.clear()
                            // With an empty array, for example {"data": []}, the list stays
                            // cleared and the three empty-state views are made visible.
                            if (getLength == 0) {
                                noTransAnim.visibility = View.VISIBLE
                                noTransTitle.visibility = View.VISIBLE
                                noTransSub.visibility = View.VISIBLE
                            } else {
                                for (i in 0 until dataArray.length()) {
                                    // requireContext throws IllegalStateException if the fragment
                                    // was detached before the response arrived. That is a
                                    // RuntimeException and is caught below, which skips
                                    // notifyDataSetChanged.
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
                        // Runs after a successful parse and after either caught exception, so the
                        // progress bar is hidden whatever the parse outcome.
                        showLoading(false)
                    }

                    // Every Volley failure ends up here. The VolleyError itself is not shown; the
                    // user only sees the generic connection string.
                    override fun onError(context: Context, error: VolleyError) {
                        try {
                            // Uses the fragment's context, which is null once detached. An
                            // exception from building or showing the toast is caught and printed.
                            val errorMessage =
                                CustomToast2.makeToast(
                                    this@PendingWalletTransactionFragment.context,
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
        // UserPrefs must exist before loadTransactions reads the user id and login key at the end
        // of this method.
        userData = UserPrefs(context)
        // The view returned from onCreateView is the one the fragment uses, so this inflation
        // decides the layout.
        val view = inflater.inflate(
            R.layout.fragment_lo_wallet_pending_transaction, container, false
        ) as ViewGroup

        val recyclerView = view.findViewById<RecyclerView>(R.id.transaction_history_view)
        noTransAnim = view.findViewById(R.id.lottieAnimationView)
        noTransTitle = view.findViewById(R.id.no_transaction_title)
        noTransSub = view.findViewById(R.id.no_transaction_subtitle)
        loadingBar = view.findViewById(R.id.lo_wallet_pending_transaction_loading)

        // The empty-state views start hidden and become visible only when a response has an empty
        // data array.
        noTransAnim.visibility = View.GONE
        noTransTitle.visibility = View.GONE
        noTransSub.visibility = View.GONE
        showLoading(true)

        // The !! throws if no context is available, so the adapter always holds a real context
        // once this line passes.
        adapter = context?.let { WalletTransactionAdapter(it, transactions) }!!

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // Called last because the callbacks use the adapter, the empty-state views and the
        // progress bar, all of which are set above.
        loadTransactions()

        return view
    }

}
