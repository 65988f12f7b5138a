/*
 * Shows an upload-failure animation. When the user leaves by back or the cancel button, it reports
 * RESULT_OK to the activity that started it. UploadLoadingActivity launches this screen through
 * createIntent and treats that result as its signal to finish as well, so the failure exit unwinds
 * both screens.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.UploadFailedBinding
import app.util.StatusBarHelper

class UploadFailedActivity : AppCompatActivity() {

    private lateinit var binding : UploadFailedBinding

    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    companion object Launcher {
        fun createIntent(
            context: Context
        ): Intent {
            return Intent(context, UploadFailedActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.applyTheme(this)

        binding = UploadFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.failedAnimation.playAnimation()

        binding.cancelButton.setOnClickListener { onBackPressed() }
    }
}
