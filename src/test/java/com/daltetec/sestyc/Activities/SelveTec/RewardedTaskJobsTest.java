package com.daltetec.sestyc.Activities.SelveTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import backend.MoneyScripts;
import backend.User;

import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.MoneyViews;
import testutil.SignedIn;

/** Part money, job money-14: rewarded tasks, from the drawer's Rewarded task screen. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RewardedTaskJobsTest {
    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's picture gallery: one picture, a file on disk. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picture.getPath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SelveTecActivity openTasks() {
        return Robolectric.buildActivity(SelveTecActivity.class, new Intent(context, SelveTecActivity.class)).setup().get();
    }

    /** money-14: the first visit asks for the terms and the user's gender and age; then the tasks and winners show. */
    @Test
    public void firstVisitAgreesAndGivesProfile() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.content("rewarded_tasks").add(backend.Json.obj("task_id", "3", "task_tag", "social",
                "task_name", "Share a post", "task_description", "Share one of your posts.", "task_logo_url", "",
                "task_prize", 2000, "locked", 0, "instruction", "Share a post.", "submit_instruction", "Upload it."));
        SelveTecActivity tasks = openTasks();
        BackendRule.idleUntil(() -> shadowOf(tasks).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult terms = shadowOf(tasks).getNextStartedActivityForResult();
        SelveTecAgreementActivity agreement = Robolectric.buildActivity(SelveTecAgreementActivity.class, terms.intent)
                .setup().get();
        BackendRule.idleUntil(() -> agreement.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        Finger.tap(agreement.findViewById(R.id.buttonAgree));
        BackendRule.idleUntil(agreement::isFinishing);
        shadowOf(tasks).receiveResult(terms.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());

        BackendRule.idleUntil(() -> shadowOf(tasks).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult profile = shadowOf(tasks).getNextStartedActivityForResult();
        SelveTecDataInsertActivity data = Robolectric.buildActivity(SelveTecDataInsertActivity.class, profile.intent)
                .setup().get();
        ((Spinner) data.findViewById(R.id.genderDropdown)).setSelection(1);
        ((EditText) data.findViewById(R.id.ageInput)).setText("25");
        Finger.tap(data.findViewById(R.id.sendButtonContainer));
        BackendRule.idleUntil(data::isFinishing);
        shadowOf(tasks).receiveResult(profile.intent, shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
        assertEquals("25", ann.money.get("task_age"));

        MoneyViews.waitForText(tasks, "Rate Sestyc");
        assertTrue(MoneyViews.texts(tasks).contains("Invite 5 friends"));
        assertTrue(MoneyViews.texts(tasks).stream().anyMatch(t -> t.startsWith("@budi")));
        // all three tasks' rows lie whole on the first screen, under the one-line winners' announcer
        for (String task : List.of("Rate Sestyc", "Share a post", "Invite 5 friends")) {
            View title = MoneyViews.find(tasks.getWindow().getDecorView(), task);
            View row = title == null ? null : (View) title.getParent().getParent();
            Rect seen = new Rect();
            assertTrue(task + " is not on the screen", row != null && row.getGlobalVisibleRect(seen)
                    && seen.height() == row.getHeight() && seen.width() == row.getWidth());
        }
    }

    /** money-14, a harmless mistake: an age under 18 sends nothing. */
    @Test
    public void underageProfileNotSent() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        SelveTecDataInsertActivity data = Robolectric.buildActivity(SelveTecDataInsertActivity.class,
                new Intent(context, SelveTecDataInsertActivity.class)).setup().get();
        ((Spinner) data.findViewById(R.id.genderDropdown)).setSelection(1);
        ((EditText) data.findViewById(R.id.ageInput)).setText("15");
        Finger.tap(data.findViewById(R.id.sendButtonContainer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!data.isFinishing() && !ann.money.containsKey("task_age"));
    }

    /** money-14: a task done: its proof picture uploaded and submitted; the task then waits for review and its prize
     *  shows as pending in the wallet. */
    @Test
    public void submitTaskProof() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.money.put("rewarded_task", "1");
        ann.money.put("task_age", "25");
        Gallery.picture = File.createTempFile("proof", ".jpg");
        Files.write(Gallery.picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9});
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);

        SelveTecActivity tasks = openTasks();
        MoneyViews.waitForText(tasks, "Rate Sestyc");
        MoneyViews.tap(tasks, tasks.getString(R.string.rewarded_task_open_task));
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                MoneyViews.nextStarted(tasks, TaskDetailActivity.class)).setup().get();
        BackendRule.idleUntil(() -> detail.findViewById(R.id.finishButtonContainer).isShown());
        Finger.tap(detail.findViewById(R.id.finishButton));
        SubmitTaskActivity submit = Robolectric.buildActivity(SubmitTaskActivity.class,
                MoneyViews.nextStarted(detail, SubmitTaskActivity.class)).setup().get();
        MoneyViews.waitForText(submit, "Upload a screenshot of your rating.");
        Finger.tap(submit.findViewById(R.id.uploadButton));
        ShadowActivity.IntentForResult upload = shadowOf(submit).getNextStartedActivityForResult();

        UploadTaskProofImageActivity uploader = Robolectric.buildActivity(UploadTaskProofImageActivity.class,
                upload.intent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(uploader).getNextStartedActivityForResult();
        shadowOf(uploader).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Finger.tap(uploader.findViewById(R.id.uploadButton));
        BackendRule.idleUntil(uploader::isFinishing);
        shadowOf(submit).receiveResult(upload.intent, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());

        Finger.tap(submit.findViewById(R.id.finishButton));
        // the success message shows on the still open screen, which leaves once it is closed
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof dialogs.AnimatedMessageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && !submit.isFinishing());
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.closeButton));
        BackendRule.idleUntil(submit::isFinishing);
        Map<String, Object> proof = rule.backend.content("rewarded_task_submissions").all().get(0);
        assertTrue(proof.get("image_list").toString().contains("rewarded-task/submission/"));
        MoneyViews.nextStarted(submit, SelveTecActivity.class);

        TaskDetailActivity again = Robolectric.buildActivity(TaskDetailActivity.class, detail.getIntent()).setup().get();
        BackendRule.idleUntil(() -> again.findViewById(R.id.taskFinishedContainer).isShown());
        assertEquals(again.getString(R.string.rewarded_task_on_review),
                ((android.widget.TextView) again.findViewById(R.id.statusTask)).getText().toString());
        assertEquals(0, MoneyScripts.balance(rule.backend, String.valueOf(ann.id)));

        // once approved, the task leads to the wallet and its invite opens the share sheet, whose entries show
        proof.put("status", "approved");
        TaskDetailActivity approved = Robolectric.buildActivity(TaskDetailActivity.class, detail.getIntent()).setup().get();
        BackendRule.idleUntil(() -> approved.findViewById(R.id.taskApprovedContainer).isShown());
        Finger.tap(approved.findViewById(R.id.loWalletButtonContainer));
        MoneyViews.nextStarted(approved, com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity.class);
        Finger.tap(approved.findViewById(R.id.finishButton));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Finger.reach(sheet.findViewById(R.id.shareWoilo));
        Finger.reach(sheet.findViewById(R.id.shareMore));
        Finger.tap(sheet.findViewById(R.id.shareCopyLink));
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        assertEquals("https://app.example/feature/rewarded_task", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** money-14 (unreached: nothing opens it): the "submitted" page leads back to the task list. */
    @Test
    public void submittedPageLeadsBackToTasks() {
        SelveTecSubmittedActivity submitted = Robolectric.buildActivity(SelveTecSubmittedActivity.class,
                new Intent(context, SelveTecSubmittedActivity.class)).setup().get();
        Finger.tap(submitted.findViewById(R.id.backButtonContainer));
        MoneyViews.nextStarted(submitted, SelveTecActivity.class);
        assertTrue(submitted.isFinishing());
    }
}
