package com.daltetec.sestyc.Activities.Nft;

import static backend.Json.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.intents.NftIntents;
import app.nft.NftReportDialog;

import backend.Json;
import backend.MoneyScripts;
import backend.User;

import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletTopupActivity;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, jobs money-9..13: the NFT market, offers, sales, creating NFTs, profiles and the NFT inbox. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NftJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private User user(String name) {
        User u = SignedIn.newUser(rule.backend, name);
        u.money.put("nft", "1");
        return u;
    }

    /** An NFT as the market keeps it (made earlier from a post). */
    private Map<String, Object> nft(User owner, String title, int listed, int reviewed, int price) {
        return rule.backend.nfts.add(obj("creator_id", String.valueOf(owner.id), "owner_id", String.valueOf(owner.id),
                "post_id", "0", "nft_title", title, "nft_description", title + " by " + owner.userName,
                "nft_preview", "https://storage.example/main/content-file/x.jpg", "nft_price", price, "listed", listed,
                "reviewed", reviewed, "public_address", "0x1"));
    }

    /** The NFT card a list hands to the detail screen. */
    private Nft card(Map<String, Object> row) throws Exception {
        return new Nft(context, new JSONObject(Json.write(MoneyScripts.nftShape(rule.backend, row))));
    }

    private static String id(User u) {
        return String.valueOf(u.id);
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** money-9: the first visit goes through the terms; then the market shows the wallet balance and its sections,
     *  and a section's "see all" opens its page. */
    @Test
    public void openMarketAfterTerms() {
        User bob = user("bob");
        nft(bob, "Sunset", 1, 1, 20000);
        User ann = SignedIn.newUser(rule.backend, "ann");
        MoneyScripts.walletIn(rule.backend, id(ann), "Prize", 75000, "prize", 0);
        NftActivity market = Robolectric.buildActivity(NftActivity.class, NftIntents.createHomeIntent(context)).setup().get();
        BackendRule.idleUntil(() -> shadowOf(market).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult onBoarding = shadowOf(market).getNextStartedActivityForResult();
        NftOnBoardingActivity intro = Robolectric.buildActivity(NftOnBoardingActivity.class, onBoarding.intent).setup().get();
        // two pages on, the last page offers Start in place of Next
        Finger.tap(intro.findViewById(R.id.nextButton));
        Finger.tap(intro.findViewById(R.id.nextButton));
        Finger.tap(intro.findViewById(R.id.startButton));
        ShadowActivity.IntentForResult terms = shadowOf(intro).getNextStartedActivityForResult();
        NftAgreementActivity agreement = Robolectric.buildActivity(NftAgreementActivity.class, terms.intent).setup().get();
        BackendRule.idleUntil(() -> agreement.findViewById(R.id.buttonAgree).hasOnClickListeners());
        Finger.tap(agreement.findViewById(R.id.buttonAgree));
        BackendRule.idleUntil(agreement::isFinishing);
        shadowOf(intro).receiveResult(terms.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        shadowOf(market).receiveResult(onBoarding.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        assertEquals("1", ann.money.get("nft"));

        BackendRule.idleUntil(() -> text(market, R.id.loWalletBalance).contains("75"));
        MoneyViews.waitForText(market, "Sunset");
        assertTrue(MoneyViews.texts(market).containsAll(List.of("New NFTs", "On sale")));
        Finger.tap(((View) MoneyViews.find(market.getWindow().getDecorView(), "On sale").getParent())
                .findViewById(R.id.seeAllButton));
        Activity page = Robolectric.buildActivity(NftPageActivity.class,
                MoneyViews.nextStarted(market, NftPageActivity.class)).setup().get();
        MoneyViews.waitForText(page, "Sunset");
        assertEquals("On sale", text(page, R.id.actionBarTitle));

        // the top bar's inbox, help and own avatar each show a picture and open their screen
        for (int button : new int[] {R.id.actionBarInbox, R.id.actionBarHelp})
            assertTrue(((android.widget.ImageView) market.findViewById(button)).getDrawable() != null);
        Finger.tap(market.findViewById(R.id.actionBarInbox));
        MoneyViews.nextStarted(market, NftInboxActivity.class);
        Finger.tap(market.findViewById(R.id.actionBarHelp));
        MoneyViews.nextStarted(market, com.daltetec.sestyc.Activities.Faq.FaqActivity.class);
        Finger.tap(market.findViewById(R.id.displayPictureClickArea));
        assertEquals(id(ann), MoneyViews.nextStarted(market, NftProfileActivity.class).getStringExtra("OWNER_ID"));
    }

    /** money-10: an offer in range on a listed NFT: held from the wallet, the owner told. */
    @Test
    public void makeOffer() throws Exception {
        User bob = user("bob");
        Map<String, Object> sunset = nft(bob, "Sunset", 1, 1, 20000);
        User ann = user("ann");
        MoneyScripts.walletIn(rule.backend, id(ann), "Prize", 50000, "prize", 0);
        NftDetailActivity detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        BackendRule.idleUntil(() -> detail.findViewById(R.id.buyButtonContainer).isShown());
        assertEquals("0x1", text(detail, R.id.nftBlockChainInformation));
        Finger.tap(detail.findViewById(R.id.buyButton));
        NftBuyActivity buy = Robolectric.buildActivity(NftBuyActivity.class,
                MoneyViews.nextStarted(detail, NftBuyActivity.class)).setup().get();
        BackendRule.idleUntil(() -> !text(buy, R.id.priceInput).isEmpty());
        assertEquals("21000", text(buy, R.id.priceInput));
        ((EditText) buy.findViewById(R.id.priceInput)).setText("12345678901");
        assertFalse(buy.findViewById(R.id.buyButton).isEnabled());
        ((EditText) buy.findViewById(R.id.priceInput)).setText("25000");
        Finger.tap(buy.findViewById(R.id.buyButton));
        BackendRule.idleUntil(buy::isFinishing);
        assertEquals(buy.getString(R.string.buy_nft_success), MoneyViews.latestToast());
        assertEquals(25000, MoneyScripts.balance(rule.backend, id(ann)));
        assertEquals(1, rule.backend.notifications.where("user_id", id(bob)).size());
    }

    /** money-10, short of balance: the offer is refused and the top-up opens for the amount missing, saying the offer's. */
    @Test
    public void offerAboveBalanceOpensTopUp() throws Exception {
        User bob = user("bob");
        Map<String, Object> sunset = nft(bob, "Sunset", 1, 1, 20000);
        User ann = user("ann");
        MoneyScripts.walletIn(rule.backend, id(ann), "Prize", 10000, "prize", 0);
        NftBuyActivity buy = Robolectric.buildActivity(NftBuyActivity.class,
                NftIntents.createBuyIntent(context, String.valueOf(sunset.get("id")))).setup().get();
        BackendRule.idleUntil(() -> !text(buy, R.id.priceInput).isEmpty());
        ((EditText) buy.findViewById(R.id.priceInput)).setText("25000");
        Finger.tap(buy.findViewById(R.id.buyButton));
        Intent topUp = MoneyViews.nextStarted(buy, SestycWalletTopupActivity.class);
        assertEquals(15000, topUp.getIntExtra("TOPUP_AMOUNT", 0));
        assertEquals("You need to add IDR 15,000 to your Lo-Wallet balance to make IDR 25,000 offer for this NFT.",
                topUp.getStringExtra("MESSAGE"));
        assertEquals(10000, MoneyScripts.balance(rule.backend, id(ann)));
    }

    /** money-11: the owner puts an NFT on sale; it waits for review, which the detail then says. */
    @Test
    public void sellNft() throws Exception {
        User bob = user("bob");
        Map<String, Object> sunset = nft(bob, "Sunset", 0, 0, 0);
        NftDetailActivity detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        BackendRule.idleUntil(() -> detail.findViewById(R.id.sellButtonContainer).isShown());
        Finger.tap(detail.findViewById(R.id.sellButton));
        NftSellActivity sell = Robolectric.buildActivity(NftSellActivity.class,
                MoneyViews.nextStarted(detail, NftSellActivity.class)).setup().get();
        BackendRule.idleUntil(() -> !text(sell, R.id.priceInput).isEmpty());
        ((EditText) sell.findViewById(R.id.priceInput)).setText("12345678901");
        assertFalse(sell.findViewById(R.id.sellButton).isEnabled());
        ((EditText) sell.findViewById(R.id.priceInput)).setText("30000");
        Finger.tap(sell.findViewById(R.id.sellButton));
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && MoneyViews.texts(dialogView()).contains(sell.getString(R.string.sell_nft_success)));
        assertEquals(1, sunset.get("listed"));
        assertEquals(30000, sunset.get("nft_price"));

        NftDetailActivity again = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        BackendRule.idleUntil(() -> again.findViewById(R.id.reviewButtonContainer).isShown());
    }

    /** money-11: the owner accepts the best of two offers: the NFT and the money move, the other offer is freed. */
    @Test
    public void acceptBestOffer() throws Exception {
        User ann = user("ann"), carl = user("carl");
        MoneyScripts.walletIn(rule.backend, id(ann), "Prize", 50000, "prize", 0);
        MoneyScripts.walletIn(rule.backend, id(carl), "Prize", 50000, "prize", 0);
        User bob = user("bob");
        Map<String, Object> sunset = nft(bob, "Sunset", 1, 1, 20000);
        for (Object[] o : new Object[][] {{ann, 25000}, {carl, 30000}})
            rule.backend.transactions.add(obj("ledger", "wallet", "user_id", id((User) o[0]), "title", "Offer", "type", 102,
                    "amount", o[1], "pending", 0, "status", "open", "kind", "offer", "nft_id", String.valueOf(sunset.get("id"))));

        NftDetailActivity detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        BackendRule.idleUntil(() -> detail.findViewById(R.id.acceptOfferButtonContainer).isShown());
        Finger.tap(detail.findViewById(R.id.acceptOfferButton));
        NftOfferActivity offers = Robolectric.buildActivity(NftOfferActivity.class,
                MoneyViews.nextStarted(detail, NftOfferActivity.class)).setup().get();
        MoneyViews.waitForText(offers, "@carl");
        Finger.tap(offers.findViewById(R.id.acceptButton));
        NftAcceptOfferActivity accept = Robolectric.buildActivity(NftAcceptOfferActivity.class,
                shadowOf(offers).getNextStartedActivityForResult().intent).setup().get();
        BackendRule.idleUntil(() -> !text(accept, R.id.offer).isEmpty());
        assertEquals("IDR 30,000", text(accept, R.id.offer));
        assertEquals("IDR 28,500", text(accept, R.id.receivedAmount));
        Finger.tap(accept.findViewById(R.id.acceptButton));
        BackendRule.idleUntil(accept::isFinishing);

        assertEquals(id(carl), sunset.get("owner_id"));
        assertEquals(28500, MoneyScripts.balance(rule.backend, id(bob)));
        assertEquals(20000, MoneyScripts.balance(rule.backend, id(carl)));
        assertEquals(50000, MoneyScripts.balance(rule.backend, id(ann)));
    }

    /** money-11: another user reports an NFT with a reason and a note. */
    @Test
    public void reportNft() throws Exception {
        Map<String, Object> sunset = nft(user("bob"), "Sunset", 0, 0, 0);
        user("ann");
        NftDetailActivity detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        Finger.tap(detail.findViewById(R.id.actionBarReport));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Finger.tap(sheet.findViewById(R.id.reportOption1));
        ((EditText) sheet.findViewById(R.id.reportInput)).setText("Copied from my page");
        Finger.tap(sheet.findViewById(R.id.reportButton));
        BackendRule.idleUntil(() -> !rule.backend.reports.all().isEmpty());
        Map<String, Object> report = rule.backend.reports.all().get(0);
        assertEquals("FAKE_NFT", report.get("report_title"));
        assertEquals("Copied from my page", report.get("report_description"));
    }

    /** money-11: a turn while the report sheet is open brings the NFT back without the sheet. */
    @Test
    public void reportSheetClosesOnATurn() throws Exception {
        Map<String, Object> sunset = nft(user("bob"), "Sunset", 0, 0, 0);
        user("ann");
        ActivityController<NftDetailActivity> detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup();
        Finger.tap(detail.get().findViewById(R.id.actionBarReport));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NftReportDialog));
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NftReportDialog));
    }

    /** money-12: an own picture post becomes an NFT (after the rewarded ad), through the confirmation. */
    @Test
    public void createNftFromOwnPost() {
        User ann = user("ann");
        Map<String, Object> post = rule.backend.posts.add(obj("user_id", id(ann), "type", backend.Shapes.PHOTO, "post_picture", "beach.jpg",
                "post_description", "Beach"));
        NftActivity market = Robolectric.buildActivity(NftActivity.class,
                NftIntents.createPostIntent(context, String.valueOf(post.get("id")))).setup().get();
        CreateNftActivity create = Robolectric.buildActivity(CreateNftActivity.class,
                MoneyViews.nextStarted(market, CreateNftActivity.class)).setup().get();
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        BackendRule.idleUntil(() -> create.findViewById(R.id.mainContainer).isShown());
        ((EditText) create.findViewById(R.id.titleInput)).setText("Beach day");
        ((EditText) create.findViewById(R.id.descriptionInput)).setText("My first NFT");
        Finger.tap(create.findViewById(R.id.createButton));
        CreateNftConfirmationActivity confirm = Robolectric.buildActivity(CreateNftConfirmationActivity.class,
                MoneyViews.nextForResult(create, CreateNftConfirmationActivity.class).intent).setup().get();
        Finger.tap(confirm.findViewById(R.id.createButton));
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        Intent done = MoneyViews.nextForResult(confirm, CreateNftSuccessActivity.class).intent;
        assertEquals(confirm.getString(R.string.create_nft_success_title), done.getStringExtra("NFT_MAIN_TITLE"));
        Map<String, Object> made = rule.backend.nfts.all().get(0);
        assertEquals("Beach day", made.get("nft_title"));
        assertEquals(id(ann), made.get("creator_id"));
    }

    /** money-12, not allowed: someone else's post cannot become the user's NFT; the screen says why. */
    @Test
    public void createNftFromOthersPostRefused() {
        User bob = user("bob");
        Map<String, Object> post = rule.backend.posts.add(obj("user_id", id(bob), "type", backend.Shapes.PHOTO, "post_picture", "beach.jpg"));
        user("ann");
        Intent fromMarket = new Intent(context, CreateNftActivity.class).putExtra("POST_ID", String.valueOf(post.get("id")));
        CreateNftActivity create = Robolectric.buildActivity(CreateNftActivity.class, fromMarket).setup().get();
        BackendRule.idleUntil(() -> text(create, R.id.notAvailableMessage).contains("owner"));
        assertTrue(rule.backend.nfts.all().isEmpty());
    }

    /** money-13: an NFT profile counts and lists what the user made and holds; the NFT inbox opens a message and
     *  marks all read. */
    @Test
    public void profileAndInbox() {
        User bob = user("bob");
        User ann = user("ann");
        nft(ann, "Beach day", 0, 0, 0);
        Map<String, Object> sold = nft(ann, "Sunset", 0, 0, 0);
        sold.put("owner_id", id(bob));
        Intent profileIntent = NftIntents.createProfileIntent(context, "", id(ann), "ann");
        NftProfileActivity profile = Robolectric.buildActivity(NftProfileActivity.class, profileIntent).setup().get();
        BackendRule.idleUntil(() -> text(profile, R.id.displayCountItems).equals("2"));
        assertEquals("1", text(profile, R.id.displayCountCollection));
        MoneyViews.waitForText(profile, "Sunset");

        rule.backend.notifications.add(obj("kind", "nft", "user_id", id(ann), "nft_id", String.valueOf(sold.get("id")),
                "title", "Offer accepted", "message", "Sold", "is_opened", 0));
        rule.backend.notifications.add(obj("kind", "nft", "user_id", id(ann), "nft_id", String.valueOf(sold.get("id")),
                "title", "New offer", "message", "An offer", "is_opened", 0));
        NftInboxActivity inbox = Robolectric.buildActivity(NftInboxActivity.class,
                NftIntents.createInboxIntent(context)).setup().get();
        MoneyViews.waitForText(inbox, "New offer");
        MoneyViews.tap(inbox, "New offer");
        MoneyViews.nextStarted(inbox, NftInboxDetailActivity.class);
        BackendRule.idleUntil(() -> rule.backend.notifications.count(n -> Integer.valueOf(1).equals(n.get("is_opened"))) == 1);
        Finger.tap(inbox.findViewById(R.id.markAsRead));
        BackendRule.idleUntil(() -> rule.backend.notifications.count(n -> Integer.valueOf(1).equals(n.get("is_opened"))) == 2);
    }

    /** money-13: a profile with more NFTs than one page lists each of them once, however often the grid is laid out
     *  while the next page is on its way. */
    @Test
    public void profileListsEachNftOnce() {
        User ann = user("ann");
        for (int i = 1; i <= 20; i++) nft(ann, "Art " + i, 0, 0, 0);
        NftProfileActivity profile = Robolectric.buildActivity(NftProfileActivity.class,
                NftIntents.createProfileIntent(context, "", id(ann), "ann")).setup().get();
        MoneyViews.waitForText(profile, "Art 20");
        for (int k = 0; k < 5; k++) MoneyViews.texts(profile);
        BackendRule.idleUntil(() -> MoneyViews.texts(profile).contains("Art 1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<androidx.recyclerview.widget.RecyclerView> grids = new java.util.ArrayList<>();
        grids(profile.getWindow().getDecorView(), grids);
        List<Integer> counts = new java.util.ArrayList<>();
        for (androidx.recyclerview.widget.RecyclerView grid : grids) counts.add(grid.getAdapter().getItemCount());
        assertEquals(List.of(20, 0, 20), counts); // made, on offer, held
    }

    private static void grids(View v, List<androidx.recyclerview.widget.RecyclerView> out) {
        if (v instanceof androidx.recyclerview.widget.RecyclerView r && r.getAdapter() instanceof app.nft.ui.NftGridAdapter) out.add(r);
        if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) grids(g.getChildAt(i), out);
    }

    /** money-9: a like from the detail makes the NFT one of the user's favourites. */
    @Test
    public void likedNftIsAFavourite() throws Exception {
        Map<String, Object> sunset = nft(user("bob"), "Sunset", 0, 0, 0);
        user("ann");
        NftDetailActivity detail = Robolectric.buildActivity(NftDetailActivity.class,
                NftIntents.createDetailIntent(context, card(sunset))).setup().get();
        BackendRule.idleUntil(() -> detail.findViewById(R.id.likeIcon).getVisibility() == View.VISIBLE);
        Finger.tap(detail.findViewById(R.id.likeIcon));
        BackendRule.idleUntil(() -> !rule.backend.likes.all().isEmpty());
        Activity favourites = Robolectric.buildActivity(NftFavouriteActivity.class,
                new Intent(context, NftFavouriteActivity.class)).setup().get();
        MoneyViews.waitForText(favourites, "Sunset");
    }

    /** money-13: an NFT inbox push ("nft_inbox") opens the NFT inbox. */
    @Test
    public void inboxPushOpensInbox() {
        User ann = user("ann");
        rule.backend.push(ann, Map.of("content", "nft_notification", "destination", "nft_inbox", "title_eng", "New offer",
                "title_ind", "Penawaran baru", "message_eng", "An offer came", "message_ind", "Ada penawaran"));
        rule.deliverPushes(ann.fcmId);
        android.app.NotificationManager manager = context.getSystemService(android.app.NotificationManager.class);
        List<android.app.Notification> shown = shadowOf(manager).getAllNotifications();
        Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        NftActivity market = Robolectric.buildActivity(NftActivity.class, tap).setup().get();
        MoneyViews.nextStarted(market, NftInboxActivity.class);
    }
}
