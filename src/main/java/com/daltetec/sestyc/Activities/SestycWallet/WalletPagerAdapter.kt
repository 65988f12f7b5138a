/*
 * Provides a ViewPager with two tabs: the wallet transaction list and the pending transaction
 * list. Titles are supplied separately through addTitle, in page order. getPageTitle indexes that
 * list directly, so two titles must be added before the pager asks for them, or it throws
 * IndexOutOfBoundsException.
 */
package com.daltetec.sestyc.Activities.SestycWallet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.wallet.transactions.PendingWalletTransactionFragment
import app.wallet.transactions.WalletTransactionFragment

class WalletPagerAdapter(fragmentManager: FragmentManager):FragmentStatePagerAdapter(fragmentManager) {
    private val titles:ArrayList<String>

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * A new fragment is created on each call. Positions outside 0..1 get an empty Fragment, which
     * never happens while getCount returns 2.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> WalletTransactionFragment()
            1 -> PendingWalletTransactionFragment()
            else -> Fragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

    fun addTitle(title:String) {
        titles.add(title)
    }

    init {
        titles = ArrayList()
    }
}
