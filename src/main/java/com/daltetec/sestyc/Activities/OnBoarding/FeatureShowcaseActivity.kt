/*
 * Walks a first-time user through five highlighted features one at a time. It does this by
 * toggling the visibility of each step's highlight container, showcase dialog and, where one
 * exists, bubble. onCreate shows the search step and binds each step button to the helper that
 * moves the tour forward by one step. The finish button closes the tour without a transition.
 */
package com.daltetec.sestyc.Activities.OnBoarding

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.FeatureShowcaseBinding

/**
 * Five-step onboarding tour: search, upload, chat, menu, jalrerix. Each step hides exactly the views
 * the previous step showed, then shows its own.
 */
class FeatureShowcaseActivity : AppCompatActivity() {
    /**
     * Set in onCreate; the step helpers receive it as a parameter that shadows this field.
     */
    private lateinit var binding: FeatureShowcaseBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeatureShowcaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //  ================================================= Initial Showcase Setup =================================================

        binding.searchHighlightContainer.visibility = View.VISIBLE
        // Search is the first step; its views are made visible here so the tour opens on it
        // without a tap.
        binding.searchShowcaseDialog.visibility = View.VISIBLE
        binding.searchBubbleDialog.visibility = View.VISIBLE




        //  ================================================= Listener Setup =================================================

        binding.goToStepTwo.setOnClickListener { showStep2(binding, it) }
        binding.goToStepThree.setOnClickListener { showStep3(binding, it) }
        binding.goToStepFour.setOnClickListener { showStep4(binding, it) }
        binding.goToStepFive.setOnClickListener { showStep5(binding, it)}
        binding.finishShowcaseButton.setOnClickListener { onSkipClick(this, it) }
    }

    /**
     * The upload step has no bubble view, so only its highlight container and dialog are shown
     * here, and showStep3 hides just those two.
     */
    private fun showStep2(binding: FeatureShowcaseBinding, v: View) {
        binding.searchHighlightContainer.visibility = View.GONE
        binding.searchShowcaseDialog.visibility = View.GONE
        binding.searchBubbleDialog.visibility = View.GONE
        binding.uploadHighlightContainer.visibility = View.VISIBLE
        binding.uploadShowcaseDialog.visibility = View.VISIBLE
    }

    private fun showStep3(binding: FeatureShowcaseBinding, v: View) {
        binding.uploadHighlightContainer.visibility = View.GONE
        binding.uploadShowcaseDialog.visibility = View.GONE
        binding.chatHighlightContainer.visibility = View.VISIBLE
        binding.chatShowcaseDialog.visibility = View.VISIBLE
        binding.chatBubbleDialog.visibility = View.VISIBLE
    }


    private fun showStep4(binding: FeatureShowcaseBinding, v: View) {
        binding.chatHighlightContainer.visibility = View.GONE
        binding.chatShowcaseDialog.visibility = View.GONE
        binding.chatBubbleDialog.visibility = View.GONE
        binding.menuHighlightContainer.visibility = View.VISIBLE
        binding.menuShowcaseDialog.visibility = View.VISIBLE
        binding.menuBubbleDialog.visibility = View.VISIBLE
    }


    private fun showStep5(binding: FeatureShowcaseBinding, v: View) {
        binding.menuHighlightContainer.visibility = View.GONE
        binding.menuShowcaseDialog.visibility = View.GONE
        binding.menuBubbleDialog.visibility = View.GONE
        // The last step shows the jalrerix views; no shown code hides them, since leaving goes
        // through the finish button.
        binding.jalrerixHighlightContainer.visibility = View.VISIBLE
        binding.jalrerixShowcaseDialog.visibility = View.VISIBLE
        binding.jalrerixBubbleDialog.visibility = View.VISIBLE
    }




    /**
     * Passing 0 for both animations to overridePendingTransition right after finish makes the tour
     * vanish with no exit animation and reveals the screen underneath at once.
     */
    private fun onSkipClick(activity: FeatureShowcaseActivity, v: View) {
        activity.finish()
        activity.overridePendingTransition(0,0)
    }
}
