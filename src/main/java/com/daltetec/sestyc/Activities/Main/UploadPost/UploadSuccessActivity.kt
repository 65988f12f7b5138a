/*
 * Shows an upload-success animation with two choices: open the new post or go back. The post id
 * arrives in the POST_ID extra set by createIntent and is kept in postId for the button handler;
 * it may be null. Leaving through back or the back-to-home button sets RESULT_OK, which
 * UploadLoadingActivity uses as its cue to finish too. Opening the post leaves this screen on the
 * stack.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.UploadSuccessBinding
import app.util.StatusBarHelper
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity

class UploadSuccessActivity : AppCompatActivity() {

    private lateinit var binding : UploadSuccessBinding

    private var postId : String? = null

    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }


    companion object Launcher {
        fun createIntent(
            context: Context?,
            postId: String?
        ) : Intent {
            return Intent(context, UploadSuccessActivity::class.java).apply {
                putExtra("POST_ID", postId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.applyTheme(this)

        binding = UploadSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.successAnimation.playAnimation()

        postId = intent.getStringExtra("POST_ID")

        binding.seePostButton.setOnClickListener {
            startActivity(PostDetailActivity.createIntentForPostId(this, postId))
        }

        binding.backToHomeButton.setOnClickListener { onBackPressed() }
    }
}
