/*
 * Runs a two-step lucky-spin prize flow inside a non-cancelable dialog. On creation it posts a
 * confirm request, and PrizeConfirmListener turns the JSON reply into either a small-prize view or
 * a jackpot view with a share button. Sharing hands the share data and this dialog to the outer
 * DailySpinListener. requestPrizeClaim then posts a claim request, and PrizeClaimListener either
 * reports the claimed message and closes or shows a toast and stays open. A confirm or claim reply
 * that fails to parse or fails to arrive does not crash the flow: the confirm step closes the
 * dialog, and the claim step shows a toast.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.binding.DailySpinClaimDialogBinding
import app.spin.DailySpinDialog
import app.util.JsonRequestBuilder
import com.android.volley.VolleyError
import com.daltetec.sestyc.R
import org.json.JSONException
import org.json.JSONObject

class LuckySpinDialog(context: Context, listener: DailySpinDialog.DailySpinListener): Dialog(context) {
    
    private lateinit var binding: DailySpinClaimDialogBinding
    
    /**
     * Public so the nested listener classes can reach the outer callbacks through their dialog
     * reference.
     */
    val listener: DailySpinDialog.DailySpinListener = listener
    
    /**
     * Called from onCreate, so the loader shows and the prize content stays hidden until the
     * confirm reply arrives.
     */
    private fun requestPrizeConfirmation() {
        binding.dialogLoadIndicator.visibility = View.VISIBLE
        binding.spinPrizeContentContainer.visibility = View.GONE
        
        JsonRequestBuilder.create(context)
            .setUrl("https://api.example/apis/android/lucky_spin/confirm_prize.php")
            .setListener(PrizeConfirmListener(binding, this))
            .send()
        
        // This handler is set before any reply arrives, and showPrize sets it again for small
        // prizes; both handlers only dismiss.
        binding.closePrizeDialogButton.setOnClickListener { onOkClicked() }
    }
    
    /**
     * A nested class, not an inner one, so it gets the binding and dialog passed in explicitly.
     */
    class PrizeConfirmListener(
        private val binding: DailySpinClaimDialogBinding,
        private val dialog: LuckySpinDialog
    ) : JsonRequestBuilder.ResponseListener {
        override fun onSuccess(context: Context, result: String) {
            binding.dialogLoadIndicator.visibility = View.GONE
            binding.spinPrizeContentContainer.visibility = View.VISIBLE
            
            try {
                val json = JSONObject(result)
                // Any can_claim value other than 1 closes the dialog without showing a prize.
                if (json.getInt("can_claim") == 1) {
                    // The value of R.string.lang is used as the JSON key that picks the language
                    // entry. All three share fields are read even for a non-jackpot prize, so a
                    // reply without them throws JSONException, and the catch below closes the
                    // dialog.
                    val shareUrl: String = json
                        .getJSONObject("share")
                        .getJSONObject("url")
                        .getString(dialog.context.getString(R.string.lang))
                    val shareQuote: String = json
                        .getJSONObject("share")
                        .getJSONObject("quote")
                        .getString(dialog.context.getString(R.string.lang))
                    val shareHashtag: String = json
                        .getJSONObject("share")
                        .getJSONObject("hashtag")
                        .getString(dialog.context.getString(R.string.lang))
                    val prizeTotal: Int = json
                        .getJSONObject("prize")
                        .getInt("prize")
                    // Only is_jackpot == 1 passes the share data on; otherwise nulls select the
                    // small-prize layout.
                    if (json.getJSONObject("prize").getInt("is_jackpot") == 1) {
                        showPrizeResult(dialog, shareUrl, shareQuote, shareHashtag, prizeTotal)
                    } else {
                        showPrizeResult(dialog, null, null, null, prizeTotal)
                    }
                } else {
                    try {
                        dialog.dismiss()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                try {
                    dialog.dismiss()
                } catch (ed: IllegalStateException) {
                    ed.printStackTrace()
                }
            }
        }
    
        /**
         * A failed confirm request closes the dialog without any message.
         */
        override fun onError(context: Context, error: VolleyError) {
            try {
                dialog.dismiss()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * If any share value is null, the small-prize layout is used, with the bottom close button and
     * the small-prize text. Otherwise the top close button and the share button are shown, and the
     * share button carries the three strings.
     */
    private fun showPrize(shareUrl: String?, shareQuote: String?, shareHashtag: String?, prizeTotal: Int) {
        binding.prizeTotal.setText(buildPrizeText(prizeTotal), TextView.BufferType.SPANNABLE)
        
        if (shareUrl == null || shareQuote == null || shareHashtag == null) {
            binding.closeDialogButton.visibility = View.GONE
            
            binding.prizeDescription.text = context.getString(R.string.lucky_spin_small_prize_message)
            binding.shareToFacebookButton.visibility = View.GONE
            binding.closePrizeDialogButton.visibility = View.VISIBLE
            binding.closePrizeDialogButton.setOnClickListener { onSmallPrizeOkClicked() }
        } else {
            binding.closeDialogButton.visibility = View.VISIBLE
            binding.closeDialogButton.setOnClickListener { onJackpotOkClicked() }
    
            binding.prizeDescription.text = context.getString(R.string.lucky_spin_big_prize_message)
            binding.closePrizeDialogButton.visibility = View.GONE
            binding.shareToFacebookButton.visibility = View.VISIBLE
            binding.shareToFacebookButton.setOnClickListener { onShareClicked(shareUrl, shareQuote, shareHashtag) }
        }
    }
    
    /**
     * Public and not called inside this class, so something outside, such as the DailySpinListener
     * that received this dialog in onClaim, must start the claim.
     */
    fun requestPrizeClaim() {
        binding.shareLoadIndicator.visibility = View.VISIBLE
        
         JsonRequestBuilder.create(context)
             .setUrl("https://api.example/apis/android/lucky_spin/claim_prize.php")
             .setListener(PrizeClaimListener(binding, this))
             .send()
    }
    
    /**
     * Builds the greeting, the amount with a fixed ",00" suffix, and the prize text, then colors
     * only the amount. For example, with a 5-character greeting and prizeTotal 50, the span runs
     * from 6 to 12 and covers "50,00 ", including its trailing space.
     */
    private fun buildPrizeText(prizeTotal: Int): SpannableString {
        val prizeText = SpannableString(
            "${context.getString(R.string.lucky_spin_greet)} $prizeTotal,00 " +
                context.getString(R.string.lucky_spin_prize)
        )
        
        // Highlight only the prize amount
        prizeText.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.primary_blue)),
            (context.getString(R.string.lucky_spin_greet) + " ").length,
            (context.getString(R.string.lucky_spin_greet) + " $prizeTotal,00 ").length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        return prizeText
    }
    
    class PrizeClaimListener(
        private val binding: DailySpinClaimDialogBinding,
        private val dialog: LuckySpinDialog
    ) : JsonRequestBuilder.ResponseListener {
        /**
         * Hides only the share loader; the prize view stays visible, so after a toast the user can
         * tap share again.
         */
        override fun onSuccess(context: Context, result: String) {
            binding.shareLoadIndicator.visibility = View.GONE
            
            try {
                val json = JSONObject(result)
                // result == 1 counts as claimed: the localized claimed_message is passed to the
                // listener's onFailed, and the dialog closes. Any other value only shows the
                // unstable-connection toast.
                if (json.getInt("result") == 1) {
                    val claimResultMessage: String = json.getJSONObject("claimed_message")
                        .getString(dialog.context.getString(R.string.lang))
                    dialog.listener.onFailed(claimResultMessage)
                    try {
                        dialog.dismiss()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(
                        dialog.context,
                        dialog.context.getString(R.string.unstable_connection),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(
                    dialog.context,
                    dialog.context.getString(R.string.unstable_connection),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    
        /**
         * A failed claim request leaves the dialog open, with the same toast as an unexpected
         * reply.
         */
        override fun onError(context: Context, error: VolleyError) {
            binding.shareLoadIndicator.visibility = View.GONE
            Toast.makeText(
                dialog.context,
                dialog.context.getString(R.string.unstable_connection),
                Toast.LENGTH_LONG
            ).show()
        }
    }
    
    companion object {
        /**
         * Forwards to the dialog's private showPrize with the given share values and amount.
         */
        fun showPrizeResult(
            dialog: LuckySpinDialog,
            shareUrl: String?,
            shareQuote: String?,
            shareHashtag: String?,
            prizeTotal: Int
        ) {
            dialog.showPrize(shareUrl, shareQuote, shareHashtag, prizeTotal)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DailySpinClaimDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        setCancelable(false)
        // A transparent window background leaves only the layout's own shapes visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        requestPrizeConfirmation()
    }
    
    private fun onOkClicked() {
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
    
    private fun onJackpotOkClicked() {
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
    
    private fun onSmallPrizeOkClicked() {
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
    
    /**
     * Passes this dialog along with the share data, so the listener gets a handle it can use to
     * call requestPrizeClaim or dismiss.
     */
    private fun onShareClicked(
        shareUrl: String,
        shareQuote: String,
        shareHashtag: String
    ) {
        listener.onClaim(shareUrl, shareQuote, shareHashtag, this)
    }
}
