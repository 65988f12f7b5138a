/*
 * Shown after the account is deleted: it greets the user by name with the name in the accent
 * colour, and its button leaves through ActivityHelper.goHome.
 */
package com.daltetec.sestyc.Activities.Settings.DeleteAccount

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.binding.GoodbyeBinding
import app.util.ActivityHelper
import app.util.StatusBarHelper
import app.util.UserPrefs
import com.daltetec.sestyc.R

class GoodbyeActivity : AppCompatActivity() {

    private lateinit var binding: GoodbyeBinding

    private fun init() {
        // The name comes from UserPrefs, which logout() in the confirmation screen wrote back
        // after clearing preferences.
        val originalText = getString(R.string.delete_account_goodbye_message) + " " + UserPrefs(applicationContext).getUserName() + "!"
        val spannableString = SpannableString(originalText)
        // The span starts at the length of the goodbye text, so the coloured part begins with the
        // space. Its end is computed from the user name.
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary_blue)), getString(R.string.delete_account_goodbye_message).length, (getString(R.string.delete_account_goodbye_message) + " " + UserPrefs(applicationContext).getUserName()).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // BufferType.SPANNABLE keeps the span in the TextView's text.
        binding.goodbyeMessage.setText(spannableString, TextView.BufferType.SPANNABLE)

        binding.signOutButton.setOnClickListener {
            ActivityHelper.goHome(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = GoodbyeBinding.inflate(layoutInflater)
        val root = binding.root

        setContentView(root)

        init()
    }
}
