package com.daltetec.sestyc.Activities.SestycWallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.MoneyScripts;
import backend.User;

import com.daltetec.sestyc.Activities.Main.Profile.ProfileJobsTest;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, jobs money-1..3: the wallet, its withdrawals and top-ups, from the wallet screen on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WalletJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** money-1: the first visit asks for the terms; once agreed the wallet shows the balance and its ledger. */
    @Test
    public void walletAsksTermsThenShowsBalanceAndLedger() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String id = String.valueOf(ann.id);
        MoneyScripts.walletIn(rule.backend, id, "Sold Sunset", 150000, "sale", 0);
        MoneyScripts.walletIn(rule.backend, id, "Rewarded task: Rate Sestyc", 5000, "prize", 1);

        SestycWalletActivity wallet = Robolectric.buildActivity(SestycWalletActivity.class,
                new Intent(context, SestycWalletActivity.class)).setup().get();
        BackendRule.idleUntil(() -> shadowOf(wallet).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult terms = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(SestycWalletAgreementActivity.class.getName(), terms.intent.getComponent().getClassName());

        SestycWalletAgreementActivity agreement = Robolectric.buildActivity(SestycWalletAgreementActivity.class,
                terms.intent).setup().get();
        BackendRule.idleUntil(() -> agreement.findViewById(R.id.buttonAgree).hasOnClickListeners());
        Finger.tap(agreement.findViewById(R.id.buttonAgree));
        BackendRule.idleUntil(agreement::isFinishing);
        assertEquals("1", ann.money.get("wallet"));

        shadowOf(wallet).receiveResult(terms.intent, shadowOf(agreement).getResultCode(),
                shadowOf(agreement).getResultIntent());
        MoneyViews.waitForText(wallet, "Sold Sunset");
        // the balance comes with the wallet's own reload, apart from the ledger's
        BackendRule.idleUntil(() -> "IDR 150,000".equals(((android.widget.TextView) wallet.findViewById(R.id.amount_text)).getText().toString()));
        assertTrue(MoneyViews.texts(wallet).contains("IDR 5,000"));
        assertTrue(MoneyViews.texts(wallet).contains("Rewarded task: Rate Sestyc"));
        // The ledger's first row is on the screen when it opens, below the balance.
        assertTrue(MoneyViews.onScreen(wallet, "Sold Sunset"));
        // The history tabs: the selected (left) title's blue text shows on the white pill under it.
        View tabs = wallet.findViewById(R.id.magic_tab_indicator);
        Bitmap shot = Bitmap.createBitmap(tabs.getWidth() / 2, tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(shot));
        int[] px = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        assertTrue(Arrays.stream(px).anyMatch(c -> c == Color.parseColor("#2e80eb")));
        // ... and the unselected (right) title reads on the bar drawn behind it.
        ProfileJobsTest.assertReads((TextView) MoneyViews.find(tabs, wallet.getString(R.string.sestyc_wallet_lo_cash_pending)), tabs);

        Finger.tap(wallet.findViewById(R.id.activity_button));
        MoneyViews.nextStarted(wallet, SestycWalletTransactionActivity.class);

        // the wallet's share: a card style and colour picked, Share at hand
        Finger.tap(wallet.findViewById(R.id.buttonShare));
        SestycWalletShareActivity share = Robolectric.buildActivity(SestycWalletShareActivity.class,
                MoneyViews.nextStarted(wallet, SestycWalletShareActivity.class)).setup().get();
        Finger.tap(share.findViewById(R.id.themeContainer2));
        assertEquals(View.VISIBLE, share.findViewById(R.id.checkSelection2).getVisibility());
        Finger.tap(share.findViewById(R.id.colorContainer2));
        assertEquals(View.VISIBLE, share.findViewById(R.id.checkColorSelection2).getVisibility());
        Finger.reach(share.findViewById(R.id.shareButton));

        // the terms' back leaves them unagreed
        SestycWalletAgreementActivity again = Robolectric.buildActivity(SestycWalletAgreementActivity.class,
                terms.intent).setup().get();
        assertTrue(((android.widget.ImageView) again.findViewById(R.id.actionBarBack)).getDrawable() != null);
        Finger.tap(again.findViewById(R.id.actionBarBack));
        assertTrue(again.isFinishing());
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("agree", true));
    }

    /** money-1: the wallet's help lists the operator's questions. */
    @Test
    public void walletHelpListsQuestions() {
        SignedIn.newUser(rule.backend, "ann");
        SestycWalletHelpActivity help = Robolectric.buildActivity(SestycWalletHelpActivity.class,
                new Intent(context, SestycWalletHelpActivity.class)).setup().get();
        MoneyViews.waitForText(help, "How do I withdraw?");
    }

    /** money-2: the whole balance to a bank: fee and total shown, details confirmed, the request kept and shown. */
    @Test
    public void withdrawTheBalanceToABank() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.money.put("wallet", "1");
        MoneyScripts.walletIn(rule.backend, String.valueOf(ann.id), "Sold Sunset", 150000, "sale", 0);
        SestycWalletWithdrawActivity methods = Robolectric.buildActivity(SestycWalletWithdrawActivity.class,
                withdrawIntent(150000)).setup().get();
        MoneyViews.waitForText(methods, "BCA");
        MoneyViews.tap(methods, "BCA");
        Finger.tap(methods.findViewById(R.id.choose_button));
        Intent next = shadowOf(methods).getNextStartedActivityForResult().intent;
        assertEquals(SestycWalletWithdrawSubmitActivity.class.getName(), next.getComponent().getClassName());

        SestycWalletWithdrawSubmitActivity submit = Robolectric.buildActivity(SestycWalletWithdrawSubmitActivity.class,
                next).setup().get();
        assertEquals("IDR 5,000", text(submit, R.id.admin_fee_amount));
        assertEquals("IDR 145,000", text(submit, R.id.withdraw_amount));
        assertEquals("IDR 150,000", text(submit, R.id.total_amount));
        ((EditText) submit.findViewById(R.id.account_number_input)).setText("1234567890");
        ((EditText) submit.findViewById(R.id.user_account_input)).setText("Ann Lee");
        Finger.tap(submit.findViewById(R.id.withdraw_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        MoneyViews.nextStarted(submit, SestycWalletWithdrawSuccessActivity.class);

        Map<String, Object> request = rule.backend.transactions.where("kind", "withdraw").get(0);
        assertEquals("1234567890", request.get("payment_number"));
        assertEquals(0, MoneyScripts.balance(rule.backend, String.valueOf(ann.id)));
        SestycWalletActivity wallet = Robolectric.buildActivity(SestycWalletActivity.class,
                new Intent(context, SestycWalletActivity.class)).setup().get();
        BackendRule.idleUntil(() -> wallet.findViewById(R.id.pending_warning_card).getVisibility() == View.VISIBLE);
        assertEquals("IDR 145,000", text(wallet, R.id.withdrawal_amount));
        // Nothing is pending: its tab shows the empty ledger's words, readable on the screen.
        Finger.tap(MoneyViews.find(wallet.findViewById(R.id.magic_tab_indicator), wallet.getString(R.string.sestyc_wallet_lo_cash_pending)));
        Finger.frames(wallet.getWindow().getDecorView());
        TextView empty = wallet.getSupportFragmentManager().getFragments().stream().filter(
                f -> f instanceof app.wallet.transactions.PendingWalletTransactionFragment).findFirst().get()
                .requireView().findViewById(R.id.no_transaction_title);
        BackendRule.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No pending transactions", empty.getText().toString());
        ProfileJobsTest.assertReads(empty, wallet.getWindow().getDecorView());
    }

    /** money-2, refusals: a method whose minimum is above the balance only explains it; an empty number sends nothing. */
    @Test
    public void withdrawRefusesBelowMinimumAndEmptyNumber() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        MoneyScripts.walletIn(rule.backend, String.valueOf(ann.id), "Prize", 30000, "prize", 0);
        SestycWalletWithdrawActivity methods = Robolectric.buildActivity(SestycWalletWithdrawActivity.class,
                withdrawIntent(30000)).setup().get();
        MoneyViews.waitForText(methods, "BCA");
        MoneyViews.tap(methods, "BCA");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(MoneyViews.texts(dialog.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.contains("IDR 50,000")));
        Finger.tap(methods.findViewById(R.id.choose_button));
        assertEquals(null, shadowOf(methods).getNextStartedActivityForResult());

        MoneyViews.tap(methods, "OVO");
        Finger.tap(methods.findViewById(R.id.choose_button));
        SestycWalletWithdrawEWalletSubmitActivity submit = Robolectric.buildActivity(
                SestycWalletWithdrawEWalletSubmitActivity.class,
                shadowOf(methods).getNextStartedActivityForResult().intent).setup().get();
        Finger.tap(submit.findViewById(R.id.withdraw_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rule.backend.transactions.where("kind", "withdraw").isEmpty());
        // picking BCA after OVO leaves the choose button opening nothing
        MoneyViews.tap(methods, "BCA");
        Finger.tap(methods.findViewById(R.id.choose_button));
        assertEquals(null, shadowOf(methods).getNextStartedActivityForResult());
    }

    /** money-3: short of balance for an offer, the user opens a BCA virtual account; once the bank reports it paid,
     *  the screen says so and the balance holds the top-up. */
    @Test
    public void topUpByVirtualAccount() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Intent fromOffer = new Intent(context, SestycWalletTopupActivity.class).putExtra("TOPUP_AMOUNT", 50000)
                .putExtra("MESSAGE", "You need to add IDR 50,000");
        SestycWalletTopupActivity topup = Robolectric.buildActivity(SestycWalletTopupActivity.class, fromOffer).setup().get();
        MoneyViews.waitForText(topup, "Add IDR 50,000");
        assertEquals(View.GONE, topup.findViewById(R.id.containerMandiri).getVisibility());
        Finger.tap(topup.findViewById(R.id.buttonBca));
        Intent next = shadowOf(topup).getNextStartedActivityForResult().intent;
        assertEquals("BCA", next.getStringExtra("BANK_CODE"));
        // the other open banks are there to tap too; Mandiri, closed, is not shown
        Finger.tap(topup.findViewById(R.id.buttonBni));
        assertEquals("BNI", MoneyViews.nextStarted(topup, SestycWalletTopupVirtualAccountActivity.class).getStringExtra("BANK_CODE"));
        Finger.tap(topup.findViewById(R.id.buttonBri));
        assertEquals("BRI", MoneyViews.nextStarted(topup, SestycWalletTopupVirtualAccountActivity.class).getStringExtra("BANK_CODE"));
        assertTrue(MoneyViews.texts(topup).containsAll(List.of("BCA", "BNI", "BRI")));
        assertFalse(MoneyViews.texts(topup).contains("Mandiri"));

        SestycWalletTopupVirtualAccountActivity va = Robolectric.buildActivity(
                SestycWalletTopupVirtualAccountActivity.class, next).setup().get();
        BackendRule.idleUntil(() -> text(va, R.id.virtualAccountNumber).startsWith("8808"));
        // The total, the number and its copy button are on the screen under the top bar's back.
        Finger.reach(va.findViewById(R.id.actionBarBack));
        Finger.reach(va.findViewById(R.id.totalPayment));
        Finger.reach(va.findViewById(R.id.virtualAccountNumber));
        Finger.tap(va.findViewById(R.id.virtualAccountNumberButton));
        assertEquals(text(va, R.id.virtualAccountNumber), ((android.content.ClipboardManager) va.getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        Map<String, Object> account = rule.backend.purchases.where("kind", "va").get(0);
        assertEquals(50000L, ((Number) account.get("amount")).longValue());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        BackendRule.idleUntil(() -> va.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(null, ShadowDialog.getLatestDialog());
        MoneyScripts.payVirtualAccount(rule.backend, (String) account.get("owner_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && MoneyViews.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(va.getString(R.string.topup_success)));
        assertEquals(50000, MoneyScripts.balance(rule.backend, String.valueOf(ann.id)));
    }

    private Intent withdrawIntent(int balance) {
        return new Intent(context, SestycWalletWithdrawActivity.class).putExtra("CURRENT_BALANCE", balance)
                .putExtra("CURRENT_PENDING", 0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
