/*
 * First step of account deletion: the user picks permanent or temporary deletion on one of two
 * cards, and Next opens the confirmation screen with the matching code in the TYPE_CODE extra.
 * While this screen is resumed, the companion holds a static reference to it so the confirmation
 * screen can finish it after the account is deleted.
 */
package com.daltetec.sestyc.Activities.Settings.DeleteAccount

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.binding.AccountDeletionTypeBinding
import app.util.StatusBarHelper
import com.daltetec.sestyc.R

class DeleteAccountTypeSelectionActivity : AppCompatActivity() {

    private lateinit var binding: AccountDeletionTypeBinding

    /**
     * 0 until a card is tapped; 102 for permanent, 101 for temporary.
     */
    private var deleteType = 0

    private fun init() {
        binding.actionBarBack.setOnClickListener {
            onBackPressed()
        }

        // Each card handler checks its own radio, unchecks the other and swaps the highlight
        // stroke by hand, which keeps the two choices mutually exclusive; it also gives the Next
        // button its enabled colours.
        binding.permanentAccountDeleteButton.setOnClickListener {
            deleteType = 102
            binding.permanentDeleteRadio.isChecked = true
            binding.permanentAccountDeleteButton.strokeColor = ContextCompat.getColor(this, R.color.primary_blue)
            binding.temporaryAccountDeleteButton.strokeColor = Color.parseColor("#F2F2F2")
            binding.temporaryDeleteRadio.isChecked = false
            binding.nextButton.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue))
            binding.nextButtonText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        }

        binding.temporaryAccountDeleteButton.setOnClickListener {
            deleteType = 101
            binding.temporaryDeleteRadio.isChecked = true
            binding.temporaryAccountDeleteButton.strokeColor = ContextCompat.getColor(this, R.color.primary_blue)
            binding.permanentAccountDeleteButton.strokeColor = Color.parseColor("#F2F2F2")
            binding.permanentDeleteRadio.isChecked = false
            binding.nextButton.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue))
            binding.nextButtonText.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        }

        binding.nextButton.setOnClickListener {
            // Nothing happens until one radio is checked, so 0 is never sent from here.
            if (binding.permanentDeleteRadio.isChecked || binding.temporaryDeleteRadio.isChecked) {
                startActivity(Intent(this@DeleteAccountTypeSelectionActivity, DeleteAccountConfirmationActivity::class.java).putExtra("TYPE_CODE", deleteType))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = AccountDeletionTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        init()
    }

    /**
     * Set on resume and cleared on destroy, so getCurrentActivity() returns null once this screen
     * has been destroyed.
     */
    override fun onResume() {
        super.onResume()
        currentActivity = this
    }

    override fun onDestroy() {
        super.onDestroy()
        currentActivity = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var currentActivity: Activity? = null

        fun getCurrentActivity(): Activity? {
            return currentActivity
        }
    }
}
