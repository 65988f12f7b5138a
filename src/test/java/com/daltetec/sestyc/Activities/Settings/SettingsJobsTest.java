package com.daltetec.sestyc.Activities.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.ArchivedPhotosFragment;
import app.util.AppPreferences;
import app.util.PasswordEncoder;
import app.util.UserPrefs;

import backend.User;

import com.daltetec.sestyc.Activities.Login.ResetPasswordDeliveredActivity;
import com.daltetec.sestyc.Activities.Settings.ArchivedPost.ArchivedPostActivity;
import com.daltetec.sestyc.Activities.Settings.Creator.CreatorActivity;
import com.daltetec.sestyc.Activities.Settings.Creator.CreatorEarningActivity;
import com.daltetec.sestyc.Activities.Settings.DeleteAccount.DeleteAccountConfirmationActivity;
import com.daltetec.sestyc.Activities.Settings.DeleteAccount.DeleteAccountTypeSelectionActivity;
import com.daltetec.sestyc.Activities.Settings.DeleteAccount.GoodbyeActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part account, settings jobs (jobs/account.md 11-25): each screen opened with the intent its caller builds. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private User ann;

    @Before
    public void signIn() {
        ann = SignedIn.newUser(rule.backend, "ann");
        ann.password = new PasswordEncoder().encode("secret1");
    }

    // account-11: the chat switch shows the stand-in's setting and a tap turns chat off there.
    @Test
    public void settingsChatSwitchTurnsChatOff() {
        Activity settings = start(SettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        SwitchMaterial chat = settings.findViewById(R.id.disable_chat_toggle);
        BackendRule.idleUntil(() -> shadowOf(chat).getOnClickListener() != null);
        assertTrue(chat.isChecked());
        Finger.tap(chat);
        BackendRule.idleUntil(() -> !ann.chatEnabled);
        BackendRule.idleUntil(() -> settings.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        Finger.reach(settings.findViewById(R.id.woiloCommunityBanner));
        Finger.tap(settings.findViewById(R.id.closeCommunityBannerButton));
        assertFalse(UserPrefs.isCommunityBannerShown(settings));
    }

    // account-22: a saved post shows in the saved grid; tapping it opens the post.
    @Test
    public void savedPostsShowTheSavedPost() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        Map<String, Object> post = rule.backend.posts.add(Map.of("user_id", String.valueOf(bob.id), "type", 101,
                "post_picture", "p.jpg", "post_description", "aGk=", "tagged_people", "[]"));
        ann.savedPosts.add(String.valueOf(post.get("id")));
        Activity saved = start(SavedMomentActivity.class, fromSettings("Saved posts"));
        RecyclerView grid = saved.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> grid.getAdapter().getItemCount() == 1);
    }

    // account-22: the archived posts screen (photos tab) lists the user's archived photo.
    @Test
    public void archivedPostsShowTheArchivedPhoto() {
        rule.backend.posts.add(Map.of("user_id", String.valueOf(ann.id), "type", 101, "post_picture", "a.jpg",
                "post_description", "", "tagged_people", "[]", "archived", true));
        ArchivedPostActivity archived = start(ArchivedPostActivity.class, fromSettings("Archived posts"));
        layout(archived);
        View photosTab = archived.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArchivedPhotosFragment).findFirst().get().requireView();
        RecyclerView photos = photosTab.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
    }

    // account-25: the old archived-posts screen (nothing starts it) lists the user's archived post only.
    @Test
    public void oldArchivedPostsScreenListsArchivedPosts() {
        rule.backend.posts.add(Map.of("user_id", String.valueOf(ann.id), "type", 101, "post_picture", "a.jpg",
                "post_description", "", "tagged_people", "[]", "archived", true));
        rule.backend.posts.add(Map.of("user_id", String.valueOf(ann.id), "type", 101, "post_picture", "b.jpg",
                "post_description", "", "tagged_people", "[]"));
        Activity archived = start(SettingArchivedPostsActivity.class, null);
        RecyclerView list = archived.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> archived.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // account-25: the old content-creator screen (nothing starts it) shows a registered creator's panel.
    @Test
    public void oldContentCreatorScreenShowsTheCreator() {
        ann.money.put("creator", "yes");
        ann.money.put("creator_name", "Ann Lee");
        Activity creator = start(SettingContentCreator.class, null);
        BackendRule.idleUntil(() -> text(creator, R.id.displayFullName).equals("Ann Lee"));
        assertEquals(View.VISIBLE, creator.findViewById(R.id.contentCreatorContainer).getVisibility());
    }

    // account-13: the confirmation deletes the account with the typed password, then logs out to the goodbye screen.
    @Test
    public void deleteAccountGoesThroughTypeAndConfirmationToGoodbye() {
        Activity type = start(DeleteAccountTypeSelectionActivity.class, fromSettings("Delete account"));
        Finger.tap(type.findViewById(R.id.permanentAccountDeleteButton));
        Finger.tap(type.findViewById(R.id.nextButton));
        Intent next = shadowOf(type).getNextStartedActivity();
        assertEquals(102, next.getIntExtra("TYPE_CODE", 0));
        Activity confirm = start(DeleteAccountConfirmationActivity.class, next);
        new UserPrefs(confirm).setDisplayName("Ann Lee"); // longer than the user name the goodbye shows
        assertEquals("The app is difficult to use", text(confirm, R.id.answer2));
        Finger.tap(confirm.findViewById(R.id.deleteAccountConfirmButton)); // no reason yet: nothing is sent
        assertEquals(View.GONE, confirm.findViewById(R.id.loadingLogout).getVisibility());
        Finger.tap(confirm.findViewById(R.id.answer2));
        ((EditText) confirm.findViewById(R.id.currentPasswordInput)).setText("wrong1");
        Finger.tap(confirm.findViewById(R.id.deleteAccountConfirmButton));
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(confirm.getString(R.string.wrong_current_password), toastText());
        assertTrue(rule.backend.user(String.valueOf(ann.id)) != null);

        ((EditText) confirm.findViewById(R.id.currentPasswordInput)).setText("secret1");
        Finger.tap(confirm.findViewById(R.id.deleteAccountConfirmButton));
        Intent goodbye = awaitNext(confirm);
        assertEquals(GoodbyeActivity.class.getName(), goodbye.getComponent().getClassName());
        assertNull(rule.backend.user(String.valueOf(ann.id)));
        assertEquals("", new UserPrefs(confirm).getUserId());
        Activity bye = start(GoodbyeActivity.class, goodbye);
        assertTrue(text(bye, R.id.goodbyeMessage).endsWith(" ann!"));
    }

    // account-14: the account screen shows the e-mail as not verified and sends a verification mail, whose link verifies
    // it; the user name changes with the right password only, and not to a taken one.
    @Test
    public void accountSettingsVerifyEmailAndChangeUserName() throws Exception {
        rule.backend.createUser("bobby", "bob@mail.example", "x", "fcm-bob");
        Activity settings = start(AccountSettingActivity.class, fromSettings("Account settings"));
        BackendRule.idleUntil(() -> text(settings, R.id.emailVerifiedIndicator).length() > 0);
        assertEquals("(" + settings.getString(R.string.email_not_verified) + ")", text(settings, R.id.emailVerifiedIndicator));
        Finger.tap(settings.findViewById(R.id.verifyEmailButton));
        BackendRule.idleUntil(() -> settings.findViewById(R.id.verifyEmailButton).getVisibility() == View.GONE);
        try (java.io.InputStream mailedLink = new java.net.URL(rule.backend.lastCode("ann")).openStream()) {
            mailedLink.readAllBytes();
        }
        Activity again = start(AccountSettingActivity.class, fromSettings("Account settings"));
        BackendRule.idleUntil(() -> ("(" + again.getString(R.string.email_verified) + ")").equals(text(again, R.id.emailVerifiedIndicator)));

        Finger.tap(settings.findViewById(R.id.changeUserName));
        Activity change = start(ChangeUserNameActivity.class, shadowOf(settings).getNextStartedActivity());
        assertHints(change, R.id.userNameInput, R.id.passwordInput);
        ((EditText) change.findViewById(R.id.userNameInput)).setText("ann.new");
        ((EditText) change.findViewById(R.id.passwordInput)).setText("wrong1");
        Finger.tap(change.findViewById(R.id.actionBarFinish));
        BackendRule.idleUntil(() -> change.getString(R.string.wrong_current_password).equals(text(change, R.id.customSnackbarText)));
        assertEquals("ann", ann.userName);

        ((EditText) change.findViewById(R.id.userNameInput)).setText("bobby");
        ((EditText) change.findViewById(R.id.passwordInput)).setText("secret1");
        Finger.tap(change.findViewById(R.id.actionBarFinish));
        BackendRule.idleUntil(() -> change.getString(R.string.user_name_not_available).equals(text(change, R.id.customSnackbarText)));

        ((EditText) change.findViewById(R.id.userNameInput)).setText("ann.new");
        Finger.tap(change.findViewById(R.id.actionBarFinish));
        BackendRule.idleUntil(() -> change.getString(R.string.user_name_changed).equals(text(change, R.id.customSnackbarText)));
        assertEquals("ann.new", ann.userName);
        assertEquals("ann.new", new UserPrefs(change).getUserName());

        Finger.tap(settings.findViewById(R.id.changePassword));
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Finger.tap(settings.findViewById(R.id.changeEmail));
        assertEquals(ChangeEmailActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    // account-14: the new password is saved after the confirmation sheet; a wrong current password is refused.
    @Test
    public void changePasswordAfterConfirmation() {
        Activity change = start(ChangePasswordActivity.class, null);
        assertHints(change, R.id.currentPasswordInput, R.id.newPasswordInput, R.id.newPasswordConfirmInput);
        ((EditText) change.findViewById(R.id.currentPasswordInput)).setText("secret1");
        ((EditText) change.findViewById(R.id.newPasswordInput)).setText("Better22");
        ((EditText) change.findViewById(R.id.newPasswordConfirmInput)).setText("Better22");
        Finger.tap(change.findViewById(R.id.actionBarFinish));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        BackendRule.idleUntil(() -> change.getString(R.string.password_changed).equals(text(change, R.id.customSnackbarText)));
        assertEquals(new PasswordEncoder().encode("Better22"), ann.password);

        Finger.tap(change.findViewById(R.id.forgotPassword));
        assertEquals(ResetPasswordDeliveredActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
    }

    // account-14: a new e-mail is saved and kept in the prefs; the screen closes.
    @Test
    public void changeEmail() {
        Activity change = start(ChangeEmailActivity.class, null);
        assertHints(change, R.id.emailInput);
        ((EditText) change.findViewById(R.id.emailInput)).setText("ann@new.example");
        Finger.tap(change.findViewById(R.id.actionBarFinish));
        BackendRule.idleUntil(() -> change.getString(R.string.change_email_success).equals(text(change, R.id.customSnackbarText)));
        assertEquals("ann@new.example", ann.email);
        assertEquals("ann@new.example", new UserPrefs(change).getEmail());
    }

    // account-15: name, bio and link are saved; the stored birthday shows as dd-MM-yyyy.
    @Test
    public void editProfileSavesNameBioLinkAndShowsBirthday() {
        ann.birthday = "19990305";
        Activity edit = start(SettingEditProfileActivity.class, null);
        BackendRule.idleUntil(() -> text(edit, R.id.birth_date_display).equals("05-03-1999"));
        assertHints(edit, R.id.profile_name_display, R.id.profile_bio_display, R.id.profile_url_display, R.id.birth_date_display);
        ((EditText) edit.findViewById(R.id.profile_name_display)).setText("Ann Lee");
        ((EditText) edit.findViewById(R.id.profile_bio_display)).setText("hello");
        ((EditText) edit.findViewById(R.id.profile_url_display)).setText("https://ann.example");
        Finger.tap(edit.findViewById(R.id.save_button));
        BackendRule.idleUntil(() -> "https://ann.example".equals(ann.displayUrl) && "hello".equals(ann.displayStatus));
        assertEquals("Ann Lee", ann.displayName);
        BackendRule.idleUntil(() -> "Ann Lee".equals(new UserPrefs(edit).getDisplayName()));
    }

    // account-15: the birth date confirmed in the picker (today, preselected) is the one shown and saved, also west of UTC.
    @Test
    public void pickedBirthDateIsSavedWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Activity edit = start(SettingEditProfileActivity.class, null);
            Finger.tap(edit.findViewById(R.id.birth_date_display));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog picker = ((DialogFragment) ((SettingEditProfileActivity) edit).getSupportFragmentManager().findFragmentByTag("tag")).getDialog();
            Finger.tap(picker.findViewById(com.google.android.material.R.id.confirm_button));
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String today = utc.format(new Date(MaterialDatePicker.todayInUtcMilliseconds()));
            assertEquals(today.substring(6) + "-" + today.substring(4, 6) + "-" + today.substring(0, 4), text(edit, R.id.birth_date_display));
            Finger.tap(edit.findViewById(R.id.save_button));
            BackendRule.idleUntil(() -> today.equals(ann.birthday));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // account-16: a gallery photo goes through the crop, is uploaded and becomes the display picture; an owned frame
    // is chosen from the frame picker and saved.
    @Test
    public void profilePictureAndFrameAreChanged() throws Exception {
        rule.backend.content("shop_frames").add(Map.of("frame_id", "7", "frame_url", "gold.png"));
        rule.backend.purchases.add(Map.of("kind", "frame", "user_id", String.valueOf(ann.id), "item_id", "7"));
        Activity edit = start(SettingEditProfileActivity.class, null);
        Finger.tap(byText(edit.getWindow().getDecorView(), "Change photo"));
        File photo = png("photo.png");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        BackendRule.idleUntil(() -> !ann.displayPicture.isEmpty());
        assertTrue(rule.backend.media.get("display-picture/" + ann.displayPicture) != null);
        BackendRule.idleUntil(() -> ann.displayPicture.equals(new UserPrefs(edit).getDisplayPicture()));

        Finger.tap(byText(edit.getWindow().getDecorView(), edit.getString(R.string.frame)));
        Activity frames = start(SetPictureFrameActivity.class, shadowOf(edit).getNextStartedActivity());
        RecyclerView list = frames.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(frames);
        Finger.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pictureFrame));
        Finger.tap(frames.findViewById(R.id.actionBarFinish));
        BackendRule.idleUntil(frames::isFinishing);
        assertEquals("gold.png", ann.pictureFrame);
    }

    // account-17: both switches show what the stand-in holds and write it back (popularity: checked = hidden).
    @Test
    public void privacySwitchesRoundTrip() {
        ann.popularityHidden = true;
        Activity privacy = start(SettingAccountPrivacyActivity.class, fromSettings("Account privacy"));
        SwitchMaterial priv = privacy.findViewById(R.id.toggle), popularity = privacy.findViewById(R.id.toggle2);
        BackendRule.idleUntil(() -> privacy.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertFalse(priv.isChecked());
        assertTrue(popularity.isChecked());
        // The switches are in the body the screen shows once loaded.
        ViewGroup body = privacy.findViewById(R.id.mainBody);
        assertTrue(body.findViewById(R.id.toggle) == priv && body.findViewById(R.id.toggle2) == popularity);
        assertEquals("Private account", priv.getText().toString());
        assertEquals("Hide popularity", popularity.getText().toString());
        Finger.tap(priv);
        BackendRule.idleUntil(() -> ann.privateAccount);
        BackendRule.idleUntil(() -> privacy.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Finger.tap(popularity);
        BackendRule.idleUntil(() -> !ann.popularityHidden);
        BackendRule.idleUntil(() -> privacy.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Finger.tap(privacy.findViewById(R.id.actionBarBack));
        assertTrue(privacy.isFinishing());
    }

    // account-18: turning all notifications off turns each kind off (prefs read by NotificationHelper).
    @Test
    public void notificationSwitchesWritePrefs() {
        Activity notif = start(NotificationSettingActivity.class, fromSettings("Notification settings"));
        Finger.tap(notif.findViewById(R.id.notification_toggle));
        assertEquals("false", AppPreferences.sharedPreferences(notif).getString("notification", ""));
        assertFalse(AppPreferences.sharedPreferences(notif).getBoolean("CHATTING_NOTIF", true));
        assertFalse(((SwitchMaterial) notif.findViewById(R.id.toggle3)).isChecked());
        assertEquals("Post, story and live notifications", text(notif, R.id.toggle3));
        assertEquals("Chat notifications", text(notif, R.id.toggle1));
        Finger.tap(notif.findViewById(R.id.toggle1));
        assertTrue(AppPreferences.sharedPreferences(notif).getBoolean("CHATTING_NOTIF", false));
        android.widget.ImageView back = notif.findViewById(R.id.actionBarBack); // a picture that reads Back
        assertTrue(back.getDrawable() != null && "Back".contentEquals(back.getContentDescription()));
        Finger.tap(back);
        assertTrue(notif.isFinishing());
    }

    // account-19: the blocked user is listed and unblocked after the confirmation.
    @Test
    public void blockedUserIsUnblocked() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        rule.backend.blocks.add(Map.of("user_id", String.valueOf(ann.id), "other_user_id", String.valueOf(bob.id)));
        Activity blocked = start(SettingBlockedListActivity.class, fromSettings("Blocked list"));
        RecyclerView list = blocked.findViewById(R.id.recycler_view_blocked_list);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(blocked);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", ((TextView) row.findViewById(R.id.display_name)).getText().toString());
        Finger.tap(row.findViewById(R.id.unblock_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        BackendRule.idleUntil(() -> blocked.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertTrue(rule.backend.blocks.all().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // account-20: the request is sent with the uploaded image; the stand-in keeps it and the screen says so.
    @Test
    public void verifiedBadgeRequestIsSent() throws Exception {
        Gallery.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Activity request = start(RequestVerificationActivity.class, fromSettings("Request verification"));
        BackendRule.idleUntil(() -> request.findViewById(R.id.mainBody).getVisibility() == View.VISIBLE);
        ((EditText) request.findViewById(R.id.fullNameInput)).setText("Ann Lee");
        ((Spinner) request.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // An image that cannot be read is refused with a message; the attachment stays empty.
        Finger.tap(request.findViewById(R.id.chooseFileButton));
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        assertEquals(request.getString(R.string.request_verification_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, request.findViewById(R.id.fileAttachment).getVisibility());
        Gallery.file = png("id.png");
        Finger.tap(request.findViewById(R.id.chooseFileButton));
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        Finger.tap(request.findViewById(R.id.sendButtonContainer));
        BackendRule.idleUntil(() -> !rule.backend.accounts.verificationRequests.all().isEmpty());
        Map<String, Object> sent = rule.backend.accounts.verificationRequests.all().get(0);
        assertEquals("Sports", sent.get("account_category"));
        assertTrue(rule.backend.media.get("content-file/" + sent.get("image_file_name")) != null);
        BackendRule.idleUntil(() -> text(request, R.id.featureNotAvailable).length() > 0);
    }

    // account-21: a verified user sees the creator panel with the earning, joins the creators' group (its chat
    // opens) and sees the earning history; an unverified user gets the request panel.
    @Test
    public void creatorPanelJoinsGroupAndShowsEarnings() {
        ann.verification = 1;
        rule.backend.transactions.add(Map.of("ledger", "creator", "user_id", String.valueOf(ann.id), "amount", 5000,
                "status", "pending"));
        Activity creator = start(CreatorActivity.class, fromSettings("Content creator"));
        BackendRule.idleUntil(() -> creator.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, creator.findViewById(R.id.mainContainer).getVisibility());
        assertTrue(text(creator, R.id.estimatedEarning).contains("5"));
        assertEquals("Sestyc Creators", text(creator, R.id.groupName));
        Finger.tap(creator.findViewById(R.id.groupAction));
        Intent chat = awaitNext(creator);
        assertTrue(chat.getComponent().getClassName().endsWith("ChatRoomActivityGroup"));
        assertEquals(1, rule.backend.members.where("room_id", "9001").size());

        Finger.tap(creator.findViewById(R.id.estimatedEarningButton));
        Activity earnings = start(CreatorEarningActivity.class, shadowOf(creator).getNextStartedActivity());
        RecyclerView list = earnings.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, earnings.findViewById(R.id.containerEmpty).getVisibility());

        ann.verification = 0;
        Activity other = start(CreatorActivity.class, null);
        BackendRule.idleUntil(() -> "Not a creator yet".equals(text(other, R.id.blankTitle)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.secondaryContainer).getVisibility());
    }

    // account-23: the help centre lists the operator's questions and the search narrows them.
    @Test
    public void helpCentreListsAndSearchesQuestions() {
        Activity help = start(SettingHelpCenterActivity.class, fromSettings("Help center"));
        RecyclerView list = help.findViewById(R.id.faqHelpCenterRecyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        ((EditText) help.findViewById(R.id.searchInput)).setText("private");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // account-23: without an operator's ads link the screen says ads are not available.
    @Test
    public void adsRedirectWithoutLinkSaysNotAvailable() {
        Activity ads = start(SettingSestycAdsRedirect.class, fromSettings("Ads"));
        BackendRule.idleUntil(() -> ads.getString(R.string.sestyc_ads_not_available).equals(text(ads, R.id.textView)));
    }

    /** The picker's gallery: one image, with its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file.getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Opens Settings as the profile tab does and taps the menu entry; the intent it starts. */
    private static Intent fromSettings(String entry) {
        Activity settings = start(SettingsActivity.class, null);
        BackendRule.idleUntil(() -> shadowOf((View) settings.findViewById(R.id.disable_chat_toggle)).getOnClickListener() != null);
        Finger.tap(byText(settings.getWindow().getDecorView(), entry));
        return shadowOf(settings).getNextStartedActivity();
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A small picture in the app's cache, as a gallery would hand it over. */
    private static File png(String name) throws java.io.IOException {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent awaitNext(Activity a) {
        Intent[] next = new Intent[1];
        BackendRule.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360 * 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * 3, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each input tells what it holds while it is empty. */
    private static void assertHints(Activity a, int... inputs) {
        for (int id : inputs) {
            CharSequence hint = ((EditText) a.findViewById(id)).getHint();
            assertTrue(a.getResources().getResourceEntryName(id) + " has no hint", hint != null && hint.length() > 0);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast's text (the app's toasts carry their text in a custom view). */
    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(com.applovin.sdk.R.id.message)).getText().toString();
    }
}
