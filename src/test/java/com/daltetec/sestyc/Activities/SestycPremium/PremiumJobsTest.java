package com.daltetec.sestyc.Activities.SestycPremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.util.UserPrefs;

import backend.MoneyScripts;
import backend.User;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import testutil.BackendRule;
import testutil.BackendTestRunner;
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

    /** Play answers the billing flow with a purchase of the product (the test's own call stands for Play). */
    private static void playReports(SestycPremiumPurchaseActivity screen, String product, String token) throws Exception {
        Field f = SestycPremiumPurchaseActivity.class.getDeclaredField("purchasesListener");
        f.setAccessible(true);
        ((PurchasesUpdatedListener) f.get(screen)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(),
                List.of(new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"" + product + "\",\"purchaseToken\":\""
                        + token + "\",\"purchaseState\":1}", "sig")));
    }

    private SestycPremiumPurchaseActivity openPlans(SestycPremiumActivity premium) {
        premium.findViewById(R.id.extendPremiumSubsButton).performClick();
        Intent plans = testutil.MoneyViews.nextStarted(premium, SestycPremiumPurchaseActivity.class);
        return Robolectric.buildActivity(SestycPremiumPurchaseActivity.class, plans).setup().get();
    }

    /** money-8: a plan paid in Play makes the user Premium; the Premium screen then shows the days left. */
    @Test
    public void getPremium() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        SestycPremiumActivity premium = openPremium();
        assertEquals(premium.getString(R.string.get_woilo_premium),
                ((TextView) premium.findViewById(R.id.extendOrGetPremiumText)).getText().toString());
        SestycPremiumPurchaseActivity plans = openPlans(premium);

        MoneyScripts.playPurchase(rule.backend, "sestyc_premium_30", "premium-token", "GPA.7");
        playReports(plans, "sestyc_premium_30", "premium-token");
        BackendRule.idleUntil(() -> !rule.backend.purchases.where("kind", "premium").isEmpty());

        SestycPremiumActivity again = openPremium();
        assertEquals("30 " + premium.getString(R.string.woilo_premium_subs_remaining),
                ((TextView) again.findViewById(R.id.daysLeft)).getText().toString());
        assertTrue(UserPrefs.isPremiumUser(context));
    }

    /** money-8, licence check: a purchase Play never reported paid gives no Premium. */
    @Test
    public void unpaidPlanGivesNoPremium() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        SestycPremiumPurchaseActivity plans = openPlans(openPremium());
        playReports(plans, "sestyc_premium_30", "forged");
        BackendRule.idleUntil(() -> plans.getString(R.string.woilo_premium_purchase_failed)
                .equals(testutil.MoneyViews.latestToast()));
        assertTrue(rule.backend.purchases.where("kind", "premium").isEmpty());
        assertFalse(UserPrefs.isPremiumUser(context));
    }
}
