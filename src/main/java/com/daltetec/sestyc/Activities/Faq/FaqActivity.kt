/*
 * Shows a list of FAQ entries fetched from a backend endpoint chosen by an integer feature code in
 * the launching intent. onCreate reads that code twice: once for the toolbar title and once for
 * the URL stored in apiUrl. It then calls setUpRecyclerView, which binds a FaqAdapter to the
 * shared faqs list, switches to the loading view and calls init to send the request. On success
 * each JSON entry becomes a FaqObject appended to that same list, and the adapter redraws; on
 * failure a toast is shown and the screen closes. apiUrl must be set before setUpRecyclerView
 * runs, because init reads it.
 */
package com.daltetec.sestyc.Activities.Faq

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.FaqAdapter
import app.binding.FaqBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import org.json.JSONObject

class FaqActivity : AppCompatActivity() {

    private lateinit var binding : FaqBinding
    private lateinit var adapter : FaqAdapter
    /**
     * The adapter is handed this list by reference, so rows appear only after entries are added
     * here and notifyDataSetChanged is called; entries are only ever appended, never cleared.
     */
    private val faqs = ArrayList<FaqObject>()

    /**
     * Stays empty until onCreate fills it from the feature code; init reads it, so it must be
     * assigned first.
     */
    private var apiUrl : String = ""

    /**
     * Builds and sends one request to apiUrl; both callbacks end with setLoadingState(false) to
     * swap the spinner for the list. If building or sending throws synchronously, the outer catch
     * shows the connection toast and finishes without resetting the loading state.
     */
    private fun init() {
        try {
            JsonRequestBuilder.create(applicationContext).apply {
                setUrl(apiUrl)

                setResponseListener(object : JsonRequestBuilder.ResponseListener {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onSuccess(context: Context, response: String) {
                        try {
                            val jsonObject = JSONObject(response)
                            val faqs = jsonObject.getJSONArray("faqs")

                            for (i in 0 until faqs.length()) {
                                val faqJsonObject = faqs.getJSONObject(i)
                                // FaqObject throws JSONException on a missing title, message or
                                // language key, which jumps to the catch with earlier entries
                                // already in the list but no redraw.
                                this@FaqActivity.faqs.add(FaqObject(applicationContext, faqJsonObject))
                            }

                            adapter.notifyDataSetChanged()
                        } catch (e : Exception) {
                            e.printStackTrace()
                            CustomToast2.showToast(applicationContext, getString(R.string.unstable_connection))
                            // Any parse failure, including a missing faqs array, shows the toast
                            // and then leaves through the back action.
                            onBackPressed()
                        }

                        setLoadingState(false)
                    }

                    override fun onError(context: Context, error: VolleyError) {
                        // Network errors close the screen through onBackPressed; finish is used
                        // only if that call itself throws.
                        try {
                            CustomToast2.showToast(applicationContext, getString(R.string.unstable_connection))
                            onBackPressed()
                        } catch (e : Exception) {
                            e.printStackTrace()
                            CustomToast2.showToast(applicationContext, getString(R.string.unstable_connection))
                            finish()
                        }

                        setLoadingState(false)
                    }
                })
            }.send()
        } catch (e : Exception) {
            e.printStackTrace()
            CustomToast2.showToast(applicationContext, getString(R.string.unstable_connection))
            finish()
        }
    }

    private fun setUpRecyclerView() {
        // The adapter must exist before init runs, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = FaqAdapter(faqs)

        // Shows the spinner before the request starts; the callbacks in init switch back to the
        // list.
        setLoadingState(true)

        binding.faqList.apply {
            layoutManager = LinearLayoutManager(applicationContext)
            itemAnimator = DefaultItemAnimator()
            adapter = this@FaqActivity.adapter
        }

        init()
    }

    /**
     * Maps the feature code to a title: 0 gives the rewarded-task title, 1 the NFT title, 2 the
     * premium title, and any other code gives an empty title.
     */
    private fun getTitleForFeature(featureCode: Int): String {
        return when (featureCode) {
            0 -> {
                getString(R.string.rewarded_task_title_faq)
            }
            1 -> {
                getString(R.string.nft_faq)
            }
            2 -> {
                getString(R.string.woilo_premium_faq_title)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Uses the same code table as getTitleForFeature, so codes 0 to 2 must stay in step between
     * the two; any other code returns an empty string.
     */
    private fun getUrlForFeature(featureCode: Int): String {
        return when (featureCode) {
            0 -> {
                "https://backend.example/apis/global/rewarded_task/faq.php"
            }
            1 -> {
                "https://backend.example/apis/android/nft/nft_faq.php"
            }
            2 -> {
                "https://backend.example/apis/global/premium/faq.php"
            }
            else -> {
                ""
            }
        }
    }


    /**
     * Exactly one of the list and the loading indicator is visible at a time.
     */
    private fun setLoadingState(isLoading: Boolean) {
        if (isLoading) {
            binding.apply {
                faqList.visibility = View.GONE
                faqLoading.visibility = View.VISIBLE
            }
        } else {
            binding.apply {
                faqList.visibility = View.VISIBLE
                faqLoading.visibility = View.GONE
            }
        }
    }

    /**
     * The feature code travels as the feature_code extra; onCreate reads an absent extra as 0.
     */
    companion object Launcher {
        @JvmStatic
        fun launch(context : Context, featureCode: Int) {
            context.startActivity(Intent(context, FaqActivity::class.java).apply {
                putExtra("feature_code", featureCode)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        binding = FaqBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra defaults to 0, so the screen falls back to the rewarded-task title and
        // URL.
        binding.actionBarTitle.text = getTitleForFeature(intent.getIntExtra("feature_code", 0))
        binding.actionBarBack.setOnClickListener {
            finish()
        }

        apiUrl = getUrlForFeature(intent.getIntExtra("feature_code", 0))

        setUpRecyclerView()
    }



}
