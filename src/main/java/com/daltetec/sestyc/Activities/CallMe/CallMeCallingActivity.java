package com.daltetec.sestyc.Activities.CallMe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.push.AnalyticsEvents;
import app.sheets.CallMeReportSheet;
import app.util.CustomToast2;
import app.util.EmojiLookup;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.CallingService;
import com.daltetec.sestyc.R;
import com.sinch.android.rtc.SinchError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Call Me voice call with a matched mate. The user whose search found the mate hosts the call
 * (launchOnMatch); the mate, told by the "mate_found" push, is the client (launchOnMateFound) and
 * places the call to the host once its calling client is registered. The host's calling service
 * answers that call. Ending it on either side ends it on both.
 */
public class CallMeCallingActivity extends AppCompatActivity {

    private String channelId;
    private int mateUserId;
    private boolean isHost;

    private TextView callStatusView, timerView;
    private ImageView speakerButton;
    private AudioManager audioManager;

    private CallingService.CallBinder callService;
    private boolean isServiceBound = false;
    private boolean isConnected = false;
    private boolean isSpeakerOn = false;

    private Timer callTimer;
    private int elapsedSeconds = 0;

    /**
     * Opened by the searcher from the find_mate answer: the searcher hosts the call and the mate's
     * user id is mate_user_id.
     */
    public static void launchOnMatch(Activity activity, String channelId, String mateNickname, String mateAvatar,
                                     int mateUserId, int mateAge, String mateGender, String mateTopic) {
        launch(activity, channelId, mateNickname, mateAvatar, mateUserId, mateAge, mateGender, mateTopic, true);
    }

    /**
     * Opened by the waiting user from the "mate_found" push: the mate who found this user is the
     * host, host_user_id.
     */
    public static void launchOnMateFound(Activity activity, String channelId, String mateNickname, String mateAvatar,
                                         int hostUserId, int mateAge, String mateGender, String mateTopic) {
        launch(activity, channelId, mateNickname, mateAvatar, hostUserId, mateAge, mateGender, mateTopic, false);
    }

    private static void launch(Activity activity, String channelId, String mateNickname, String mateAvatar,
                               int mateUserId, int mateAge, String mateGender, String mateTopic, boolean isHost) {
        Intent intent = new Intent(activity, CallMeCallingActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("mate_nickname", mateNickname);
        intent.putExtra("mate_avatar", mateAvatar);
        intent.putExtra("mate_user_id", mateUserId);
        intent.putExtra("mate_age", mateAge);
        intent.putExtra("mate_gender", mateGender);
        intent.putExtra("mate_topic", mateTopic);
        intent.putExtra("is_host", isHost);
        activity.startActivity(intent);
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;
            callService = (CallingService.CallBinder) service;
            callService.setCallListener(callListener);
            callService.startClient();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
            if (callService != null) callService.removeCallListener();
            callService = null;
        }
    };

    private final CallingService.CallListener callListener = new CallingService.CallListener() {
        @Override
        public void onClientRegistered() {
            // The host waits for the client's call; the client rings the host.
            if (!isHost && callService != null) {
                callService.callUser(String.valueOf(mateUserId), "voiceCall");
            }
        }

        @Override
        public void onClientRegistrationFailed(SinchError error) {
            CustomToast2.showConnectionWarning(getApplicationContext());
            finish();
        }

        @Override
        public void onCallEstablished() {
            isConnected = true;
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(isSpeakerOn);
            callStatusView.setText(getString(R.string.call_me_calling_connected));
            startCallTimer();
        }

        @Override
        public void onCallEnded() {
            endCall();
        }

        @Override
        public void onVideoCallEstablished() {
            onCallEstablished();
        }

        @Override
        public void onVideoCallEnded() {
            endCall();
        }

        @Override
        public void onVideoTrackAdded() {
        }

        @Override
        public void onVideoTrackPaused() {
        }

        @Override
        public void onVideoTrackResumed() {
        }
    };

