/*
 * Collects a caption, a link and two sharing switches for a set of media URIs passed in the
 * launching intent, shows those media in a swipeable pager with a page indicator, and hands
 * everything to the upload service when the finish button is tapped. While the caption is edited,
 * a text watcher pulls out the @-token being typed at the end, filters the following list stored
 * in the local database against it and shows matches; picking one rewrites that token in the
 * caption. Back, from the toolbar or the system, asks for confirmation before the screen closes.
 */
package com.daltetec.sestyc.Moments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.ChatDatabaseHelper;
import app.adapters2.MentionListAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Services.UploadMomentCarouselService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class MomentSetupCarouselActivity extends AppCompatActivity
    implements MentionListAdapter.MentionListener,
        DeleteCommentDialog.DeleteCommentListener {

    /**
     * Database helper that supplies the following list for mention suggestions; created in
     * onCreate before setupMentions reads it.
     */
    ChatDatabaseHelper followingRepository;

    ImageCarouselAdapter carouselAdapter;
    CircleIndicator pageIndicator;
    ImageView backButton, finishButton;
    EditText captionField, linkField;

    ArrayList<Uri> mediaUris= new ArrayList<>();

    RecyclerView mentionList;
    MentionListAdapter mentionAdapter;
    ArrayList<FollowingList> followingList;
    /**
     * Backing list owned by mentionAdapter; it is only cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current matches.
     */
    ArrayList<FollowingList> filteredFollowing;
    ViewPager viewPager;

    /**
     * The caption is sent as Base64 of its UTF-8 bytes using DEFAULT flags, which can insert line
     * breaks; if encoding fails the description stays empty and the upload still starts.
     */
    private void uploadCarousel(){
        String description = "";
        try {
            description = Base64.encodeToString(captionField.getText().toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        String link = linkField.getText().toString();

        UploadMomentCarouselService.startUpload(this, mediaUris, description, link, getCommentSetting(), getRepostSetting());
    }

    /**
     * A checked disableRepost switch gives "0" and an unchecked one "1"; the comment switch below
     * uses the opposite mapping, with checked giving "1".
     */
    private String getRepostSetting(){
        Switch disableRepostSwitch = (Switch) findViewById(R.id.disableRepost);
        if(disableRepostSwitch.isChecked()){
            return "0";
        }
        else{
            return "1";
        }
    }

    private String getCommentSetting(){
        Switch disableCommentSwitch = (Switch) findViewById(R.id.disableComment);
        if(disableCommentSwitch.isChecked()){
            return "1";
        }
        else{
            return "0";
        }
    }

    private String extractMentionQuery(String text){
        String mentionQuery = "";
        if(text.contains("@")){
            for(int i=text.length()-1; i>=0; i--){
                //the search only runs on a string of letters, digits, "." or "_"
                String character = String.valueOf( text.charAt(i));
                if(character.matches("[a-zA-Z0-9._@]*")){
                    mentionQuery = character + mentionQuery;

                    // A lone "@" at index 0 leaves i at 0, so the loop simply ends with the query
                    // kept.
                    if(String.valueOf(text.charAt(i)).equals("@")){
                        //extract between white space
                        if(i > 0) {
                            i--;
                            if(String.valueOf(text.charAt(i)).matches("[a-zA-Z0-9._@]*")){
                                //this Character is necessarily not the mention query, because mention query separated by white space
                                mentionQuery = "";
                                break;
                            }
                            else{
                                break;
                            }
                        }
                    }

                }
                else{
                    //this is not part of query, return blank result
                    mentionQuery = "";
                    break;
                }
            }
        }

        return mentionQuery;
    }

    /**
     * Returns the index of the last "@", or 0 when there is none, so callers cannot tell "no @"
     * from an "@" at index 0.
     */
    private int findMentionStart(String text){
        int stopIndex = 0;
        for(int i=text.length()-1; i>=0; i--){
            if(String.valueOf(text.charAt(i)).equals("@")){
                stopIndex = i;
                break;
            }
        }

        return stopIndex;
    }

    private void replaceMentionText(String text, String replaceValue){
        int startIndex = findMentionStart(text);
        Log.e("proccesed_string", text);
        // Keeps everything before the last "@" and appends the chosen name; for "hi @jo" and
        // "@john " this gives "hi @john ". An "@" at index 0 leaves no prefix.
        String newCaption = (startIndex>0)? text.substring(0, startIndex) : "";
        newCaption =  newCaption + replaceValue;
        Log.e("proccesed_string2", newCaption);
        // setText fires the caption watcher again; because the new text ends with a space, no
        // query is found and the list stays hidden.
        captionField.setText(newCaption);
        captionField.setSelection(newCaption.length());

        mentionList.setVisibility(View.GONE);
    }

    /**
     * Case-sensitive substring match on the user name; an empty query, as left by typing just "@",
     * matches every entry.
     */
    private void filterMentions(String query){
        filteredFollowing.clear();

        for(int i=0; i<followingList.size(); i++){
            if(followingList.get(i).getUserName().contains(query)){
                filteredFollowing.add(followingList.get(i));
            }
        }

        mentionAdapter.notifyDataSetChanged();

        if(filteredFollowing.size()>0){
            mentionList.setVisibility(View.VISIBLE);
        }
        else{
            mentionList.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after captionField and mentionList are looked up in onCreate, because it attaches
     * the adapter and the watcher to them.
     */
    private void setupMentions(){
        followingList = followingRepository.getFollowingList();
        filteredFollowing = new ArrayList<>();
        filteredFollowing.addAll(followingList);
        mentionAdapter = new MentionListAdapter(this, filteredFollowing);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mentionList.setLayoutManager(linearLayoutManager);
        mentionList.setItemAnimator(new DefaultItemAnimator());
        mentionList.setAdapter(mentionAdapter);

        captionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String extractedMention = extractMentionQuery(editable.toString());
                if(extractedMention.length()>0){
                    // The "@" is stripped so only the name part is matched against user names.
                    String mention = extractedMention.replace("@","");
                    filterMentions(mention);
                }
                else{
                    mentionList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called before super.onCreate so the chosen theme applies to the views inflated afterwards.
     * The dark-mode session flag takes precedence, then a default night mode of YES; otherwise the
     * light theme is used.
     */
    private void applyTheme() {
        SessionManager session = new SessionManager(this);
        if(session.isDarkMode()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else if((AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else{
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Confirmation from the cancel dialog closes the screen with no transition animation.
     */
    @Override
    public void onExitConfirmed() {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onUserSelected(String value) {
        // The picked name replaces the trailing mention and is followed by a space, which ends the
        // mention so suggestions close.
        replaceMentionText(captionField.getText().toString(), "@" + value + " ");
    }

    @Override
    public void onBackPressed(){
        String title = getString(R.string.moment_editor_cancel_title);
        String description = getString(R.string.moment_editor_cancel_message);

        // The dialog is only shown when it has a window, so the back action does nothing
        // otherwise.
        Dialog alert = new DeleteCommentDialog(MomentSetupCarouselActivity.this,
                title,
                description);
        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_setup_carousel);
        followingRepository = new ChatDatabaseHelper(this);

        // The media URIs must arrive as a parcelable list under the "array_list" extra.
        mediaUris = getIntent().getParcelableArrayListExtra("array_list");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backButton = (ImageView) findViewById(R.id.actionBarBack);
        finishButton = (ImageView) findViewById(R.id.actionBarFinish);
        pageIndicator = (CircleIndicator) findViewById(R.id.viewPagerIndicator);
        captionField = (EditText) findViewById(R.id.captionInput);
        linkField = (EditText) findViewById(R.id.linkInput);
        mentionList = (RecyclerView) findViewById(R.id.recyclerView);

        ImageCarouselAdapter.OnImageDoubleTapListener carouselActionListener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
            @Override
            public void onDoubleTap() {

            }
        };

        carouselAdapter = new ImageCarouselAdapter(this, mediaUris, null, 0, this, carouselActionListener);
        viewPager.setAdapter(carouselAdapter);
        pageIndicator.setViewPager(viewPager);

        // Lets the indicator redraw its dots when the adapter's page count changes.
        carouselAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());

        backButton.setOnClickListener(v-> onBackPressed());
        // The upload is handed to the service before the activity finishes with RESULT_OK, so the
        // caller learns the moment was submitted.
        finishButton.setOnClickListener(v-> {
            uploadCarousel();
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(0,0);
        });

        setupMentions();
    }
}
