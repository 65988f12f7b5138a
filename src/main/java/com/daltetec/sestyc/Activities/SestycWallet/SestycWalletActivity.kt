/*
 * Loads wallet state from a server and builds the wallet home screen from it. onCreate inflates
 * the binding, shows the loading bar and calls init, which sends an asynchronous JSON request. Its
 * callback either fills in the balances, picks the withdraw button's target and loads ads, or
 * opens the agreement screen when the terms are not accepted. Agreement results (101), new
 * withdraw results (102) and every resume after agreement call init again, so the screen is
 * rebuilt from each response. The two-tab indicator bound to the history pager is set up once, in
 * onCreate.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ads.BannerAds
import app.ads.InterstitialAdHelper
import app.binding.ActivitySestycWalletBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import kotlin.properties.Delegates

class SestycWalletActivity: AppCompatActivity() {
    companion object {
        /**
         * Values below 1 (zero or negative) give a fixed "Rp.0" or "IDR 0". Other values get
         * thousands grouping, so 1500000 with lang "id" becomes "Rp. 1,500,000". The grouping
         * separator comes from the default locale, so it may be "." instead.
         */
        @JvmStatic
        fun formatCurrency(context: Context,value: Int): String {
            return if (value < 1) {
                if (context.getString(R.string.lang) == "id") "Rp.0" else "IDR 0"
            } else {
                val formatter = DecimalFormat("#,###")
                val currency = if (context.getString(R.string.lang) == "id") "Rp. " else "IDR "
                "$currency${formatter.format(value)}"
            }
        }
    }

    private val userPrefs = UserPrefs(this)
    /**
     * Delegates.notNull throws IllegalStateException if either value is read before a successful
     * response has assigned it in init.
     */
    var currentBalance: Int by Delegates.notNull()
    var currentPending: Int by Delegates.notNull()

    /**
     * Set to true only when the server reports tos_agree == 1, and never set back to false.
     * onResume uses it to decide whether to reload.
     */
    private var tosAgreed = false

    private lateinit var binding: ActivitySestycWalletBinding

    // Useful Var for adjusting tab color based on theme
    private val indicatorColor get() = if(UserPrefs(this).isDarkMode()) Color.parseColor("#2e80eb") else Color.parseColor("#ffffff")
    /**
     * Each getter builds a new UserPrefs and reads dark mode at the time it is accessed. The tab
     * colours and background are read only while setupTabs runs, so they follow the mode active at
     * creation.
     */
    private val clipColor get() = if (UserPrefs(this).isDarkMode()) Color.parseColor("#ffffff") else Color.parseColor("#2e80eb")
    private val tabBackground get() = if (UserPrefs(this).isDarkMode()) R.drawable.ui_dark_search_main_container_tab_background
    else R.drawable.ui_light_search_main_container_tab_background
    private val textColor get() = if (UserPrefs(this).isDarkMode()) Color.parseColor("#ffffff") else Color.parseColor("#82b3f3")

    /**
     * Replaced on every successful load; the old helper is released first, and the current one is
     * released in onDestroy.
     */
    private var interstitialAdHelper: InterstitialAdHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        binding = ActivitySestycWalletBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // The bar stays visible until the init callback hides it. Because init returns before the
        // response arrives, the listeners and tabs below are wired while no data is shown yet.
        setLoadingVisible(true)

        // The binding must already be inflated here, because the response callback writes straight
        // into its views.
        init()

        // Toolbar related stuff
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
        }

        // Routed through onBackPressed so the interstitial check in that override also runs for
        // the toolbar arrow.
        binding.backNav.setOnClickListener { onBackPressed() }

        binding.activityButton.setOnClickListener {
            startActivity(Intent(this, SestycWalletTransactionActivity::class.java))
        }
        binding.donationButton.setOnClickListener {
            startActivity(Intent(this, SestycWalletDonateActivity::class.java))
        }
        // The extra carries the formatted text as displayed, such as "Rp. 1,500,000", not the raw
        // balance. Before the first response it holds whatever text the layout shows.
        binding.shareLoWallet.setOnClickListener {
            startActivity(Intent(this, SestycWalletShareActivity::class.java).putExtra("value",binding.amountText.text.toString()))
        }
        binding.buttonShare.setOnClickListener {
            startActivity(Intent(this, SestycWalletShareActivity::class.java).putExtra("value",binding.amountText.text.toString()))
        }

        // Set Pager & Tab
        binding.historyView.adapter = WalletPagerAdapter(supportFragmentManager)
        binding.historyView.offscreenPageLimit = 2 // 2 Fragment
        setupTabs()

        binding.seeMoreHistoryButton.setOnClickListener {
            startActivity(Intent(this, SestycWalletTransactionActivity::class.java))
        }
    }

    private fun setupTabs() {
        // Get Device Width
        val dm = DisplayMetrics()
        // The width in pixels is used below so that each tab title takes at least half the screen.
        windowManager.defaultDisplay.getMetrics(dm)
        val deviceWidth = dm.widthPixels

        /*-------------------- COMMON NAVIGATOR --------------------*/
        // Magic Tab Indicator setup with perfect height/width matching
        binding.magicTabIndicator.setBackgroundResource(tabBackground)
        val commonNavigator = CommonNavigator(this)
        // In adjust mode the titles are spread across the full width by weight; getTitleWeight
        // returns 1 for each, so the two tabs get equal shares.
        commonNavigator.setAdjustMode(true) // 2 Items in List
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            val tabTitles = listOf(getString(R.string.sestyc_wallet_lo_cash), getString(R.string.sestyc_wallet_lo_cash_pending))

            override fun getIndicator(context: Context): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // The height is 50 dp minus the 5 dp Y offset at the top and the bottom, which
                    // gives 40 dp. The radius below is then 20 dp, so the indicator is a pill
                    // inset 5 dp inside a 50 dp strip.
                    setLineHeight((UIUtil.dip2px(context, 50.0) - 2 * UIUtil.dip2px(context,5.0)).toFloat())
                    setLineWidth(UIUtil.dip2px(context, 100.0).toFloat())
                    setRoundRadius((UIUtil.dip2px(context, 50.0) - 2 * UIUtil.dip2px(context, 5.0)).toFloat() / 2) // Radius is : (height - 2 * yOffset)/2 | XOffset does not matter
                    setYOffset(UIUtil.dip2px(context, 5.0).toFloat())
                    setXOffset(UIUtil.dip2px(context, 5.0).toFloat())
                    setColors(indicatorColor)
                }
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ClipPagerTitleView(context).apply {
                    // getOrElse yields an empty title for any index beyond the two strings,
                    // instead of throwing.
                    setText(tabTitles.getOrElse(index) { "" })
                    setTextColor(textColor)
                    setClipColor(clipColor)
                    // On a device 1080 px wide, each title is at least 540 px wide.
                    minimumWidth = deviceWidth / 2
                    setPadding(20,0,20,0)
                    // A tap moves the pager directly; ViewPagerHelper.bind below keeps the
                    // indicator in step with swipes.
                    setOnClickListener {
                        binding.historyView.currentItem = index
                    }
                }
            }

            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getTitleWeight(context: Context, index: Int): Float {
                return 1f
            }
        })
        // The navigator is attached before bind, so bind has an indicator to forward pager scroll
        // events to.
        binding.magicTabIndicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(binding.magicTabIndicator, binding.historyView)
        /*----------------------------------------------------------*/
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.lo_wallet_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only faq_menu is handled here. Every item, including this one, still falls through to
        // super.
        if (item.itemId == R.id.faq_menu) {
            startActivity(Intent(this, SestycWalletHelpActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setLoadingVisible(visible: Boolean) {
        if (visible) binding.mainWalletLoadingBar.visibility = View.VISIBLE
        else binding.mainWalletLoadingBar.visibility = View.GONE
    }


    /*|||||||| GET JSON AND INITIALIZE DATA |||||||||*/
    private fun init() {
        // init runs on create, after an accepted agreement, after a submitted withdraw and on each
        // resume once terms are agreed. Each call sends a new request and reassigns every listener
        // the response sets.
        try {
            val url = "https://wallet.example/apis/android/wallet/wallet_init_script.php"

            JsonRequestBuilder.create(applicationContext)
                .setUrl(url)
                .setResponseListener(object : JsonRequestBuilder.ResponseListener {
                    override fun onSuccess(context: Context?, response: String?) {
                        try {
                            // A null response leaves json null. That fails the check below and
                            // opens the agreement screen, just as an unaccepted result does.
                            val json = response?.let { JSONObject(it) }

                            // tos_agree must be exactly 1; any other number goes to the agreement
                            // branch. A missing key throws JSONException, which shows the toast
                            // and finishes the activity.
                            if (json != null && json.getInt("tos_agree") == 1) {
                                tosAgreed = true

                                currentBalance = json.getInt("balance")
                                binding.amountText.text = formatCurrency(this@SestycWalletActivity,currentBalance)

                                currentPending = json.getInt("pending_balance")
                                binding.amountPendingText.text = formatCurrency(this@SestycWalletActivity,currentPending)

                                // When withdraw_pending is nonzero, the warning card shows the
                                // pending amount and the if-expression yields an intent for the
                                // pending-display screen. Otherwise the card is hidden and the
                                // intent targets the withdraw screen with the current balance and
                                // pending values.
                                val buttonIntent = if ((json.getInt("withdraw_pending") != 0)) { // 0 Means not pending
                                    binding.pendingWarningCard.visibility = View.VISIBLE
                                    binding.withdrawalAmount.text = formatCurrency(this@SestycWalletActivity,json.getJSONObject("withdraw").getInt("amount"))

                                    // The card's listener builds its own intent and reads the
                                    // withdraw fields only when it is clicked. The captured json
                                    // is reused, so the values come from this response.
                                    binding.pendingWarningCard.setOnClickListener {
                                        val intent = Intent(this@SestycWalletActivity, SestycWalletPendingWithdrawDisplayActivity::class.java)
                                        intent.putExtra("method", json.getJSONObject("withdraw").getString("method").toString())
                                        intent.putExtra("number", json.getJSONObject("withdraw").getString("payment_number").toString())
                                        intent.putExtra("name", json.getJSONObject("withdraw").getString("payment_name").toString())
                                        intent.putExtra("fee", json.getJSONObject("withdraw").getInt("fee"))
                                        intent.putExtra("amount", json.getJSONObject("withdraw").getInt("amount"))

                                        startActivity(intent)
                                    }

                                    // This intent carries the same extras as the card click and
                                    // becomes buttonIntent, so the withdraw button also opens the
                                    // pending details.
                                    Intent(this@SestycWalletActivity, SestycWalletPendingWithdrawDisplayActivity::class.java).apply {
                                        putExtra("method", json.getJSONObject("withdraw").getString("method").toString())
                                        putExtra("number", json.getJSONObject("withdraw").getString("payment_number").toString())
                                        putExtra("name", json.getJSONObject("withdraw").getString("payment_name").toString())
                                        putExtra("fee", json.getJSONObject("withdraw").getInt("fee"))
                                        putExtra("amount", json.getJSONObject("withdraw").getInt("amount"))
                                    }
                                } else {
                                    binding.pendingWarningCard.visibility = View.GONE
                                    Intent(this@SestycWalletActivity, SestycWalletWithdrawActivity::class.java).apply {
                                        putExtra("CURRENT_BALANCE", currentBalance)
                                        putExtra("CURRENT_PENDING", currentPending)
                                    }
                                }

                                // The target class decides how the screen is launched. Only the
                                // withdraw screen is started for result with 102, so
                                // onActivityResult can toast and reload after a new request; the
                                // pending-display screen is started plainly.
                                binding.withdrawButton.setOnClickListener {
                                    @Suppress("DEPRECATION")
                                    if (buttonIntent.component?.className == SestycWalletWithdrawActivity::class.java.name) startActivityForResult(buttonIntent, 102) // 102 for RequestCode (New Withdraw)
                                    else startActivity(buttonIntent)
                                }

                                // Load Banner if user allowed to enter activity
                                binding.bannerAdContainer.visibility = View.VISIBLE
                                // Both the banner and the interstitial load only in the agreed
                                // branch. A user sent to the agreement screen gets no ads from
                                // this response.
                                BannerAds.loadBanner(this@SestycWalletActivity, binding.bannerAdContainer)

                                // Load Interstitial
                                interstitialAdHelper?.release()
                                interstitialAdHelper = InterstitialAdHelper.create(this@SestycWalletActivity)
                            } else {
                                // The loading bar is still hidden after this launch by the step
                                // shared with the agreed branch.
                                val intent = Intent(this@SestycWalletActivity, SestycWalletAgreementActivity::class.java)
                                @Suppress("DEPRECATION")
                                startActivityForResult(intent, 101) // 101 for RequestCode (Agreement Agree)
                            }
                            // Stop Loading
                            setLoadingVisible(false)
                        } catch (e: JSONException) {
                            // Covers malformed JSON and missing or wrongly typed keys. Views
                            // already updated before the failing key keep their new values until
                            // the activity finishes.
                            e.printStackTrace()
                            CustomToast2.makeToast(this@SestycWalletActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                            finish()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                            CustomToast2.makeToast(this@SestycWalletActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                    // Any network failure gets the same toast as bad data and closes the activity.
                    override fun onError(context: Context?, error: VolleyError?) {
                        try {
                            CustomToast2.makeToast(this@SestycWalletActivity, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
                            finish()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                }).send()
        } catch (e: OutOfMemoryError) {
            // Catches only an OutOfMemoryError thrown while the request is built or sent. Failures
            // after that arrive through onError.
            e.printStackTrace()
            CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show()
            finish()
        }
    }
    /*|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||*/


    // Accepting Result from SestycWallet Agreement
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        /*-------------------- Pass the result on to the child fragments --------------------*/
        for (fragment in supportFragmentManager.fragments) {
            // Every attached fragment receives every result, including 101 and 102, so each
            // fragment must ignore request codes it does not own.
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        /*-----------------------------------------------------------------------------------*/

        if ((requestCode == 101) && (resultCode == Activity.RESULT_OK) && data != null) {
            // Only an OK result with data reaches this branch: agree true reloads and agree false
            // closes the wallet. A cancelled agreement or missing data falls through both branches
            // and leaves the activity open as it is.
            if (data.getBooleanExtra("agree", false)) {
                // Reload the wallet data
                init()
            } else finish()
        } else if ((requestCode == 102) && (resultCode == Activity.RESULT_OK)) {
            // Refresh home activity after NEW withdraw request submitted
            CustomToast2.makeToast(this, getString(R.string.sestyc_wallet_submit_withdraw_success), Toast.LENGTH_LONG).show()
            init()
        }
    }

    // Set it to reload when resume from another activity and agreed tos
    override fun onResume() {
        // On the first resume after onCreate, tosAgreed is still false, so no second request is
        // sent while the first is pending.
        if (tosAgreed) init()
        super.onResume()
    }

    override fun onBackPressed() {
        // super.onBackPressed starts finishing the activity first; the interstitial, if loaded, is
        // then shown over it.
        super.onBackPressed()

        // Show Interstitial Ad If Possible
        interstitialAdHelper?.let {
            if (it.isLoaded()) it.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releasing and nulling the helper stops onBackPressed or init from using a released
        // instance.
        interstitialAdHelper?.let {
            it.release()
            interstitialAdHelper = null
        }
    }
}
