/*
 * Shows a non-cancelable welcome-back dialog with a transparent background and a title in which
 * only the stored display name is colored. Its close button is the only way out: it dismisses the
 * dialog and then notifies a WelcomeBackCloseListener. That listener must be set before the button
 * is tapped.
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
import android.widget.TextView
import app.binding.WelcomeBackBinding
import app.util.UserPrefs
import com.daltetec.sestyc.R

class WelcomeBackDialog(context: Context) : Dialog(context) {
    
    private lateinit var binding: WelcomeBackBinding
    /**
     * Lateinit: without setCloseListener, tapping close dismisses the dialog and then throws.
     */
    private lateinit var closeListener: WelcomeBackCloseListener
    
    private fun onCloseClicked() {
        // Dismissing first means the dialog is already gone by the time the listener reacts.
        dismiss()
        closeListener.onCloseRequested()
    }
    
    /**
     * The span starts just after the title and its space, and it ends after the name. For example,
     * with a 12-character title and a 4-character name, it covers positions 13 to 17, so the
     * closing "!" stays uncolored.
     */
    private fun buildTitleText(): SpannableString {
        val welcomeText = SpannableString(
            "${context.getString(R.string.welcome_back_title)} " +
                "${UserPrefs(context).displayName}!"
        )
        
        // Highlight only the user's name
        welcomeText.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.primary_blue)),
            (context.getString(R.string.welcome_back_title) + " ").length,
            (context.getString(R.string.welcome_back_title) + " " +
                UserPrefs(context).displayName).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        
        return welcomeText
    }
    
    fun setCloseListener(closeListener: WelcomeBackCloseListener) { this.closeListener = closeListener }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WelcomeBackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // With cancel off, back presses and outside touches do nothing, so closing always goes
        // through onCloseClicked and the listener.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        binding.welcomeBackText.setText(buildTitleText(), TextView.BufferType.SPANNABLE)
    
        binding.closeButton.setOnClickListener { onCloseClicked() }
    }
}
