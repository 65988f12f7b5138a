/*
 * Shows the user's premium subscription status: days left, expiration date and a button to extend
 * or buy premium. onCreate wires the back and FAQ buttons and calls init, which sends a request
 * handled by PremiumInitListener. On success the listener reveals the content, parses the reply
 * into the activity's fields, stores the premium flag in UserPrefs and calls updateViews. The flag
 * picks the button label, while both click handlers open SestycPremiumPurchaseActivity with the
 * parsed purchases. After the first pause, every resume hides the content behind the progress bar
 * and fetches again.
 */
package com.daltetec.sestyc.Activities.SestycPremium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.SestycPremiumBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.android.volley.VolleyError
import com.daltetec.sestyc.Activities.Faq.FaqActivity
import com.daltetec.sestyc.Activities.SestycPremium.Model.SestycPremiumPurchase
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject
import kotlin.properties.Delegates

class SestycPremiumActivity : AppCompatActivity() {

    //  ================================================= Variables =================================================

    private lateinit var binding: SestycPremiumBinding
    /**
     * Stays false through the first onResume after onCreate, so the initial load is not sent
     * twice; onPause turns it on.
     */
    private var reloadOnResume = false
    /**
     * Empty until a successful response replaces it; the extend and get buttons pass whatever it
     * holds to the purchase screen.
     */
    private var purchases: ArrayList<SestycPremiumPurchase> = ArrayList()
    private lateinit var expDate: String
    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is set; like
     * expDate, it is set in onSuccess before updateViews reads it.
     */
    private var daysRemaining: Int by Delegates.notNull()




    // -------------------------------------------------------- Lifecycle ------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = SestycPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)



        //  ================================================= Listener =================================================

        binding.actionBarBack.setOnClickListener { onBackClick(this, it) }
        binding.premiumFaqButton.setOnClickListener { onFaqClick(this, it) }


        //  ================================================= Init State =================================================


