package com.daltetec.sestyc.Activities.ContentCreator;

import static backend.Json.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import backend.User;

import com.daltetec.sestyc.Activities.Settings.SettingContentCreator;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, job money-15: the legacy creator pay, from Settings' content-creator screen. */
@RunWith(BackendTestRunner.class)
public class ContentCreatorJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private SettingContentCreator openCreatorSetting() {
        return Robolectric.buildActivity(SettingContentCreator.class, new Intent(context, SettingContentCreator.class))
                .setup().get();
    }

    /** money-15: a user registers as a creator with their name and an ID photo; the setting then says it is reviewed. */
    @Test
    public void registerAsCreator() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        SettingContentCreator setting = openCreatorSetting();
        // The screen shows this button from the start; it works once the status has come (its listener set).
        BackendRule.idleUntil(() -> setting.findViewById(R.id.notContentCreatorButton).hasOnClickListeners());
        Finger.tap(setting.findViewById(R.id.notContentCreatorButton));
        RegisterContentCreatorActivity register = Robolectric.buildActivity(RegisterContentCreatorActivity.class,
                MoneyViews.nextStarted(setting, RegisterContentCreatorActivity.class)).setup().get();

        ((EditText) register.findViewById(R.id.fullNameInput)).setText("Ann Lee");
        Finger.tap(register.findViewById(R.id.chooseFileButton));
        ShadowActivity.IntentForResult picker = shadowOf(register).getNextStartedActivityForResult();
        File photo = File.createTempFile("idphoto", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Finger.tap(register.findViewById(R.id.sendButton));
        BackendRule.idleUntil(() -> "registering".equals(ann.money.get("creator")));
        assertEquals("Ann Lee", ann.money.get("creator_name"));

        SettingContentCreator again = openCreatorSetting();
        MoneyViews.waitForText(again, "Your registration is being reviewed.");
    }

    /** money-15: a creator whose earnings passed the threshold asks for a payout to a bank account. */
    @Test
    public void creatorAsksPayout() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.money.put("creator", "yes");
        ann.money.put("creator_name", "Ann Lee");
        rule.backend.transactions.add(obj("ledger", "creator", "user_id", String.valueOf(ann.id), "amount", 150000,
                "status", "done"));
        SettingContentCreator setting = openCreatorSetting();
        // The screen shows this button from the start; it works once the status has come (its listener set).
        BackendRule.idleUntil(() -> setting.findViewById(R.id.earningDetailButton).hasOnClickListeners());
        Finger.tap(setting.findViewById(R.id.earningDetailButton));
        Activity payment = Robolectric.buildActivity(ContentCreatorPaymentActivity.class,
                MoneyViews.nextStarted(setting, ContentCreatorPaymentActivity.class)).setup().get();
        Finger.tap(payment.findViewById(R.id.withdrawButton));
        ContentCreatorWithdrawActivity withdraw = Robolectric.buildActivity(ContentCreatorWithdrawActivity.class,
                MoneyViews.nextStarted(payment, ContentCreatorWithdrawActivity.class)).setup().get();
        BackendRule.idleUntil(() -> withdraw.findViewById(R.id.mainBody).isShown());
        ((EditText) withdraw.findViewById(R.id.bankNameInput)).setText("BCA");
        ((EditText) withdraw.findViewById(R.id.bankAccountNumberInput)).setText("1234567890");
        ((EditText) withdraw.findViewById(R.id.bankAccountHolderName)).setText("Ann Lee");
        Finger.tap(withdraw.findViewById(R.id.sendButton));
        BackendRule.idleUntil(() -> withdraw.findViewById(R.id.paymentPending).getVisibility() == View.VISIBLE);
        Map<String, Object> payout = rule.backend.transactions.where("status", "pending").get(0);
        assertEquals(-150000, payout.get("amount"));
    }

    /** money-15 (unreached: only MomentSetupVideoActivity opens it): the video price screen hands back the price. */
    @Test
    public void setVideoPrice() {
        Activity price = Robolectric.buildActivity(ContentCreatorSetPriceActivity.class,
                new Intent(context, ContentCreatorSetPriceActivity.class).putExtra("current_price", 8000)).setup().get();
        Finger.tap(price.findViewById(R.id.finishButton));
        assertEquals(8000, shadowOf(price).getResultIntent().getIntExtra("current_price", 0));
        assertTrue(price.isFinishing());
    }
}
