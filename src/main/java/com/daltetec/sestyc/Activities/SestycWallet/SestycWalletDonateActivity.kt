/*
 * Shows a donation screen inflated from its view binding, themed through StatusBarHelper before
 * super.onCreate. The back button calls onBackPressed.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivitySestycWalletDonateBinding
import app.util.StatusBarHelper

class SestycWalletDonateActivity: AppCompatActivity() {
    private lateinit var binds: ActivitySestycWalletDonateBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        binds = ActivitySestycWalletDonateBinding.inflate(layoutInflater)
        setContentView(binds.rootView)

        binds.backNav.setOnClickListener {
            onBackPressed()
        }
    }
}