        init()
    }

    override fun onPause() {
        super.onPause()

        // reload the data when this screen is shown again
        reloadOnResume = true
    }

    override fun onResume() {
        super.onResume()

        if(reloadOnResume) {
            reloadOnResume = false

            // Returning to the loading state hides the old values while the new request runs.
            binding.progressBar.visibility = View.VISIBLE
            binding.actionBar.visibility = View.GONE
            binding.mainContainer.visibility = View.GONE
            binding.extendPremiumSubsButton.visibility = View.GONE
            init()
        }
    }



    //  -------------------------------------------------- Fetch Data ------------------------------------------------------

    private fun init() {
        val url = "https://backend.example/apis/global/premium/init.php"
        // The request is built on the application context, while the listener keeps the activity
        // and binding so it can update the views when the reply arrives.
        JsonRequestBuilder.create(applicationContext)
                    .setUrl(url)
                    .setListener(PremiumInitListener(binding, this))
                    .send()


    }


    private fun formatExpirationDate(expired: String): String {
        // Extract the year, month, and day from the input string
        val year = expired.substring(0, 4)
        val month = expired.substring(4, 6)
        val day = expired.substring(6, 8)

        // Map the month number to the corresponding month name
        val monthName = when (month) {
            "01" -> getString(R.string.january)
            "02" -> getString(R.string.february)
            "03" -> getString(R.string.march)
            "04" -> getString(R.string.april)
            "05" -> getString(R.string.may)
            "06" -> getString(R.string.june)
            "07" -> getString(R.string.july)
            "08" -> getString(R.string.august)
            "09" -> getString(R.string.september)
            "10" -> getString(R.string.october)
            "11" -> getString(R.string.november)
            "12" -> getString(R.string.december)
            else -> return "Unknown date"  // If the month is invalid, return unknown date
        }

        // Return the formatted date string
        return "$day $monthName $year"
    }




    /**
     * A nested rather than inner class, so it takes the activity explicitly; because it sits
     * inside the activity, it can still set the private fields and call the private helpers.
     */
    class PremiumInitListener(private val binding: SestycPremiumBinding, private val activity: SestycPremiumActivity): JsonRequestBuilder.ResponseListener {
        override fun onSuccess(context: Context, response: String) {
            // The content is revealed before parsing, so after a malformed reply the layout stays
            // visible next to the connection warning.
            binding.progressBar.visibility = View.GONE
            binding.actionBar.visibility = View.VISIBLE
            binding.mainContainer.visibility = View.VISIBLE
            binding.woiloPremiumBenefit.visibility = View.VISIBLE
            binding.extendPremiumSubsButton.visibility = View.VISIBLE


            try {
                val jsonObject = JSONObject(response)

                activity.daysRemaining = jsonObject.getInt("premium_day_left")
                activity.expDate = jsonObject.getString("premium_expired_date")

                val jsonArray = jsonObject.getJSONArray("purchase")
                activity.purchases = SestycPremiumPurchase.parseList(jsonArray, activity.applicationContext)


                val premium = jsonObject.getInt("is_premium")
                // Only 1 counts as premium; any other number stores false.
                UserPrefs.setPremiumUser(activity.applicationContext, premium == 1)

                activity.updateViews()


                // The label and handler follow the flag just stored; the two handlers differ in
                // name only, and both open the purchase screen with the same list.
                if(UserPrefs.isPremiumUser(activity.applicationContext)) {
                    binding.extendOrGetPremiumText.text = activity.getString(R.string.extend_woilo_premium)
                    binding.extendPremiumSubsButton.setOnClickListener { onExtendClick(activity, it) }
                }
                else {
                    binding.extendOrGetPremiumText.text = activity.getString(R.string.get_woilo_premium)
                    binding.extendPremiumSubsButton.setOnClickListener { onGetClick(activity, it) }
                }



            } catch (e: JSONException) {
                e.printStackTrace()

                binding.progressBar.visibility = View.GONE
                CustomToast2.showConnectionWarning(activity.applicationContext)
            }
        }

        /**
         * On a network error only the progress bar is hidden; views that onResume hid are not
         * shown again.
         */
        override fun onError(context: Context, error: VolleyError) {
            binding.progressBar.visibility = View.GONE
            CustomToast2.showConnectionWarning(activity.applicationContext)
        }
    }



    //  ================================================= Util ==================================================

    private fun updateViews() {
        val expired = formatExpirationDate(expDate)
        val daysLeft =daysRemaining

        // With zero days left, a dash is shown in place of the date.
        binding.expirationDate.text = if (daysLeft == 0) "-" else expired

        // Use string resource for days remaining
        val daysRemainingText = getString(R.string.woilo_premium_subs_remaining)
        val lang = getString(R.string.lang)

        // Only when the lang resource is eng does a count of 1 use the built-in singular text;
        // otherwise the count is followed by the resource text, so 5 gives 5 plus that string.
        binding.daysLeft.text = if (lang == "eng") {
            // For English, handle the singular and plural forms
            if (daysLeft == 1) "$daysLeft day remaining" else "$daysLeft $daysRemainingText"
        } else {
            // For other languages, always use the generic string resource
            "$daysLeft $daysRemainingText"
        }
    }



    companion object {

        //  ================================================= Start Activity =================================================

        @JvmStatic
        fun start(context: Context?) {
            // A null context is ignored, and no activity starts.
            if (context != null) {
                val intent = Intent(context, SestycPremiumActivity::class.java)
                context.startActivity(intent)
            }
        }





        //  ================================================= Listener ====================================================

        private fun onBackClick(activity: SestycPremiumActivity, v: View) {
            activity.finish()
        }


        private fun onFaqClick(activity: SestycPremiumActivity, v: View) {
            FaqActivity.launch(activity, 2)
        }


        private fun onExtendClick(activity: SestycPremiumActivity, v: View) {
            SestycPremiumPurchaseActivity.start(activity, activity.purchases)
        }


        private fun onGetClick(activity: SestycPremiumActivity, v: View) {
            SestycPremiumPurchaseActivity.start(activity, activity.purchases)
        }
    }
}
