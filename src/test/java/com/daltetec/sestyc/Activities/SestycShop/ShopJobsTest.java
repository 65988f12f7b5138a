package com.daltetec.sestyc.Activities.SestycShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.MoneyScripts;
import backend.User;

import com.android.billingclient.api.BillingClient;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, jobs money-4..7: the coin shop, its stickers and frames, coin top-ups and gifts. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShopJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private User shopper(int coins) {
        User ann = SignedIn.newUser(rule.backend, "ann");
        MoneyScripts.addCoins(rule.backend, String.valueOf(ann.id), coins, "coin_purchase");
        return ann;
    }

    private SestycShopActivity openShop() {
        SestycShopActivity shop = Robolectric.buildActivity(SestycShopActivity.class,
                new Intent(context, SestycShopActivity.class)).setup().get();
        MoneyViews.waitForText(shop, "Happy Cat");
        return shop;
    }

    /** money-4: the shop shows the coins and the catalogue; a frame row's "see all" opens its tab (Premium shows the
     *  premium frames); the coin history lists the ledger and a row opens its detail. */
    @Test
    public void shopShowsCoinsCatalogueAndHistory() {
        shopper(100);
        SestycShopActivity shop = openShop();
        assertEquals("100", ((TextView) shop.findViewById(R.id.sestycCoinCount)).getText().toString());
        // The catalogue's first sticker is on the screen.
        assertTrue(MoneyViews.onScreen(shop, "Happy Cat"));
        assertTrue(MoneyViews.texts(shop).containsAll(List.of("Happy Cat", "Space Dog", "Golden Ring", "Neon Glow")));

        // the user opens the frames tab and scrolls down to its fourth row
        Finger.tap(((com.google.android.material.tabs.TabLayout) shop.findViewById(R.id.tabLayout)).getTabAt(1).view);
        androidx.viewpager.widget.ViewPager shopPager = shop.findViewById(R.id.viewPager);
        assertEquals(1, shopPager.getCurrentItem());
        // the page slides in; its scroll moves as frames are drawn, which the test host doesn't do by itself
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shopPager.computeScroll();
        shopPager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView frameRows = (RecyclerView) shop.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.recyclerView);
        frameRows.scrollToPosition(3);
        BackendRule.idleUntil(() -> frameRows.findViewHolderForAdapterPosition(3) != null);
        Finger.tap(frameRows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.seeAllButton));
        ShadowActivity.IntentForResult expand = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(3, expand.intent.getIntExtra("SELECT_TAB", -1));
        SestycShopFrameExpandActivity tabs = Robolectric.buildActivity(SestycShopFrameExpandActivity.class,
                expand.intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = tabs.findViewById(R.id.viewPager);
        assertEquals(3, pager.getCurrentItem());
        android.view.View premiumTab = ((app.adapter.ShopPagerAdapter) pager.getAdapter()).getItem(3).getView();
        BackendRule.idleUntil(() -> MoneyViews.texts(premiumTab).contains("Golden Ring"));
        assertFalse(MoneyViews.texts(premiumTab).contains("Neon Glow"));

        Finger.tap(shop.findViewById(R.id.sestycHistory));
        Activity history = Robolectric.buildActivity(SestycShopHistoryActivity.class,
                MoneyViews.nextStarted(shop, SestycShopHistoryActivity.class)).setup().get();
        MoneyViews.waitForText(history, history.getString(R.string.coin_purchase));
        MoneyViews.tap(history, history.getString(R.string.coin_purchase));
        Intent detail = MoneyViews.nextStarted(history, SestycShopDetailHistoryActivity.class);
        Activity shown = Robolectric.buildActivity(SestycShopDetailHistoryActivity.class, detail).setup().get();
        assertEquals("100", ((TextView) shown.findViewById(R.id.coinAmount)).getText().toString());
    }

    /** money-4: the collection lists the items owned; after a visit to the top-up screen the shop still hands its
     *  coin count on to it. */
    @Test
    public void collectionShowsOwnedItemsAfterTopUpVisit() {
        User ann = shopper(100);
        rule.backend.purchases.add(backend.Json.obj("kind", "sticker", "user_id", String.valueOf(ann.id), "item_id", "3"));
        SestycShopActivity shop = openShop();
        Finger.tap(shop.findViewById(R.id.sestycCoinPurchase));
        ActivityController<SestycCoinTopupActivity> topup = Robolectric.buildActivity(SestycCoinTopupActivity.class,
                shadowOf(shop).getNextStartedActivityForResult().intent).setup();
        topup.get().onBackPressed();
        topup.pause().stop().destroy();

        Finger.tap(shop.findViewById(R.id.collection));
        Intent collection = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(100, collection.getIntExtra(SestycShopCollectionActivity.EXTRA_COIN_COUNT, 0));
        Activity owned = Robolectric.buildActivity(SestycShopCollectionActivity.class, collection).setup().get();
        MoneyViews.waitForText(owned, "Party Pack");
        assertFalse(MoneyViews.texts(owned).contains("Space Dog"));
    }

    /** money-5: a sticker bought with coins: coins debited, the pack owned, "owned" shown and handed back. */
    @Test
    public void buyStickerWithCoins() {
        User ann = shopper(100);
        Intent fromShop = new Intent(context, SestycStickerDetailActivity.class).putExtra("sticker_id", "2")
                .putExtra("sticker_thumbnail", "space_dog.png").putExtra("sticker_name", "Space Dog")
                .putExtra("sticker_creator", "Sestyc").putExtra("sticker_price", 50).putExtra("current_coin", 100)
                .putExtra("sticker_owned", false);
        SestycStickerDetailActivity detail = Robolectric.buildActivity(SestycStickerDetailActivity.class, fromShop)
                .setup().get();
        BackendRule.idleUntil(() -> detail.previewUrls.size() == 1);
        Finger.tap(detail.findViewById(R.id.getStickerButton));
        MoneyViews.waitForText(detail, detail.getString(R.string.item_owned));
        assertEquals(50, MoneyScripts.coins(rule.backend, String.valueOf(ann.id)));
        assertEquals(1, rule.backend.purchases.where("item_id", "2").size());

        detail.onBackPressed();
        Intent back = shadowOf(detail).getResultIntent();
        assertEquals(50, back.getIntExtra("coin_count", 0));
        assertTrue(back.getBooleanExtra("sticker_purchased", false));
    }

    /** money-5, short of coins: a frame above the balance offers a top-up instead, and nothing is bought. */
    @Test
    public void frameAboveBalanceOffersTopUp() {
        User ann = shopper(10);
        Intent fromShop = new Intent(context, SestycPictureFrameDetailActivity.class).putExtra("PICTURE_FRAME_ID", "1")
                .putExtra("PICTURE_FRAME_NAME", "Golden Ring").putExtra("PICTURE_FRAME_CREATOR", "Sestyc")
                .putExtra("PICTURE_FRAME_URL", "golden_ring.png").putExtra("PICTURE_FRAME_PRICE", 40)
                .putExtra("PICTURE_FRAME_PURCHASED", false).putExtra("COIN_COUNT", 10);
        SestycPictureFrameDetailActivity detail = Robolectric.buildActivity(SestycPictureFrameDetailActivity.class,
                fromShop).setup().get();
        Finger.tap(detail.findViewById(R.id.getPictureFrameButton));
        BackendRule.idleUntil(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(10, MoneyScripts.coins(rule.backend, String.valueOf(ann.id)));
        assertTrue(rule.backend.purchases.where("kind", "frame").isEmpty());
    }

    /** The shop's coin bar (it opens the top-up once the shop handed out a purchase key): the free pack and the
     *  Play packs at the catalogue's prices, the first row on the screen. */
    private SestycCoinTopupActivity openTopUpFromShop() {
        SestycShopActivity shop = openShop();
        Finger.tap(shop.findViewById(R.id.sestycCoinPurchase));
        SestycCoinTopupActivity topup = Robolectric.buildActivity(SestycCoinTopupActivity.class,
                shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView packs = topup.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> packs.getChildCount() == 3);
        assertTrue(packs.getChildAt(0).getGlobalVisibleRect(new Rect()));
        assertTrue(MoneyViews.texts(topup).containsAll(List.of(topup.getString(R.string.free), "Rp 15.000", "Rp 69.000")));
        return topup;
    }

    /** Taps a pack and the pay button; Play answers the purchase (unpaid unless the test marked it paid). */
    private static void buy(SestycCoinTopupActivity topup, String pack) {
        MoneyViews.tap(topup, pack);
        Finger.tap(topup.findViewById(R.id.buttonContainer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** money-6: a pack Play reports paid (the test marks it) is credited, once, when the server finds it paid; the
     *  free pack pays out after the rewarded ad. */
    @Test
    public void buyCoinsFreeAndInPlay() throws Exception {
        User ann = shopper(0);
        SestycCoinTopupActivity topup = openTopUpFromShop();
        MoneyScripts.playPurchase(rule.backend, "sestyc_coin_500", "play-token-1", "GPA.1");
        BillingClient.payNextPurchase("play-token-1", "GPA.1");
        buy(topup, "Rp 69.000");
        BackendRule.idleUntil(() -> !topup.progressDialog.isShowing());
        assertEquals("550", ((TextView) topup.findViewById(R.id.sestycCoinCount)).getText().toString());

        MoneyViews.tap(topup, topup.getString(R.string.free));
        Finger.tap(topup.findViewById(R.id.buttonContainer));
        BackendRule.idleUntil(() -> "555".equals(((TextView) topup.findViewById(R.id.sestycCoinCount)).getText().toString()));
        assertEquals(555, MoneyScripts.coins(rule.backend, String.valueOf(ann.id)));
    }

    /** money-6, licence check: a purchase Play does not report paid (the user cancelled) credits nothing. */
    @Test
    public void unpaidPlayPurchaseCreditsNothing() throws Exception {
        User ann = shopper(0);
        SestycCoinTopupActivity topup = openTopUpFromShop();
        buy(topup, "Rp 69.000");
        assertEquals(null, topup.progressDialog);
        assertEquals(0, MoneyScripts.coins(rule.backend, String.valueOf(ann.id)));
    }

    /** money-7: a gift from another user's profile: coins paid, the receiver's inbox lists it with the message. */
    @Test
    public void sendAndReadGift() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = shopper(30);
        Intent fromProfile = new Intent(context, SestycGiftActivity.class).putExtra("FRIEND_SELECTED", true)
                .putExtra("USER_ID", String.valueOf(bob.id)).putExtra("DISPLAY_NAME", "bob").putExtra("DISPLAY_PICTURE", "");
        SestycGiftActivity gifts = Robolectric.buildActivity(SestycGiftActivity.class, fromProfile).setup().get();
        MoneyViews.waitForText(gifts, "Rose");
        MoneyViews.tap(gifts, "Rose");
        SendSestycGiftActivity send = Robolectric.buildActivity(SendSestycGiftActivity.class,
                MoneyViews.nextStarted(gifts, SendSestycGiftActivity.class)).setup().get();
        ((EditText) send.findViewById(R.id.edit_text)).setText("Happy birthday!");
        Finger.tap(send.findViewById(R.id.actionBarFinish));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        BackendRule.idleUntil(send::isFinishing);
        assertEquals(20, MoneyScripts.coins(rule.backend, String.valueOf(ann.id)));
        assertEquals(1, rule.backend.takePushes(bob.fcmId).size());

        SignedIn.as(bob);
        Activity inbox = Robolectric.buildActivity(com.daltetec.sestyc.SestycGiftInboxActivity.class,
                new Intent(context, com.daltetec.sestyc.SestycGiftInboxActivity.class)).setup().get();
        MoneyViews.waitForText(inbox, "ann");
        Finger.tap(inbox.findViewById(R.id.open_gift));
        assertTrue(MoneyViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Happy birthday!"));
    }

    /** money-7, short of coins: a gift above the balance is refused with a toast. */
    @Test
    public void giftAboveBalanceRefused() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        shopper(30);
        SestycGiftActivity gifts = Robolectric.buildActivity(SestycGiftActivity.class, new Intent(context,
                SestycGiftActivity.class).putExtra("FRIEND_SELECTED", true).putExtra("USER_ID", String.valueOf(bob.id))
                .putExtra("DISPLAY_NAME", "bob").putExtra("DISPLAY_PICTURE", "")).setup().get();
        MoneyViews.waitForText(gifts, "Crown");
        MoneyViews.tap(gifts, "Crown");
        assertEquals(gifts.getString(R.string.sticker_purchase_error_2), MoneyViews.latestToast());
        assertTrue(rule.backend.gifts.all().isEmpty());
    }
}
