/*
 * Shows a dialog with two buttons that call a ProfileVisitListener, plus a glare overlay that
 * loops. onCreate starts the glare animation once, and GlareAnimationListener restarts it on the
 * main thread one second after each run ends, so it repeats with pauses for as long as callbacks
 * keep arriving. The listener must be set before either button is tapped, since the field is
 * lateinit.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.binding.ProfileVisitAdsBinding
import com.daltetec.sestyc.R

class ProfileVisitDialog(context: Context) : Dialog(context) {
    
    private lateinit var binding: ProfileVisitAdsBinding
    /**
     * Lateinit: tapping a button before setProfileVisitListener is called throws instead of
     * calling back.
     */
    private lateinit var profileVisitListener: ProfileVisitListener
    
    fun setProfileVisitListener(profileVisitListener: ProfileVisitListener) {
        this.profileVisitListener = profileVisitListener
    }
    
    private fun onVisitClicked() {
        profileVisitListener.onViewProfile()
    }
    
    private fun onMessageClicked() {
        profileVisitListener.onMessageProfile()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProfileVisitAdsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        val glareEffect: Animation = AnimationUtils.loadAnimation(context, R.anim.glare_effect)
        binding.glareEffect.startAnimation(glareEffect)
        // The listener is attached right after the animation starts, which is still before its
        // first run can end, so the first run also schedules a restart.
        glareEffect.setAnimationListener(
            GlareAnimationListener(binding, glareEffect)
        )
    
        // The watch-ads button maps to onViewProfile, and the premium-offer button maps to
        // onMessageProfile; neither button dismisses the dialog.
        binding.watchAdsButton.setOnClickListener { onVisitClicked() }
    
        binding.premiumOfferButton.setOnClickListener { onMessageClicked() }
    }
    
    // Replays the glare animation one second after each run ends
    class GlareAnimationListener(
        private val binding: ProfileVisitAdsBinding,
        private val glareEffect: Animation
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }
        
        override fun onAnimationEnd(animation: Animation?) {
            // The restart is posted on the main looper because views must be touched on the UI
            // thread, and the 1000 ms delay makes the pause between runs.
            Handler(Looper.getMainLooper()).postDelayed({
                restartAnimation(binding, glareEffect)
            }, 1000)
        }
        
        override fun onAnimationRepeat(animation: Animation?) {
        }
        
        private fun restartAnimation(binding: ProfileVisitAdsBinding, glareEffect: Animation?) {
            binding.glareEffect.startAnimation(glareEffect)
        }
    }
}
