/*
 * Shows a non-cancelable welcome dialog that greets the user by the display name stored in
 * UserPrefs and routes its two action buttons to a FirstTimeOpenListener. The listener has to be
 * set through setFirstTimeOpenListener before either action button is tapped. The close button
 * only dismisses and never calls the listener.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.binding.DialogWelcomeFirstBinding
import app.util.UserPrefs
import com.daltetec.sestyc.R

class FirstTimeOpenDialog(context: Context) : Dialog(context) {
    
    private lateinit var binding: DialogWelcomeFirstBinding
    private lateinit var userData: UserPrefs
    /**
     * Lateinit: if no listener has been set, tapping skip or explore throws instead of calling
     * back.
     */
    private lateinit var firstTimeOpenListener: FirstTimeOpenListener
    
    fun setFirstTimeOpenListener(firstTimeOpenListener: FirstTimeOpenListener) {
        this.firstTimeOpenListener = firstTimeOpenListener
    }
    
    /**
     * The skip button triggers onSkip, and the explore button triggers onStart; neither path
     * dismisses the dialog, so closing is up to the listener.
     */
    private fun onPrimaryClicked() {
        firstTimeOpenListener.onSkip()
    }
    
    private fun onSecondaryClicked() {
        firstTimeOpenListener.onStart()
    }
    
    private fun onCloseClicked() {
        dismiss()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogWelcomeFirstBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        userData = UserPrefs(context)
        
        // With cancel off, back presses and outside touches do nothing, so the buttons are the
        // only way out.
        setCancelable(false)
    
        // The trailing comma and space sit in the title view because the name is set in a separate
        // view just after it.
        binding.firstTimeTitleText.text = context.getString(R.string.welcome_to_sestyc) + ", "
        binding.usernameWelcome.text = userData.displayName
    
        binding.skipFirstIntroButton.setOnClickListener { onPrimaryClicked() }
        
        binding.firstIntroExploreButton.setOnClickListener { onSecondaryClicked() }
        
        binding.closeDialogMedia.setOnClickListener { onCloseClicked() }
    }
}
