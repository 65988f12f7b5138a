package com.daltetec.sestyc.Activities.SestycPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.util.UserPrefs;

import backend.MoneyScripts;
import backend.User;

import com.android.billingclient.api.BillingClient;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, job money-8: Premium, from the drawer's Premium screen. */
@RunWith(BackendTestRunner.class)
public class PremiumJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SestycPremiumActivity openPremium() {
        SestycPremiumActivity premium = Robolectric.buildActivity(SestycPremiumActivity.class,
                new Intent(context, SestycPremiumActivity.class)).setup().get();
        BackendRule.idleUntil(() -> ((TextView) premium.findViewById(R.id.extendOrGetPremiumText)).length() > 0);
        return premium;
    }

    private SestycPremiumPurchaseActivity openPlans(SestycPremiumActivity premium) {
        Finger.tap(premium.findViewById(R.id.extendPremiumSubsButton));
        Intent plans = MoneyViews.nextStarted(premium, SestycPremiumPurchaseActivity.class);
        SestycPremiumPurchaseActivity shown = Robolectric.buildActivity(SestycPremiumPurchaseActivity.class, plans).setup().get();
        MoneyViews.waitForText(shown, "IDR 29.000/30 days");
        return shown;
    }

    /** Picks the first plan and buys it; Play answers (unpaid unless the test marked it paid). */
    private static void buyFirstPlan(SestycPremiumPurchaseActivity plans) {
        Finger.tap(plans.findViewById(R.id.monthlySubs));
        Finger.tap(plans.findViewById(R.id.purchasePremiumSubsButton));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** money-8: the plans at the catalogue's prices; a plan Play reports paid (the test marks it) makes the user
     *  Premium for its days, once; the Premium screen then shows the days left. */
    @Test
    public void getPremium() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        SestycPremiumActivity premium = openPremium();
        assertEquals(premium.getString(R.string.get_woilo_premium),
                ((TextView) premium.findViewById(R.id.extendOrGetPremiumText)).getText().toString());
        SestycPremiumPurchaseActivity plans = openPlans(premium);
        assertTrue(MoneyViews.texts(plans).containsAll(List.of("IDR 149.000/180 days", "IDR 269.000/365 days")));

        MoneyScripts.playPurchase(rule.backend, "sestyc_premium_30", "premium-token", "GPA.7");
        BillingClient.payNextPurchase("premium-token", "GPA.7");
        buyFirstPlan(plans);
        BackendRule.idleUntil(plans::isFinishing);

        SestycPremiumActivity again = openPremium();
        // The days left are on the screen.
        assertTrue(MoneyViews.onScreen(again, "30 " + premium.getString(R.string.woilo_premium_subs_remaining)));
        assertTrue(UserPrefs.isPremiumUser(context));
    }

    /** money-8, licence check: a purchase Play does not report paid (the user cancelled) gives no Premium. */
    @Test
    public void unpaidPlanGivesNoPremium() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        SestycPremiumPurchaseActivity plans = openPlans(openPremium());
        buyFirstPlan(plans);
        assertEquals(android.view.View.GONE, plans.findViewById(R.id.progressBar).getVisibility());
        assertTrue(rule.backend.purchases.where("kind", "premium").isEmpty());
        assertFalse(UserPrefs.isPremiumUser(context));
    }
}
