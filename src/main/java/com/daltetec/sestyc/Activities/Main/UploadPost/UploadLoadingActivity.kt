/*
 * Runs a post upload behind a loading screen, choosing the request from the TYPE extra. Type 1
 * sends an image post with its picture, description, link, tags and two flags; type 2 sends a text
 * post with description and font; any other value goes straight to the failure screen. Callers
 * build the intent with createImageIntent or createTextIntent. A successful server result opens
 * UploadSuccessActivity and a network error opens UploadFailedActivity, both through
 * resultLauncher. When either returns RESULT_OK, this activity passes RESULT_OK on and finishes,
 * so the chain unwinds to the original caller.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager
import app.ads.BannerAds
import app.binding.UploadLoadingBinding
import app.push.AnalyticsEvents
import app.util.Base64Utils
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import app.util.StatusBarHelper
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject

class UploadLoadingActivity : AppCompatActivity() {
    private lateinit var binding : UploadLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.applyTheme(this)

        enableEdgeToEdge()

        binding = UploadLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Engaged users get a banner, and the upload starts only after a 3000 ms delay; everyone
        // else uploads at once.
        if (AdManager.isEngagedUser(this)) {
            // Load banner ad for engaged users
            BannerAds.loadBannerIfEngaged(this, binding.bannerAdContainer)

            // Handler() with no argument binds to the current thread's looper, the main one inside
            // onCreate, so init and the request setup run on the main thread.
            Handler().postDelayed({
                init()
            }, 3000)
        } else {
            init()
        }
    }

    /**
     * Registered as a property initializer, before the activity is created, as the Activity Result
     * API requires. Only RESULT_OK is forwarded; any other result leaves this loading screen open.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        if (result != null && result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
    
    private fun init() {

        val intent = intent

        // A missing TYPE extra reads as 0 and falls to the else branch.
        when (intent.getIntExtra("TYPE", 0)) {
            1 -> {
                JsonRequestBuilder.create(applicationContext).apply {
                    setUrl("https://backend.example/apis/android/moments/v3/insert_moment_script.php")

                    // Extras absent from the intent are read as null and passed to addParam as
                    // null.
                    addParam("post_picture", intent.getStringExtra("POST_PICTURE"))
                    // The image path encodes the description with encodeBase64Unchecked, while the
                    // text path uses encodeBase64; how they differ is defined in Base64Utils.
                    addParam("post_description", Base64Utils.encodeBase64Unchecked(intent.getStringExtra("DESCRIPTION")))
                    addParam("link", intent.getStringExtra("LINK"))
                    addParam("tagged_people", intent.getStringExtra("TAGGED_PEOPLE"))
                    addParam("comment_disabled", intent.getStringExtra("COMMENT_DISABLED"))
                    addParam("allow_repost", intent.getStringExtra("ALLOW_REPOST"))

                    setResponseListener(object : JsonRequestBuilder.ResponseListener {
                        override fun onSuccess(context: Context, response: String) {
                            try {
                                // A body that is not JSON or lacks result or post_id raises
                                // JSONException and is caught below; only that and
                                // IllegalStateException are handled in this branch.
                                val jsonObject = JSONObject(response)

                                // Only result == 1 counts as success; post_id from the response is
                                // forwarded so the success screen can open the new post.
                                if (jsonObject.getInt("result") == 1) {
                                    AnalyticsEvents.logContentUploaded(applicationContext, "UPLOADED_POST_IMAGE")
                                    resultLauncher.launch(
                                        UploadSuccessActivity.createIntent(
                                            applicationContext,
                                            jsonObject.getString("post_id")
                                        )
                                    )
                                } else {
                                    // A non-success result only shows a toast and stays on this
                                    // screen; it does not open the failure screen.
                                    Toast.makeText(applicationContext, getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e : JSONException) {
                                e.printStackTrace()

                                Toast.makeText(applicationContext, getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show()
                            } catch (e : IllegalStateException) {
                                e.printStackTrace()

                                Toast.makeText(applicationContext, getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun onError(context: Context, error: VolleyError) {
                            // Any network-level failure opens the failure screen, whose RESULT_OK
                            // on exit makes resultLauncher finish this activity too.
                            error.printStackTrace()
                            resultLauncher.launch(
                                UploadFailedActivity.createIntent(
                                    applicationContext
                                )
                            )
                        }

                    })
                }.send()
            }
            2 -> {
                JsonRequestBuilder.create(applicationContext).apply {
                    setUrl("https://backend.example/apis/android/moments/v2/insert_moment_text_script.php")
                    addParam("post_description", Base64Utils.encodeBase64(intent.getStringExtra("DESCRIPTION")))
                    addParam("font_family", intent.getStringExtra("FONT_FAMILY"))

                    setResponseListener(object : JsonRequestBuilder.ResponseListener {
                        override fun onSuccess(context: Context, response: String) {
                            try {
                                val jsonObject = JSONObject(response)

                                if (jsonObject.getInt("result") == 1) {
                                    AnalyticsEvents.logContentUploaded(applicationContext, "UPLOADED_POST_TEXT")
                                    resultLauncher.launch(
                                        UploadSuccessActivity.createIntent(
                                            applicationContext,
                                            jsonObject.getString("post_id")
                                        )
                                    )
                                } else {
                                    // The text branch shows failed_to_upload_text instead of the
                                    // connection message, and its catch below handles every
                                    // Exception, not just JSON errors.
                                    CustomToast2.makeToast(applicationContext, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show()
                                }
                            } catch (e : Exception) {
                                CustomToast2.makeToast(applicationContext, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show()
                                e.printStackTrace()
                            }
                        }

                        override fun onError(context: Context, error: VolleyError) {
                            error.printStackTrace()
                            resultLauncher.launch(
                                UploadFailedActivity.createIntent(
                                    applicationContext
                                )
                            )
                        }
                    })

                }.send()
            }
            else -> {
                // An unknown TYPE never contacts the server and goes straight to the failure flow.
                resultLauncher.launch(
                    UploadFailedActivity.createIntent(
                        applicationContext
                    )
                )
            }
        }

    }

    companion object Launcher {
        /**
         * type is stored as given; init sends the text request only when it is 2.
         */
        fun createTextIntent(context: Context, description: String, fontFamily : String, type: Int) : Intent {
            return Intent(context, UploadLoadingActivity::class.java).apply {
                putExtra("DESCRIPTION", description)
                putExtra("FONT_FAMILY", fontFamily)
                putExtra("TYPE", type)
            }
        }

        /**
         * The flags arrive as strings and are sent unchanged as request parameters; init sends the
         * image request only when type is 1.
         */
        fun createImageIntent(
            context: Context,
            postPicture: String,
            description: String,
            link: String,
            taggedPeople: String,
            commentDisabled: String,
            allowRepost: String,
            type: Int
        ): Intent {
            return Intent(context, UploadLoadingActivity::class.java).apply {
                putExtra("POST_PICTURE", postPicture)
                putExtra("DESCRIPTION", description)
                putExtra("LINK", link)
                putExtra("TAGGED_PEOPLE", taggedPeople)
                putExtra("COMMENT_DISABLED", commentDisabled)
                putExtra("ALLOW_REPOST", allowRepost)
                putExtra("TYPE", type)
            }
        }
    }
}
