/*
 * Shows the premium plans passed in by intent, fills in their store prices through BillingClient,
 * and lets the user buy one. onCreate reads the list and connects; a successful setup runs
 * queryProductDetails, whose answer attaches SkuDetails to matching entries before bindPlans fills
 * the three cards. Tapping a card highlights it and arms the buy button with that plan's flow
 * parameters. A finished purchase reaches onPurchasesUpdated, confirmPurchase posts it to the
 * backend, and PurchaseCallback consumes it, marks the user premium and closes. The progress bar's
 * visibility acts as a busy flag: while it shows, back and finishIfIdle will not close the screen.
 */
package com.daltetec.sestyc.Activities.SestycPremium

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.volley.VolleyError
import com.daltetec.sestyc.Activities.SestycPremium.Model.SestycPremiumPurchase
import com.daltetec.sestyc.R
import app.binding.PremiumPurchaseBinding
import org.json.JSONException
import org.json.JSONObject
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

class SestycPremiumPurchaseActivity : AppCompatActivity() {
    companion object {
        /**
         * onCreate reads the list back under the same "purchase_list" key, and the list's order
         * decides which entry fills each of the three cards.
         */
        fun start(context: Context, sestycPremiumPurchaseArrayList: ArrayList<SestycPremiumPurchase>?) {
            val intent = Intent(context, SestycPremiumPurchaseActivity::class.java)
            intent.putExtra("purchase_list", sestycPremiumPurchaseArrayList)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: PremiumPurchaseBinding
    /**
     * Plans in card order: indexes 0, 1 and 2 feed the monthly, half-year and yearly cards, and
     * each entry's skuDetails is set once the store answers.
     */
    private lateinit var sestycPremiumPurchaseArrayList: ArrayList<SestycPremiumPurchase>
    /**
     * Null until startBillingConnection builds it; reconnectBilling reuses it when present and
     * builds one only if missing.
     */
    private var billingClient: BillingClient? = null
    /**
     * Counts reconnect attempts over the activity's whole life; nothing lowers it, so the limit of
     * 10 is a running total, not a count of consecutive failures.
     */
    private var retryCount = 0
    /**
     * Set on every BillingClient built here, so results of launchBillingFlow come back through
     * onPurchasesUpdated.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(
            billingResult,
            purchases
        )
    }

    /**
     * Only the first purchase in the list is confirmed, and an OK result with an empty list does
     * nothing. A user cancel stays silent, and any other outcome shows the error toast; for
     * example, OK with a null list falls to the else branch and toasts.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (purchases.isNotEmpty())
                confirmPurchase(purchases[0])
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            CustomToast2.showToast(applicationContext, getString(R.string.purchase_error))
        }
    }

    /**
     * Reads productId from each item's raw JSON and attaches the item to the first matching entry
     * still lacking details. A JSON error skips only that item. bindPlans runs even when the list
     * is empty, through runOnUiThread because it touches views. A non-OK result binds nothing and
     * leaves the loading state as it is.
     */
    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            if (skuDetails.isNotEmpty()) {
                for (details in skuDetails) {
                    try {
                        val json = JSONObject(details.originalJson)
                        val sku = json.getString("productId")
                        val index = indexOfSku(sku)
                        if (index >= 0 && sestycPremiumPurchaseArrayList[index].skuDetails == null)
                            sestycPremiumPurchaseArrayList[index].skuDetails = details
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            runOnUiThread {
                bindPlans()
            }
        }
    }

    /**
     * Returns the first index whose id matches and whose details are still unset, else -1. With
     * ids [a, a, b], a first "a" gets 0, a second "a" gets 1, and a third "a" gets -1 and is
     * ignored.
     */
    private fun indexOfSku(sku: String): Int {
        for (i in 0 until sestycPremiumPurchaseArrayList.size) {
            if (sestycPremiumPurchaseArrayList[i].getPurchaseId() == sku &&
                sestycPremiumPurchaseArrayList[i].skuDetails == null
            ) {
                return i
            }
        }
        return -1
    }

    /**
     * With no client yet, startBillingConnection is run instead, and its setup callback calls back
     * here. A client that exists but is not connected goes through reconnectBilling, so these
     * retries count toward its limit of 10. All plan ids are queried together as in-app products.
     */
    private fun queryProductDetails() {
        val skuList = getPurchaseSkus()
        val client = billingClient
        if (client == null) {
            startBillingConnection()
            return
        }
        if (client.connectionState != BillingClient.ConnectionState.CONNECTED) {
            // not connected yet, try to connect again
            reconnectBilling()
            return
        }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        client.querySkuDetailsAsync(params) { billingResult, skuDetails ->
            onSkuDetailsResponse(
                billingResult,
                skuDetails
            )
        }
    }

    /**
     * Collects ids in list order, keeping duplicates, so the query asks for exactly the products
     * shown on the cards.
     */
    private fun getPurchaseSkus(): ArrayList<String> {
        val skus = ArrayList<String>()
        for (i in 0 until sestycPremiumPurchaseArrayList.size) {
            skus.add(sestycPremiumPurchaseArrayList[i].getPurchaseId())
        }
        return skus
    }

    /**
     * Builds a fresh client each time, replacing any earlier one, with pending purchases enabled.
     * Only an OK setup moves on to loading products. Any other setup result stops there, and a
     * lost service connection goes to reconnectBilling.
     */
    private fun startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                reconnectBilling()
            }
        })
    }

    /**
     * The count goes up before each attempt, so at most 10 reconnects run before the screen
     * closes. With retryCount at 10, the activity finishes with no transition animation. An
     * existing client is restarted rather than replaced, keeping its listener.
     */
    private fun reconnectBilling() {
        // give up after 10 connection attempts
        if (retryCount >= 10) {
            finish()
            overridePendingTransition(0, 0)
            return
        }
        retryCount++
        if (billingClient == null)
            billingClient =
                BillingClient.newBuilder(this).setListener(purchasesListener).enablePendingPurchases().build()

        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
                reconnectBilling()
            }
        })
    }

    /**
     * A visible progress bar means products are loading or a purchase is being confirmed, and
     * closing is refused then so those callbacks still have a live screen.
     */
    private fun finishIfIdle() {
        if (binding.progressBar.visibility != View.VISIBLE)
            finish()
    }

    /**
     * Back goes through the same idle check as the toolbar arrow; super is not called, so the
     * default finish never runs while the screen is busy.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finishIfIdle()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so whatever it applies is in place before the views are
        // inflated.
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = PremiumPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // bindPlans reads indexes 0 to 2 directly, so this list needs at least three entries.
        sestycPremiumPurchaseArrayList =
            intent.getSerializableExtra("purchase_list") as ArrayList<SestycPremiumPurchase>
        binding.actionBarBack.setOnClickListener {
            finishIfIdle()
        }

        // Starts the chain that loads prices and then shows the plan cards.
        startBillingConnection()
    }

    // handles the server's answer to a purchase confirmation
    class PurchaseCallback(
        private val binding: PremiumPurchaseBinding,
        private val activity: SestycPremiumPurchaseActivity
    ) : JsonRequestBuilder.ResponseListener {

        /**
         * A "result" of 1 goes on to find the store purchase and consume it, with the progress bar
         * kept up. Any other value, or a reply that is not JSON or lacks the key, hides the
         * progress bar and shows the failure toast. For example, {"result":0} gives the failure
         * toast.
         */
        override fun onSuccess(context: Context, response: String) {
            binding.mainContainer.visibility = View.VISIBLE
            try {
                val jsonObject = JSONObject(response)
                val result = jsonObject.getInt("result")
                if (result == 1) {
                    activity.billingClient!!.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.SkuType.INAPP)
                            .build()
                    ) { billingResult, purchases ->
                        onPurchasesQueried(activity, binding, jsonObject, billingResult, purchases)
                    }
                } else {
                    binding.progressBar.visibility = View.GONE
                    CustomToast2.showToast(
                        activity.applicationContext,
                        activity.getString(R.string.woilo_premium_purchase_failed)
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                binding.progressBar.visibility = View.GONE
                CustomToast2.showToast(
                    activity.applicationContext,
                    activity.getString(R.string.woilo_premium_purchase_failed)
                )
            }
        }

        /**
         * Only the first owned in-app purchase is consumed, which lets the same product be bought
         * again. With an empty list nothing further runs and the progress bar is left as it is.
         */
        private fun onPurchasesQueried(
            activity: SestycPremiumPurchaseActivity,
            binding: PremiumPurchaseBinding,
            jsonObject: JSONObject,
            billingResult: BillingResult,
            purchases: List<Purchase>
        ) {
            if (purchases.isNotEmpty()) {
                val purchase = purchases[0]
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                activity.billingClient!!.consumeAsync(consumeParams) { consumeResult, s ->
                    onPurchaseConsumed(binding, activity, jsonObject, consumeResult, s)
                }
            }
        }

        /**
         * Runs whatever the consume result is. Hiding the progress bar first is what lets
         * finishIfIdle at the end actually close the screen. The first toast follows
         * "is_new_member_ship": 1 gives the get-success text and any other value the
         * extend-success text; a missing key only logs. A get-success toast is then shown in every
         * case.
         */
        private fun onPurchaseConsumed(
            binding: PremiumPurchaseBinding,
            activity: SestycPremiumPurchaseActivity,
            jsonObject: JSONObject,
            billingResult: BillingResult,
            s: String
        ) {
            binding.progressBar.visibility = View.GONE
            UserPrefs.setPremiumUser(activity.applicationContext, true)
            try {
                if (jsonObject.getInt("is_new_member_ship") == 1) {
                    CustomToast2.showToast(
                        activity.applicationContext,
                        activity.getString(R.string.get_woilo_premium_success)
                    )
                } else {
                    CustomToast2.showToast(
                        activity.applicationContext,
                        activity.getString(
                            R.string.extend_woilo_premium_success
                        )
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            CustomToast2.showToast(
                activity.applicationContext,
                activity.getString(R.string.get_woilo_premium_success)
            )
            activity.finishIfIdle()
        }

        /**
         * A network or server failure hides the progress bar so the user can leave again; the
         * purchase is not consumed on this path.
         */
        override fun onError(context: Context, error: VolleyError) {
            binding.progressBar.visibility = View.GONE
            CustomToast2.showToast(
                activity.applicationContext,
                activity.getString(R.string.woilo_premium_purchase_failed)
            )
        }

    }

    /**
     * A purchase without an order id is dropped with no message. Otherwise the progress bar goes
     * up, which blocks closing until PurchaseCallback answers, and the first product id, the token
     * and the order id are posted.
     */
    private fun confirmPurchase(purchase: Purchase) {
        if (purchase.orderId == null)
            return
        binding.progressBar.visibility = View.VISIBLE
        JsonRequestBuilder.create(applicationContext)
            .setUrl("https://backend.example/apis/global/premium/confirm_purchase_android.php")
            .addParam("product_id", purchase.skus[0])
            .addParam("purchase_token", purchase.purchaseToken)
            .addParam("order_id", purchase.orderId)
            .setListener(PurchaseCallback(binding, this))
            .send()
    }

    /**
     * Selects the yearly card. It needs entry 2's skuDetails to have been set by
     * onSkuDetailsResponse, gives that card the inactive_blue fill, a stroke of 2 and a check
     * mark, and resets the other two cards.
     */
    private fun onThirdPlanClick(binding: PremiumPurchaseBinding, view: View) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(sestycPremiumPurchaseArrayList[2].skuDetails!!).build()
        binding.monthlySubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.monthlySubs.strokeWidth = 0
        binding.checkedIcon1.visibility = View.GONE
        binding.halfYearSubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.halfYearSubs.strokeWidth = 0
        binding.checkedIcon2.visibility = View.GONE
        binding.yearlySubs.setCardBackgroundColor(ContextCompat.getColor(this, R.color.inactive_blue))
        binding.yearlySubs.strokeWidth = 2
        binding.checkedIcon3.visibility = View.VISIBLE
        updateBuyButton(flowParams, 2)
    }

    /**
     * Selects the monthly card from entry 0, using the same highlight rules as the other two
     * handlers, then points the buy button at index 0.
     */
    private fun onFirstPlanClick(binding: PremiumPurchaseBinding, view: View) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(sestycPremiumPurchaseArrayList[0].skuDetails!!).build()
        binding.monthlySubs.setCardBackgroundColor(ContextCompat.getColor(this, R.color.inactive_blue))
        binding.monthlySubs.strokeWidth = 2
        binding.checkedIcon1.visibility = View.VISIBLE
        binding.halfYearSubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.halfYearSubs.strokeWidth = 0
        binding.checkedIcon2.visibility = View.GONE
        binding.yearlySubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.yearlySubs.strokeWidth = 0
        binding.checkedIcon3.visibility = View.GONE
        updateBuyButton(flowParams, 0)
    }

    /**
     * Selects the half-year card from entry 1 and clears the other two, so exactly one card shows
     * as checked after each tap.
     */
    private fun onSecondPlanClick(binding: PremiumPurchaseBinding, view: View) {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(sestycPremiumPurchaseArrayList[1].skuDetails!!).build()
        binding.monthlySubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.monthlySubs.strokeWidth = 0
        binding.checkedIcon1.visibility = View.GONE
        binding.halfYearSubs.setCardBackgroundColor(ContextCompat.getColor(this, R.color.inactive_blue))
        binding.halfYearSubs.strokeWidth = 2
        binding.checkedIcon2.visibility = View.VISIBLE
        binding.yearlySubs.setCardBackgroundColor(Color.parseColor("#EBF3FE"))
        binding.yearlySubs.strokeWidth = 0
        binding.checkedIcon3.visibility = View.GONE
        updateBuyButton(flowParams, 1)
    }

    /**
     * Each card shows price, "/", day count and " days", with "Rp" replaced by "IDR". For example,
     * price "Rp 15.000" and dayCount 30 give "IDR 15.000/30 days". A null skuDetails makes Kotlin
     * write "null" in place of the price.
     */
    @SuppressLint("SetTextI18n")
    private fun bindPlans() {
        showContent()
        binding.monthlySubsTitle.text = sestycPremiumPurchaseArrayList[0].purchaseName
        binding.monthlySubsPrice.text = (sestycPremiumPurchaseArrayList[0].skuDetails?.price + "/" +
                (sestycPremiumPurchaseArrayList[0].dayCount) + " days").replace(
                "Rp",
                "IDR"
            )
        // Card listeners are set only here, so no plan can be picked before store details arrive.
        binding.monthlySubs.setOnClickListener {
            onFirstPlanClick(binding, it)
        }
        binding.halfYearSubsTitle.text = sestycPremiumPurchaseArrayList[1].purchaseName
        binding.halfYearSubsPrice.text = (sestycPremiumPurchaseArrayList[1].skuDetails?.price + "/" +
                (sestycPremiumPurchaseArrayList[1].dayCount) + " days").replace(
                "Rp",
                "IDR"
            )
        binding.halfYearSubs.setOnClickListener {
            onSecondPlanClick(binding, it)
        }
        binding.yearlySubsTitle.text = sestycPremiumPurchaseArrayList[2].purchaseName
        binding.yearlySubsPrice.text = (sestycPremiumPurchaseArrayList[2].skuDetails?.price + "/" +
                (sestycPremiumPurchaseArrayList[2].dayCount) + " days").replace(
                "Rp",
                "IDR"
            )
        binding.yearlySubs.setOnClickListener {
            onThirdPlanClick(binding, it)
        }
    }

    /**
     * Swaps the loading state for the plan content, which also makes the screen count as idle for
     * finishIfIdle.
     */
    private fun showContent() {
        binding.progressBar.visibility = View.GONE
        binding.mainContainer.visibility = View.VISIBLE
    }

    /**
     * The outcome does not come back from this call; it reaches purchasesListener and then
     * onPurchasesUpdated.
     */
    private fun launchBillingFlow(params: BillingFlowParams, view: View) {
        billingClient!!.launchBillingFlow(this, params)
    }

    /**
     * The label follows R.string.lang: "id" gives an Indonesian label with "hari", "eng" an
     * English one with "days", and any other value uses a Russian unit and currency name in place
     * of "Rp". For example, index 1, price "Rp 80.000", dayCount 180 and "eng" give "Get Premium
     * for IDR 80.000/180 days".
     */
    private fun updateBuyButton(params: BillingFlowParams, index: Int) {
        val buyText =
            if (getString(R.string.lang) == "id") {
                ("Jadi Premium " +
                        sestycPremiumPurchaseArrayList[index].skuDetails?.price +
                        "/" +
                        sestycPremiumPurchaseArrayList[index].dayCount + " hari").replace(
                    "Rp",
                    "IDR"
                )
            } else if (getString(R.string.lang) == "eng") {
                ("Get Premium for " +
                        sestycPremiumPurchaseArrayList[index].skuDetails?.price +
                        "/" +
                        sestycPremiumPurchaseArrayList[index].dayCount + " days").replace(
                    "Rp",
                    "IDR"
                )
            } else {
                ("Get Premium for " +
                        sestycPremiumPurchaseArrayList[index].skuDetails?.price +
                        "/" +
                        sestycPremiumPurchaseArrayList[index].dayCount + " дней").replace(
                    "Rp",
                    "индонезийских рупий"
                )
            }
        // The click listener is replaced on every card tap, so the buy button always launches the
        // plan tapped most recently.
        binding.purchasePremiumSubsText.text = buyText
        binding.purchasePremiumSubsButton.visibility = View.VISIBLE
        binding.purchasePremiumSubsButton.setOnClickListener { view ->
            launchBillingFlow(params, view)
        }
    }
}
