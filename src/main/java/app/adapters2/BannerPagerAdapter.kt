package app.adapters2

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.daltetec.sestyc.Activities.CallMe.CallMeActivity
import com.daltetec.sestyc.Activities.NearbyPeople.LocationActivity
import com.daltetec.sestyc.Activities.NearbyPeople.LocationOnBoardingActivity
import com.daltetec.sestyc.Activities.NearbyPeople.NpFeatureShowcaseActivity
import com.daltetec.sestyc.Activities.SelveTec.SelveTecActivity
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity
import com.daltetec.sestyc.R
import com.google.android.material.card.MaterialCardView
import navigation.ActivityNavigator

/**
 * Pager with four fixed banner pages. Each instantiateItem call inflates all four layouts but
 * attaches and returns only the one for the requested position.
 */
class BannerPagerAdapter(private val context: Context) : PagerAdapter() {

    /**
     * These fields hold the views from the most recent instantiateItem call and are overwritten on
     * every call, whatever the position.
     */
    private lateinit var woiloPremiumContainer: MaterialCardView
    private lateinit var woiloPremiumRedirectButton: MaterialCardView

    private lateinit var selveTecContainer: MaterialCardView
    private lateinit var selveTecRedirectButton: MaterialCardView

    private lateinit var callMeContainer: MaterialCardView
    private lateinit var callMeRedirectButton: MaterialCardView

    private lateinit var nearbyPeopleContainer : MaterialCardView
    private lateinit var nearbyPeopleRedirectButton : MaterialCardView

    /**
     * Routing: without agreement, open onboarding; with agreement, open the showcase while it is
     * due, otherwise the location screen.
     */
    private fun openNearbyPeople(inflater: LayoutInflater, view: View) {
        val hasPermission = LocationOnBoardingActivity.hasAgreedToNearbyPeople(inflater.context)

        if (hasPermission) {

            if (ActivityNavigator.shouldShowFeatureShowcase(inflater.context)) {
                inflater.context.startActivity(Intent(inflater.context, NpFeatureShowcaseActivity::class.java))
            } else {
                inflater.context.startActivity(Intent(inflater.context, LocationActivity::class.java))
            }

        } else {
            inflater.context.startActivity(Intent(inflater.context, LocationOnBoardingActivity::class.java))
        }
    }

    /**
     * Same routing as openNearbyPeople, used for the banner's redirect button.
     */
    private fun openNearbyPeopleRedirect(inflater: LayoutInflater, view: View) {
        val hasPermission = LocationOnBoardingActivity.hasAgreedToNearbyPeople(inflater.context)

        if (hasPermission) {

            if (ActivityNavigator.shouldShowFeatureShowcase(inflater.context)) {
                inflater.context.startActivity(Intent(inflater.context, NpFeatureShowcaseActivity::class.java))
            } else {
                inflater.context.startActivity(Intent(inflater.context, LocationActivity::class.java))
            }

        } else {
            inflater.context.startActivity(Intent(inflater.context, LocationOnBoardingActivity::class.java))
        }
    }

    private fun openPremium(inflater: LayoutInflater, view: View) {
        SestycPremiumActivity.start(inflater.context)
    }

    private fun openPremiumRedirect(inflater: LayoutInflater, view: View) {
        SestycPremiumActivity.start(inflater.context)
    }

    private fun openSelveTec(inflater: LayoutInflater, view: View) {
        inflater.context.startActivity(Intent(inflater.context, SelveTecActivity::class.java))
    }

    private fun openSelveTecRedirect(inflater: LayoutInflater, view: View) {
        inflater.context.startActivity(Intent(inflater.context, SelveTecActivity::class.java))
    }

    private fun openCallMe(inflater: LayoutInflater, view: View) {
        inflater.context.startActivity(Intent(inflater.context, CallMeActivity::class.java))
    }

    private fun openCallMeRedirect(inflater: LayoutInflater, view: View) {
        inflater.context.startActivity(Intent(inflater.context, CallMeActivity::class.java))
    }

    /**
     * obj is the page view returned by instantiateItem, so the cast holds.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Layouts are inflated with no parent, so they stay detached until addView below.
        val inflater = LayoutInflater.from(context)
        val selveTec = inflater.inflate(R.layout.banner_rewarded_task_layout, null)
        val callMe = inflater.inflate(R.layout.banner_call_me_layout, null)
        val nearbyPeople = inflater.inflate(R.layout.banner_nearby_people_layout, null)
        val woiloPremium = inflater.inflate(R.layout.banner_woilo_premium, null)

        // Every banner layout uses the same id bannerContainer, so each lookup must go through
        // that layout's own root.
        selveTecContainer = selveTec.findViewById(R.id.bannerContainer)
        selveTecRedirectButton = selveTec.findViewById(R.id.selveTecRedirectButton)

        callMeContainer = callMe.findViewById(R.id.bannerContainer)
        callMeRedirectButton = callMe.findViewById(R.id.callMeRedirectButton)

        nearbyPeopleContainer = nearbyPeople.findViewById(R.id.bannerContainer)
        nearbyPeopleRedirectButton = nearbyPeople.findViewById(R.id.nearbyPeopleRedirectButton)

        woiloPremiumContainer = woiloPremium.findViewById(R.id.bannerContainer)
        woiloPremiumRedirectButton = woiloPremium.findViewById(R.id.woiloPremiumRedirectButton)

        // Page order: premium, rewarded task, call me, nearby people
        when (position) {
            0 -> {
                // Tapping the card or its button opens the same screen.
                woiloPremiumContainer.setOnClickListener { openPremium(inflater, it) }
                woiloPremiumRedirectButton.setOnClickListener { openPremiumRedirect(inflater, it) }

                container.addView(woiloPremium)
                return woiloPremium
            }
            1 -> {
                selveTecContainer.setOnClickListener { openSelveTec(inflater, it) }
                selveTecRedirectButton.setOnClickListener { openSelveTecRedirect(inflater, it) }

                container.addView(selveTec)
                return selveTec
            }
            2 -> {
                callMeContainer.setOnClickListener { openCallMe(inflater, it) }
                callMeRedirectButton.setOnClickListener { openCallMeRedirect(inflater, it) }

                container.addView(callMe)
                return callMe
            }

            3 -> {
                nearbyPeopleContainer.setOnClickListener { openNearbyPeople(inflater, it) }
                nearbyPeopleRedirectButton.setOnClickListener { openNearbyPeopleRedirect(inflater, it) }

                container.addView(nearbyPeople)
                return nearbyPeople
            }

            else -> {
                // getCount keeps positions within 0..3, so the pager never reaches this branch.
                return super.instantiateItem(container, position)
            }
        }

    }

    /**
     * The key returned by instantiateItem is the page view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` == view
    }

    /**
     * Must equal the number of position branches in instantiateItem.
     */
    override fun getCount(): Int {
        return 4
    }

}
