/*
 * Shows the wallet's transaction history as two tabs, the second for pending entries, in a
 * ViewPager linked to a TabLayout. Activity results are passed on to every fragment the activity
 * hosts.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.binding.WalletTransactionBinding
import app.util.StatusBarHelper
import com.daltetec.sestyc.R

class SestycWalletTransactionActivity : AppCompatActivity() {

    private lateinit var binding: WalletTransactionBinding
    private lateinit var pagerAdapter: WalletPagerAdapter

    /**
     * Each attached fragment receives every result whatever its requestCode, so fragments must
     * filter on the code themselves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward the result to all fragments of this activity.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Called before super.onCreate, so whatever it applies is in place before the window and
        // content view are set up.
        StatusBarHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        binding = WalletTransactionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backNav.setOnClickListener { onBackClick() }

        pagerAdapter = WalletPagerAdapter(supportFragmentManager)
        pagerAdapter.addTitle(getString(R.string.sestyc_wallet_lo_cash))
        pagerAdapter.addTitle(getString(R.string.sestyc_wallet_lo_cash_pending))

        binding.historyView.adapter = pagerAdapter
        // Keeps pages up to two positions away alive, so switching between the two tabs does not
        // recreate either page.
        binding.historyView.offscreenPageLimit = 2
        binding.tabLayout.setupWithViewPager(binding.historyView)
    }

    private fun onBackClick() {
        finish()
    }
}
