/*
 * Shows a full-screen bottom sheet that cannot be cancelled by back press or outside touch, asks
 * whether to delete one post, and sends the delete request. The caller sets a
 * ConfirmDialogListener before any button is pressed. Cancel hands control back through onCancel.
 * Delete shows a spinner, posts post_id and calls onConfirm only when the reply is exactly
 * "success".
 */
package app.confirm

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.binding.BsDeletePostBinding
import app.util.CustomToast2
import app.util.JsonRequestBuilder
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class DeletePostDialog(context: Context, private val postId: String) : BottomSheetDialog(context) {

    private lateinit var binding: BsDeletePostBinding
    /**
     * Must be set through setOnDialogButtonPressedListener before either button is pressed,
     * because reading an unset lateinit throws.
     */
    private lateinit var onDialogButtonPressed: ConfirmDialogListener

    private fun setupClickListeners() {
        // Cancel does not dismiss the sheet here; it only notifies the listener.
        binding.cancelButton.setOnClickListener {
            onDialogButtonPressed.onCancel()
        }

        binding.deleteButton.setOnClickListener {
            // The spinner replaces the label while the request runs; onSuccess swaps them back.
            binding.loadingProgress.visibility = View.VISIBLE
            binding.deleteText.visibility = View.GONE
            deletePost()
        }
    }
    private fun deletePost() {
        JsonRequestBuilder.create(context)
            .setUrl("https://social.example/app/apis/global/moment/delete_moment_script.php")
            .addParam("post_id", postId)
            .setListener(object : JsonRequestBuilder.ResponseListener{
                override fun onSuccess(context: Context, response: String) {
                    binding.loadingProgress.visibility =View.GONE
                    binding.deleteText.visibility = View.VISIBLE
                    // Only an exact body of "success" counts. Any other text, including an empty
                    // body, shows the failure toast and skips onConfirm.
                    if(response == "success"){
                        CustomToast2.makeToast(context, context.getString(R.string.delete_post_success), Toast.LENGTH_LONG).show()
                        onDialogButtonPressed.onConfirm()
                    }else{
                        CustomToast2.makeToast(context, context.getString(R.string.delete_post_failed), Toast.LENGTH_LONG).show()
                    }
                    // Dismisses after both outcomes, so a failed delete also closes the sheet.
                    dismiss()
                }

                override fun onError(context: Context, error: VolleyError) {
                    CustomToast2.makeToast(context, context.getString(R.string.delete_post_failed), Toast.LENGTH_LONG).show()
                    dismiss()
                }
            }).send()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BsDeletePostBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Back presses and outside touches no longer close the sheet.
        setCancelable(false)

        // Listeners are attached only after inflation, since each one reads binding.
        setupClickListeners()
    }

    fun setOnDialogButtonPressedListener(onDialogButtonPressed: ConfirmDialogListener) {
        this.onDialogButtonPressed = onDialogButtonPressed
    }
}