    /**
     * Ticks once a second from the moment the call connects; the text is "m : ss".
     */
    private void startCallTimer() {
        callTimer = new Timer();
        callTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    elapsedSeconds++;
                    timerView.setText(formatElapsed(elapsedSeconds));
                });
            }
        }, 1000, 1000);
    }

    private static String formatElapsed(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        return minutes + " : " + (rest < 10 ? "0" + rest : String.valueOf(rest));
    }

    private void stopCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    /**
     * Shows the ended state with the call length for 2 s, then closes.
     */
    private void endCall() {
        isConnected = false;
        stopCallTimer();
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        callStatusView.setText(getString(R.string.call_ended) + " " + formatElapsed(elapsedSeconds));
        new Handler().postDelayed(this::finish, 2000);
    }

    /**
     * Hangs up a call in progress (the end event then closes the screen); before the call connects
     * the screen just closes, and onDestroy leaves the call.
     */
    private void onEndCallClicked(View view) {
        if (isConnected && callService != null) {
            callService.hangUp();
        } else {
            finish();
        }
    }

    private void onSpeakerClicked(View view) {
        isSpeakerOn = !isSpeakerOn;
        speakerButton.setImageResource(isSpeakerOn ? R.drawable.ic_volume_up_america_24px : R.drawable.ic_volume_off_america_24px);
        audioManager.setSpeakerphoneOn(isSpeakerOn);
    }

    /**
     * A report sends the reason for the mate and this call's channel, then ends the call.
     */
    private void onReportClicked(View view) {
        CallMeReportSheet.newInstance()
                .setListener(reason -> {
                    JsonRequestBuilder.create(getApplicationContext())
                            .setUrl("https://backend.example/app/apis/android/call_me/report_user.php")
                            .addParam("reported_user_id", String.valueOf(mateUserId))
                            .addParam("channel_id", channelId)
                            .addParam("report_reason", reason)
                            .send();
                    CustomToast2.showToast(getApplicationContext(), getString(R.string.report_sent));
                    onEndCallClicked(view);
                })
                .showIn(getSupportFragmentManager());
    }

    @SuppressLint("SetTextI18n")
    private void bindMate() {
        String nickname = getIntent().getStringExtra("mate_nickname");
        String avatar = getIntent().getStringExtra("mate_avatar");
        String gender = getIntent().getStringExtra("mate_gender");
        String topic = getIntent().getStringExtra("mate_topic");
        int age = getIntent().getIntExtra("mate_age", 18);

        TextView nicknameView = findViewById(R.id.nicknameView);
        TextView genderView = findViewById(R.id.genderView);
        nicknameView.setText(nickname);

        // Same gender line as the Call Me home: any value other than "male" shows as female.
        String genderString;
        if ("male".equals(gender))
            genderString = EmojiLookup.getEmoji(0) + " " + getString(R.string.call_me_gender_male);
        else
            genderString = EmojiLookup.getEmoji(1) + " " + getString(R.string.call_me_gender_female);
        if (LocaleUtils.isIndonesian(getApplicationContext())) {
            genderView.setText(genderString + ", " + age + " tahun");
        } else {
            genderView.setText(genderString + ", " + age);
        }

        TextView topicView = findViewById(R.id.topicView);
        if (topic == null || topic.isEmpty()) {
            topicView.setVisibility(View.GONE);
        } else {
            topicView.setText(topic);
        }

        ImageView avatarView = findViewById(R.id.avatarView);
        ImageLoader.with(getApplicationContext())
                .setUrl(avatar)
                .setPlaceholder(R.drawable.loading_image)
                .into(avatarView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call_me_calling);

        channelId = getIntent().getStringExtra("channel_id");
        mateUserId = getIntent().getIntExtra("mate_user_id", 0);
        isHost = getIntent().getBooleanExtra("is_host", false);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        callStatusView = findViewById(R.id.callStatusView);
        timerView = findViewById(R.id.timerView);
        speakerButton = findViewById(R.id.speakerButton);
        callStatusView.setText(getString(R.string.call_me_calling_connecting));
        timerView.setText(formatElapsed(0));

        bindMate();

        findViewById(R.id.endCallButton).setOnClickListener(this::onEndCallClicked);
        speakerButton.setOnClickListener(this::onSpeakerClicked);
        findViewById(R.id.reportButton).setOnClickListener(this::onReportClicked);

        String myUserId = new UserPrefs(getApplicationContext()).getUserId();
        if (isHost) {
            AnalyticsEvents.logCallMeCalling(this, myUserId, String.valueOf(mateUserId));
        } else {
            AnalyticsEvents.logCallMeCalling(this, String.valueOf(mateUserId), myUserId);
        }

        isServiceBound = bindService(new Intent(this, CallingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        onEndCallClicked(null);
    }

    @Override
    protected void onDestroy() {
        stopCallTimer();
        if (callService != null) {
            callService.hangUp();
            callService.removeCallListener();
        }
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        if (isSpeakerOn) {
            audioManager.setSpeakerphoneOn(false);
        }
        super.onDestroy();
    }
}
