/*
 * Runs a three-step tour of the nearby-people screen (friend, refresh and distance). Each step has
 * a showcase dialog, a speech bubble and a dim overlay over its button. onCreate opens the friend
 * step. Each step button then dims the current step through showButtonDim before opening the next
 * with showShowcaseStep, so only one dialog is visible at a time. The finish button opens
 * LocationActivity and ends this activity.
 */
package com.daltetec.sestyc.Activities.NearbyPeople

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.NpFeatureShowcaseBinding
import app.util.StatusBarHelper
import navigation.ActivityNavigator

class NpFeatureShowcaseActivity : AppCompatActivity() {

    /**
     * Holds the inflated layout; it is set in onCreate before any listener or helper reads it.
     */
    private lateinit var binding: NpFeatureShowcaseBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = NpFeatureShowcaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //  --------------------------------------------------------- Initial Visibility ---------------------------------------------------------

        showShowcaseStep(
            binding.friendShowcaseDialog,
            binding.friendBubbleDialog,
            binding.friendButtonDim
        )


        //  --------------------------------------------------------- Listener ---------------------------------------------------------

        binding.goToStepTwoButton.setOnClickListener {
            // Hiding the friend dialog and turning its dim overlay on keeps the button already
            // explained greyed out while the refresh step opens.
            showButtonDim(
                binding.friendShowcaseDialog,
                binding.friendBubbleDialog,
                binding.friendButtonDim
            )

            showShowcaseStep(
                binding.refreshShowcaseDialog,
                binding.refreshBubbleDialog,
                binding.refreshButtonDim
            )
        }

        binding.goToStepThreeButton.setOnClickListener {
            showButtonDim(
                binding.refreshShowcaseDialog,
                binding.refreshBubbleDialog,
                binding.refreshButtonDim
            )

            showShowcaseStep(
                binding.distanceShowcaseDialog,
                binding.distanceBubbleDialog,
                binding.distanceButtonDim
            )
        }

        // Finish starts LocationActivity, calls ActivityNavigator.setFlag with false, then
        // finishes, so the tour is not left in the back stack.
        binding.finishButton.setOnClickListener {
            val intent = Intent(this, LocationActivity::class.java)
            startActivity(intent)
            ActivityNavigator.setFlag(this, false)
            finish()
        }
    }




    //  --------------------------------------------------------- Util ---------------------------------------------------------

    private fun showShowcaseStep(showcaseDialog: ConstraintLayout, bubbleDialog: ImageView, buttonDim: View) {
        // A step is shown by making its dialog and bubble visible and removing the dim overlay
        // with GONE, so the highlighted button appears undimmed; showButtonDim sets the same three
        // views the opposite way.
        showcaseDialog.visibility = View.VISIBLE
        bubbleDialog.visibility = View.VISIBLE
        buttonDim.visibility = View.GONE
    }

    private fun showButtonDim(showcaseDialog: ConstraintLayout, bubbleDialog: ImageView, buttonDim: View) {
        showcaseDialog.visibility = View.GONE
        bubbleDialog.visibility = View.GONE
        buttonDim.visibility = View.VISIBLE
    }
}
