/*
 * Lets the user pick one of four report reasons in a full-screen bottom sheet that cannot be
 * cancelled by back press or outside touch, then sends the choice in a one-off Volley POST. The
 * four row listeners keep the selectors mutually exclusive and recolor the report button. The
 * report button submits only once a selector is checked. submitReport swaps the button label for a
 * progress bar and builds a fresh request queue. Both response paths stop that queue, restore the
 * label, show a toast and dismiss the sheet.
 */
package app.confirm

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.binding.BsReportPostBinding
import app.util.CustomToast
import app.util.UserPrefs
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.daltetec.sestyc.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

/**
 * Bottom sheet for reporting a post. It offers four reasons and posts the post id and the chosen
 * reason together with the stored user credentials.
 */
class ReportPostDialog(context: Context, val postId : String) : BottomSheetDialog(context) {

    /**
     * Assigned in onCreate; every click listener reads it, so listeners are attached only after
     * inflation.
     */
    private lateinit var binding : BsReportPostBinding

    private fun setupClickListeners(){
        binding.closeButton.setOnClickListener {
            dismiss()
        }

        // Each row checks its own selector and clears the other three, so at most one reason is
        // selected. The report button is then recolored to show that a reason is chosen.
        binding.report1.setOnClickListener{
            binding.report1Selector.isChecked = true
            binding.report2Selector.isChecked = false
            binding.report3Selector.isChecked = false
            binding.report4Selector.isChecked = false
            binding.reportButton.setCardBackgroundColor(ContextCompat.getColor(context,R.color.primary_blue))
        }

        binding.report2.setOnClickListener{
            binding.report1Selector.isChecked = false
            binding.report2Selector.isChecked = true
            binding.report3Selector.isChecked = false
            binding.report4Selector.isChecked = false
            binding.reportButton.setCardBackgroundColor(ContextCompat.getColor(context,R.color.primary_blue))
        }

        binding.report3.setOnClickListener{
            binding.report1Selector.isChecked = false
            binding.report2Selector.isChecked = false
            binding.report3Selector.isChecked = true
            binding.report4Selector.isChecked = false
            binding.reportButton.setCardBackgroundColor(ContextCompat.getColor(context,R.color.primary_blue))
        }

        binding.report4.setOnClickListener{
            binding.report1Selector.isChecked = false
            binding.report2Selector.isChecked = false
            binding.report3Selector.isChecked = false
            binding.report4Selector.isChecked = true
            binding.reportButton.setCardBackgroundColor(ContextCompat.getColor(context,R.color.primary_blue))
        }

        binding.reportButton.setOnClickListener{
            // With no checked selector the tap does nothing. This also guarantees that first {
            // it.isChecked } in submitReport finds a match instead of throwing.
            if(binding.report1Selector.isChecked || binding.report2Selector.isChecked || binding.report3Selector.isChecked || binding.report4Selector.isChecked){
                submitReport()
            }
        }
    }

    private fun submitReport() {
        // The visible progress bar works as an in-flight flag: further taps are ignored until a
        // listener hides the bar again.
        if(binding.progressBar.visibility != View.VISIBLE){
            binding.progressBar.visibility = View.VISIBLE
            binding.reportButtonText.visibility = View.GONE

            // The reason sent is the label of the checked row, as the user report sends its label.
            val reason = listOf(binding.report1Selector, binding.report2Selector, binding.report3Selector, binding.report4Selector)
                .first { it.isChecked }.text.toString()

            // Each submission gets its own queue. Volley.newRequestQueue starts its worker
            // threads, and both listeners stop the queue once this single request finishes.
            val requestQueue : RequestQueue = Volley.newRequestQueue(context)
            val reportUrl = "https://social.example/app/report_post_script.php"

            val listener = Response.Listener<String> { response ->
                    requestQueue.stop()
                    binding.progressBar.visibility = View.GONE
                    binding.reportButtonText.visibility = View.VISIBLE
                    // The response body is not inspected, so any successful HTTP reply shows the
                    // report-sent toast.
                    CustomToast.make(context)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_success))
                        .withDuration(Toast.LENGTH_LONG)
                        .setMessage(context.getString(R.string.report_sent))
                        .show()
                    dismiss()
                }

            val errorListener = Response.ErrorListener {
                    requestQueue.stop()
                    binding.progressBar.visibility = View.GONE
                    binding.reportButtonText.visibility = View.VISIBLE
                    // Any Volley error, including the timeout, shows the unstable-connection
                    // message and closes the sheet.
                    CustomToast.make(context)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(context, R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_LONG)
                        .setMessage(context.getString(R.string.unstable_connection))
                        .show()
                    dismiss()
            }

            val stringRequest = object : StringRequest(
                Request.Method.POST, reportUrl, listener, errorListener
            ){
                // UserPrefs is read when the request builds its body, so the current login is sent.
                // key_owner carries the same user id as user_id.
                override fun getParams(): Map<String, String> {
                    return hashMapOf(
                        "post_id" to postId,
                        "report_reason" to reason,
                        "user_id" to UserPrefs(context).getUserId(),
                        "session_key" to UserPrefs(context).getLoginKey(),
                        "key_owner" to UserPrefs(context).getUserId()
                    )
                }
            }

            // One-day timeout, no retries
            val timeout = 86400000
            // 86400000 ms is 24 × 60 × 60 × 1000. With 0 retries, the backoff multiplier of 1
            // never comes into play.
            stringRequest.retryPolicy = DefaultRetryPolicy(timeout, 0, 1f)
            // Adding the request to the started queue sends it. Volley delivers the listeners on
            // the main thread, so they can update the views directly.
            requestQueue.add(stringRequest)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BsReportPostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Back presses and outside touches do not close the sheet; only the close button or a
        // response handler dismisses it.
        setCancelable(false)

        setupClickListeners()
    }
}
