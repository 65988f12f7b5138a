/*
 * Runs one voice or video call screen for either side. The caller shows the outgoing screen, plays
 * a ringback and binds CallingService at once. The callee shows the incoming screen and ringtone,
 * and binds the service only on accept. Once the service connects, it starts the client, and
 * onClientRegistered either starts InitiateCallService (caller) or calls callService.callUser
 * (callee). Which container is visible serves as the call state, which onUserLeaveHint and endCall
 * read. Chat messages about the outcome go through PrivateChatManager with code 301 for voice and
 * 302 for video. A proximity sensor blanks the screen during voice calls.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.PrivateChatManager;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.video.VideoController;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CallActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Loaded once in onCreate from string resources and shown by showIncomingCallMessage.
     */
    String incomingVoiceCallText, incomingVideoCallText;
    /**
     * At most one of the incoming, outgoing, on-call and on-video containers is made visible at a
     * time, so their visibility doubles as the call phase; the two video containers are looked up
     * only in attachVideoViews.
     */
    RelativeLayout incomingCallContainer, outGoingCallContainer, callEndedContainer,
            onCallContainer, onVideoCallContainer,remoteVideoContainer,localVideoContainer;
    Intent serviceIntent;
    PrivateChatManager callNotifier;
    MediaPlayer ringtonePlayer;
    Vibrator vibrator;
    AudioManager audioManager;
    TextView timerView;
    String userId;
    String displayName;
    String displayPicture;
    String callType;
    /**
     * The last text the timer displayed, such as "3 : 07"; endCall puts it in the ended message
     * and the chat message, and it stays "0 : 0" if no tick ran.
     */
    String elapsedTime="0 : 0";
    /**
     * Counted up once per second on the UI thread by startCallTimer; rolls into elapsedMinutes at
     * 60.
     */
    int elapsedSeconds=0;
    int elapsedMinutes=0;
    /**
     * Read from the "isCaller" intent extra and never changed; chooses the outgoing or incoming
     * path throughout.
     */
    boolean isCaller = false;
    /**
     * Taken from bindService's return value and updated by the connection callbacks; onDestroy
     * unbinds only when it is true.
     */
    boolean isServiceBound = false;
    /**
     * Set only when a vibration pattern was started, so the stop methods cancel the vibrator only
     * in that case.
     */
    boolean isVibrating = false;
    boolean isSpeakerOn = false;
    /**
     * Written by onSensorChanged just before it calls showDisplayPicture or hideDisplayPicture,
     * which check it again.
     */
    boolean isNearEar = false;
    /**
     * Latches on the first endCall, so later end signals from the listener, receiver or leave hint
     * do nothing.
     */
    boolean isCallEnded = false;
    /**
     * Records this call's user in onCreate and clears it in onDestroy.
     */
    final CallStateStore callStateTracker = new CallStateStore(this);
    /**
     * Stays null until onServiceConnected and becomes null again on disconnect; methods that call
     * it directly rely on the service being connected.
     */
    CallingService.CallBinder callService;
    BroadcastReceiver callReceiver;
    /**
     * Created up front; stopTimer sets it to null, and startCallTimer makes a new one when it
     * finds null.
     */
    Timer callTimer=new Timer();

    private SensorManager sensorManager;
    private Sensor proximitySensor;


    /**
     * Caller side only: reached from onClientRegistered once the client is registered, and hands
     * the call to InitiateCallService with the recipient and call type.
     */
    private void makeCall() {
        Log.e("calling progress","make call");

        Intent initiateCallService = new Intent(this,InitiateCallService.class);
        initiateCallService.putExtra("recipient_id",userId);
        initiateCallService.putExtra("call_type",callType);
        startService(initiateCallService);

    }

    /**
     * Bound to the outgoing screen's button. It flips isSpeakerOn and keeps both the incoming and
     * outgoing icons in step with the speakerphone state.
     */
    private void toggleSpeaker() {


        ImageView incomingSpeakerToggle = findViewById(R.id.speakerToggle);
        ImageView outGoingSpeakerToggle = findViewById(R.id.speakerToggleOutGoing);
        if(isSpeakerOn) {
            isSpeakerOn = false;
            incomingSpeakerToggle.setImageResource(R.drawable.ic_volume_off_america_24px);
            outGoingSpeakerToggle.setImageResource(R.drawable.ic_volume_off_america_24px);
            audioManager.setSpeakerphoneOn(false);
        }
        else{
            isSpeakerOn = true;
            incomingSpeakerToggle.setImageResource(R.drawable.ic_volume_up_america_24px);
            outGoingSpeakerToggle.setImageResource(R.drawable.ic_volume_up_america_24px);
            audioManager.setSpeakerphoneOn(true);
        }

    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, and plays it
     * looped on the voice-call stream as the caller's ringback. The current ringer mode decides
     * the result: nothing when silent, a repeating vibration when set to vibrate, and the tone
     * only in normal mode.
     */
    private void playOutgoingRingtone() throws IOException {
        String ringtonePath;

        String packagePath = "android.resource://" + getPackageName();

        ringtonePath = packagePath + "/" + R.raw.phone_call_ringtone_america;

        Uri ringtoneUri = Uri.parse(ringtonePath);
        ringtonePlayer = new MediaPlayer();
        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        ringtonePlayer.setDataSource(getApplicationContext(), ringtoneUri);
        ringtonePlayer.setLooping(true);
        try {
            // A failed prepare is only logged, so the method goes on to the ringer-mode branch.
            ringtonePlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }


        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Used as a waveform starting at index 0: 500 ms off, 1000 ms on, 500 ms off, repeated
        // until cancelled.
        long[] vibrateArray = new long[]{500,1000,500};
        if(audio != null)
        {
            switch( audio.getRingerMode() )
            {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createWaveform(vibrateArray,0));
                    } else {
                        //deprecated in API 26
                        vibrator.vibrate(1000);
                        vibrator.vibrate(vibrateArray, 0);
                    }

                    isVibrating = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    ringtonePlayer.start();
                    break;
            }
        }
    }

    /**
     * Same as the outgoing ringback, except the stream depends on whether a wired headset is
     * plugged in.
     */
    private void playIncomingRingtone() throws IOException {


        String ringtonePath;

        String packagePath = "android.resource://" + getPackageName();

        ringtonePath = packagePath + "/" + R.raw.phone_call_ringtone_america;

        Uri ringtoneUri = Uri.parse(ringtonePath);
        ringtonePlayer = new MediaPlayer();
        // With wired headphones the tone goes to the voice-call stream; otherwise it uses the ring
        // stream.
        if(isHeadsetConnected()){

            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        }
        else{

            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);

        }
        ringtonePlayer.setDataSource(getApplicationContext(), ringtoneUri);
        ringtonePlayer.setLooping(true);
        try {
            ringtonePlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }


        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        boolean isHeadsetConnected =isHeadsetConnected();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] vibrateArray = new long[]{500,1000,500};
        if(audio != null)
        {
            switch( audio.getRingerMode() )
            {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createWaveform(vibrateArray,0));
                    } else {
                        //deprecated in API 26
                        vibrator.vibrate(1000);
                        vibrator.vibrate(vibrateArray, 0);
                    }

                    isVibrating = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    ringtonePlayer.start();
                    break;
            }
        }

    }


    /**
     * BIND_AUTO_CREATE creates CallingService if needed. The rest of the call flow continues in
     * serviceConnection, then in callListener.onClientRegistered.
     */
    private void bindCallService(){

        serviceIntent = new Intent(this, CallingService.class);
        isServiceBound = bindService(serviceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Callee decline: RejectCallService gets the caller's id, and the activity finishes with no
     * ended screen.
     */
    private void rejectCallService(){

        Log.e("calling progress","reject call");

        Intent rejectCallIntent = new Intent(this,RejectCallService.class);
        rejectCallIntent.putExtra("caller_id",userId);
        startService(rejectCallIntent);
        finish();

    }


    /**
     * Callee side, reached from onClientRegistered after acceptCall bound the service; it asks the
     * service itself to place the call to userId.
     */
    private void remakeCall(){

        Log.e("calling progress","remake call");

        callService.callUser(userId,callType);


    }


    /**
     * Stops the ringtone before switching screens. Any callType other than "voiceCall" shows the
     * video container. Binding the service afterwards starts the connection.
     */
    public void acceptCall(View view){
        stopRingtone();
        incomingCallContainer.setVisibility(View.GONE);

        if(callType.equals("voiceCall")){
            onCallContainer.setVisibility(View.VISIBLE);
        }
        else{
            onVideoCallContainer.setVisibility(View.VISIBLE);

        }
        bindCallService();

    }

    /**
     * The outgoing cancel button: posts a cancelled note to the chat (301 voice, 302 video), then
     * stops the alert and asks CancelCallService to cancel.
     */
    public void cancelCall(View view){

        if(callType.equals("voiceCall")) {
            callNotifier.sendMessage(getString(R.string.voice_call_canceled)+" ", "", "","", 301);
        }
        else{
            callNotifier.sendMessage(getString(R.string.video_call_canceled)+" ", "", "","", 302);

        }
        cancelCallService();
    }

    private void showDisplayPicture(){

        CircleImageView displayPicture = findViewById(R.id.displayPicture);
        View darkScreen = findViewById(R.id.darkScreen);
        // Acts only when the sensor last reported far, so a stale call cannot reveal the picture
        // while the phone is at the ear.
        if(!isNearEar){
            displayPicture.setVisibility(View.VISIBLE);
            darkScreen.setVisibility(View.GONE);
        }

    }

    private void hideDisplayPicture(){

        CircleImageView displayPicture = findViewById(R.id.displayPicture);
        View darkScreen = findViewById(R.id.darkScreen);

            if(isNearEar){
                displayPicture.setVisibility(View.GONE);
                darkScreen.setVisibility(View.VISIBLE);
            }

    }

    /**
     * One receiver instance serves two channels. onCreate registers it with the system for headset
     * plug events, and onResume registers it with LocalBroadcastManager for "callRejected",
     * "cancelCall" and headset plug.
     */
    private void createCallReceiver() {



        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {



                if (intent.getAction() != null) {

                    Log.e("broadcastRe",intent.getAction());
                    if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                        // The "state" extra is 0 for unplugged and 1 for plugged; -1 means it was
                        // missing. Each case is only logged.
                        int state = intent.getIntExtra("state", -1);
                        Log.e("headset","changed");
                        Log.e("headset",state+"");
                        switch (state) {
                            case 0:
                                Log.e("headset","unplug");
                                break;
                            case 1:
                                Log.e("headset","plug");
                                break;
                        }
                    }


                    else if(intent.getAction().equals("callRejected")){

                        // Only the caller reacts to a rejection, and only when the broadcast's
                        // recipientId matches this call's user, so broadcasts about other calls
                        // are ignored.
                        if(isCaller){
                            String callerId = intent.getStringExtra("recipientId");
                            if(callerId.equals(userId)) {
                                endCall(1001);
                                stopAlert();

                            }
                        }
                    }
                    else if(intent.getAction().equals("cancelCall")){

                        // Only the callee reacts, and only when the broadcast's callerId matches
                        // this call's user.
                        if(!isCaller){
                            String callerId = intent.getStringExtra("callerId");
                            if(callerId.equals(userId)) {
                                endCall(1002);

                            }
                        }
                    }

                }


            }
        };

    }

    private void loadDisplayPictures(){


        ImageView imageView = findViewById(R.id.displayPicture);
        TextView displayNameView = findViewById(R.id.displayName);
        ImageView backgroundImageView = findViewById(R.id.background);
        ImageView backgroundImageViewPrimary = findViewById(R.id.backgroundPrimary);

        displayNameView.setText(displayName);

        // With an empty picture name no image is requested and the views keep their layout
        // content. Otherwise the full image fills the avatar, the compressed one the background,
        // and the full one the primary background.
        if(!displayPicture.equals("")) {

            Picasso.with(this).load("https://app-server.example/app/display_picture/" + displayPicture).placeholder(R.drawable.default_profile).into(imageView);
            Picasso.with(this).load("https://app-server.example/app/compressed_display_picture/" + displayPicture).placeholder(R.drawable.loading_image).into(backgroundImageView);
            Picasso.with(this).load("https://app-server.example/app/display_picture/" + displayPicture).into(backgroundImageViewPrimary);

        }



    }

    private void showIncomingCallMessage(){

        TextView incomingCallText = findViewById(R.id.incomingCallMessage);
        // Any callType other than "voiceCall" or "videoCall" leaves the text as in the layout.
        if(callType.equals("voiceCall")){
            incomingCallText.setText(incomingVoiceCallText);
        }
        else if(callType.equals("videoCall")){
            incomingCallText.setText(incomingVideoCallText);

        }

    }

    /**
     * Bound to the incoming or on-call screen's button. Unlike toggleSpeaker, it updates only that
     * screen's icon, though the shared isSpeakerOn and the speakerphone still flip.
     */
    private void toggleSpeakerIcon(){


        ImageView incomingSpeakerToggle = findViewById(R.id.speakerToggle);
        if(isSpeakerOn) {
            isSpeakerOn = false;
            incomingSpeakerToggle.setImageResource(R.drawable.ic_volume_off_america_24px);

            audioManager.setSpeakerphoneOn(false);
        }
        else{
            isSpeakerOn = true;
            incomingSpeakerToggle.setImageResource(R.drawable.ic_volume_up_america_24px);

            audioManager.setSpeakerphoneOn(true);
        }

    }



    /**
     * Called from both the voice and the video established callbacks. It shows minutes and
     * zero-padded seconds in the timer view for the current call type.
     */
    private void startCallTimer(){

        if(callType.equals("voiceCall")){
            timerView = findViewById(R.id.timer);
        }
        else{
            timerView = findViewById(R.id.timerVideo);

        }

        // stopTimer leaves the field null and a cancelled Timer cannot be reused, so a new one is
        // needed.
        if(callTimer==null) {
            callTimer = new Timer();
        }

        // The first tick comes after 1 s and then once a second. The TimerTask runs on the timer's
        // thread, so all counter and view work is posted to the UI thread.
        callTimer.scheduleAtFixedRate(new TimerTask() {

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {

                runOnUiThread(()-> {

                    // The rollover check runs before display: after "0 : 59", seconds reach 60 and
                    // the next tick shows "1 : 00".
                    if(elapsedSeconds>=60){
                        elapsedSeconds=0;
                        elapsedMinutes+=1;
                    }

                    // Pads single-digit seconds, so 2 minutes 5 seconds shows "2 : 05" while 12
                    // seconds shows "2 : 12"; minutes are never padded.
                    if(elapsedSeconds<10) {
                        timerView.setText(String.valueOf(elapsedMinutes) + " : " + 0 +
                                String.valueOf(elapsedSeconds));
                        elapsedTime = String.valueOf(elapsedMinutes) + " : " + 0 +
                                String.valueOf(elapsedSeconds);
                    }
                    else{
                        timerView.setText(String.valueOf(elapsedMinutes) + " : " +
                                String.valueOf(elapsedSeconds));
                        elapsedTime = String.valueOf(elapsedMinutes) + " : " +
                                String.valueOf(elapsedSeconds);
                    }
                    elapsedSeconds++;

                });



            }
        }, 1000, 1000);


    }

    /**
     * Stops whichever alert matches the ringer mode at the time of this call, not the mode in
     * force when the alert started. Used by the caller-side paths.
     */
    private void stopAlert() {

        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(audio != null)
        {
            switch( audio.getRingerMode() )
            {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if(isVibrating)
                            vibrator.cancel();
                    } else {
                        if(isVibrating)
                        vibrator.cancel();
                    }

                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if(ringtonePlayer!=null)
                        ringtonePlayer.stop();
                    break;
            }
        }
    }

    /**
     * Same mode-dependent stop as stopAlert, used by the callee-side and established-call paths.
     */
    private void stopRingtone() {

        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if(audio != null)
        {
            switch( audio.getRingerMode() )
            {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        if(isVibrating)
                            vibrator.cancel();
                    } else {
                        if(isVibrating)
                            vibrator.cancel();
                    }

                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    if(ringtonePlayer!=null)
                        ringtonePlayer.stop();
                    break;
            }
        }
    }


    /**
     * callTimer must be non-null on entry. Nulling it tells startCallTimer to build a fresh timer.
     */
    private void stopTimer(){

        callTimer.cancel();
        callTimer = null;

    }


    /**
     * Moves the controller's local and remote views into their containers once a video track
     * arrives. Tapping the local preview calls toggleCaptureDevicePosition. Requires callService
     * to be connected.
     */
    private void attachVideoViews() {


         localVideoContainer =findViewById(R.id.localVideoView);
         remoteVideoContainer = findViewById(R.id.remoteVideoView);
        VideoController vc = callService.getVideoController();
        if (vc != null) {
            localVideoContainer.addView(vc.getLocalView());
            remoteVideoContainer.addView(vc.getRemoteView());

            localVideoContainer.setOnClickListener((View v) -> vc.toggleCaptureDevicePosition());
        }
    }

    /**
     * Relies on attachVideoViews having already set the two container fields.
     */
    private void removeVideoViews() {

        VideoController vc = callService.getVideoController();
        if (vc != null) {
            localVideoContainer.removeView(vc.getLocalView());
            remoteVideoContainer.removeView(vc.getRemoteView());
        }
    }

    /**
     * Switches to the ended screen with a reason-specific text, posts the matching chat message,
     * then finishes after 2000 ms.
     */
    @SuppressLint("SetTextI18n")
    private void endCall(int from) {

        // A call can be ended from several sources at once, for example a hang-up that also fires
        // the ended callback, so only the first one runs.
        if(isCallEnded)
            return;
        isCallEnded = true;

        //1001 from rejected call
        //1002 from cancel call
        //1003 from end call
        TextView callEndedMessage = findViewById(R.id.callEndedMessage);
        if(from ==1001){
            outGoingCallContainer.setVisibility(View.GONE);
            callEndedMessage.setText(getString(R.string.call_rejected));
            if(callType.equals("voiceCall"))
                callNotifier.sendMessage(getString(R.string.voice_call_rejected), "", "","", 301);
            else
                callNotifier.sendMessage(getString(R.string.video_call_rejected), "", "","", 302);
        }
        else if(from ==1003){
            if(callType.equals("voiceCall"))
                onCallContainer.setVisibility(View.GONE);
            else
                onVideoCallContainer.setVisibility(View.GONE);
            callEndedMessage.setText(getString(R.string.call_ended)+" "+elapsedTime);
            if(callType.equals("voiceCall"))
                callNotifier.sendMessage(getString(R.string.voice_call_finished)+"("+elapsedTime+") "+getString(R.string.at)+" ", "", "","", 301);
            else
                callNotifier.sendMessage(getString(R.string.video_call_finished)+"("+elapsedTime+") "+getString(R.string.at)+" ", "", "","", 302);
        }
        else if(from ==1002){
            // Still on the incoming screen means the caller cancelled before the callee answered,
            // so the ringtone has to be stopped too; otherwise the on-call screen for the type is
            // hidden.
            if(incomingCallContainer.getVisibility()==View.VISIBLE) {
                incomingCallContainer.setVisibility(View.GONE);
                stopRingtone();
            }
            else if(callType.equals("voiceCall")) {
                onCallContainer.setVisibility(View.GONE);
            }
            else {
                onVideoCallContainer.setVisibility(View.GONE);
            }
            callEndedMessage.setText(getString(R.string.call_canceled));
            if(callType.equals("voiceCall"))
                callNotifier.sendMessage(getString(R.string.voice_call_missed)+" "+displayName+" ", "", "","", 301);
            else
                callNotifier.sendMessage(getString(R.string.voice_call_missed)+" "+displayName+" ", "", "","", 302);

        }

        callEndedContainer.setVisibility(View.VISIBLE);
        // The no-argument Handler posts to the calling thread's looper, leaving the ended message
        // on screen for 2 s before the activity closes.
        new Handler().postDelayed(() -> finish(), 2000);
    }

    /**
     * Caller-side cancel: silences the ringback, asks CancelCallService to cancel toward the
     * recipient, and finishes right away without the ended screen.
     */
    private void cancelCallService() {

        stopAlert();

        Log.e("calling progress","cancel call");
        Intent cancelCallService = new Intent(this,CancelCallService.class);
        cancelCallService.putExtra("recipient_id",userId);
        startService(cancelCallService);
        finish();
    }

    public void speakerToggle(View view){
        toggleSpeakerIcon();
    }
    public void outGoingSpeakerToggle(View view){
        toggleSpeaker();
    }

    public void muteToggle(View view){

    }

    /**
     * Only asks the service to hang up; the screen change comes later through onCallEnded, which
     * calls endCall(1003).
     */
    public void endOnCall(View view){
        callService.hangUp();
    }

    /**
     * Same as endOnCall; the video path ends through onVideoCallEnded.
     */
    public void endOnVideoCall(View view){
        callService.hangUp();
    }


    /**
     * Callee decline: silence first, then the chat note (301 voice, 302 video), then
     * RejectCallService and finish.
     */
    public void rejectCall(View view){

        stopRingtone();

        if(callType.equals("voiceCall"))
            callNotifier.sendMessage(getString(R.string.voice_call_reject)+" ", "", "","", 301);
        else
            callNotifier.sendMessage(getString(R.string.video_call_reject)+" ", "", "","", 302);

        rejectCallService();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Reads the call parameters from the intent extras, creates the receiver, and then starts the
     * caller or callee path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Lets the layout draw behind the system bars for a full-screen call UI.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The proximity sensor is registered in onResume and unregistered in onPause.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);


        incomingVoiceCallText = getString(R.string.incoming_voice_call);
        incomingVideoCallText = getString(R.string.incoming_video_call);

        incomingCallContainer = findViewById(R.id.incoming_call_container);
        outGoingCallContainer = findViewById(R.id.out_going_call_container);
        callEndedContainer = findViewById(R.id.call_ended_container);
        onCallContainer = findViewById(R.id.on_calling_container);
        onVideoCallContainer =findViewById(R.id.on_video_calling_container);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        userId= getIntent().getStringExtra("userId");
        displayName = getIntent().getStringExtra("displayName");
        displayPicture = getIntent().getStringExtra("displayPicture");
        callType = getIntent().getStringExtra("callType");
        isCaller = getIntent().getBooleanExtra("isCaller",false);

        // The chat manager is tied to this call's other user, so every outcome message goes into
        // that conversation.
        callNotifier = new PrivateChatManager(this,userId,displayName,displayPicture);

        app.notification.NotificationHelper activityHelper = new app.notification.NotificationHelper(this);
        // The receiver must exist before the registerReceiver call below and before onResume
        // registers it locally.
        createCallReceiver();
        loadDisplayPictures();

        registerReceiver(callReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        callStateTracker.saveActiveCall(userId);

        // The caller binds the service immediately. The callee waits until acceptCall, so an
        // unanswered incoming call never starts the client.
        if(isCaller){
            outGoingCallContainer.setVisibility(View.VISIBLE);
            try {
                playOutgoingRingtone();
            } catch (IOException e) {
                e.printStackTrace();
            }

            bindCallService();

        }
        else{
            // isDeviceSupported is the negation of ActivityUtils.shouldWakeScreen, so these wake
            // and unlock flags are added when that check returns true. If the check throws, the
            // flags are not added.
            if(!isDeviceSupported()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            }
            incomingCallContainer.setVisibility(View.VISIBLE);
            showIncomingCallMessage();

            try {
                playIncomingRingtone();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }

    }

    @Override
    protected void onDestroy() {
        // Tears down in a fixed order: unbind the service, clear the stored call, drop the system
        // receiver, stop the timer, restore the audio routing and mode, then release the player
        // and vibrator.
        super.onDestroy();

        // Unbinding a connection that was never bound would throw, hence the flag.
        if(isServiceBound)
            unbindService(serviceConnection);

        callStateTracker.clearActiveCall();

        unregisterReceiver(callReceiver);

        if(callTimer!=null)
            callTimer.cancel();

        // Turns the speaker off only if this screen turned it on, then always restores normal
        // audio mode.
        if(isSpeakerOn){
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);

        if(ringtonePlayer!=null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        }

        if(vibrator!=null)
            vibrator.cancel();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the proximity readings and the local broadcasts, so a reject or cancel
        // sent while paused does not reach this activity.
        sensorManager.unregisterListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver gets one local registration per action, matching the checks in
        // createCallReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("callRejected"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter("cancelCall"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        sensorManager.registerListener(this, proximitySensor,SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            boolean isCallTypeVoiceCall = callType.equals("voiceCall");

            // Only voice calls blank the screen. A reading equal to the sensor's maximum range
            // counts as far; anything smaller, such as 0.0 against a maximum of 5.0, counts as
            // near.
            if(isCallTypeVoiceCall) {
                if (event.values[0] == event.sensor.getMaximumRange()) {
                    // Far
                    isNearEar = false;
                    showDisplayPicture();
                } else {
                    // Near
                    isNearEar = true;
                    hideDisplayPicture();
                }
            }

            }


            }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Leaving the screen, for example with the home key, ends the call in whatever phase is
     * visible, checked in order: cancel an outgoing call, reject an incoming one, or hang up an
     * active voice or video call.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(outGoingCallContainer.getVisibility()==View.VISIBLE){
            cancelCallService();

        }
        else if(incomingCallContainer.getVisibility()==View.VISIBLE){
            rejectCallService();
        }
        else if(onCallContainer.getVisibility()==View.VISIBLE){
            // Hangs up only once the service is connected. endCall runs right away, and its latch
            // absorbs the later ended callback.
            if(callService!=null) {
                callService.hangUp();
                endCall(1003);
            }
        }
        else if(onVideoCallContainer.getVisibility()==View.VISIBLE){
            if(callService!=null) {
                callService.hangUp();
                endCall(1003);
            }
        }
    }

    /**
     * Only wired headphones or headsets count, so a Bluetooth device leaves this false. Below API
     * 23 it always returns false.
     */
    private boolean isHeadsetConnected(){

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            AudioDeviceInfo[] infos = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo info : infos) {
                if (info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || info.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
        }

        return false;

    }



    /**
     * The class-name check keeps callService set only for CallingService. startClient is called
     * before the listener is attached, and registration is later reported to
     * callListener.onClientRegistered.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (CallingService.class.getName().equals(name.getClassName())) {
                isServiceBound = true;
                callService = (CallingService.CallBinder) service;

                callService.startClient();
                callService.setCallListener(callListener);

                Log.e("calling progress","service connected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (CallingService.class.getName().equals(name.getClassName())) {
                isServiceBound = false;

                // Detaches the listener before dropping the reference, so no callback reaches this
                // activity after disconnect.
                callService.removeCallListener();
                callService = null;
                Log.e("calling progress","service disconnected");

            }
        }
    };

    /**
     * Receives call events from the service and drives the screen changes, audio routing and timer
     * for both sides.
     */
    final CallingService.CallListener callListener = new CallingService.CallListener() {

        @Override
        public void onVideoTrackAdded() {

            attachVideoViews();

        }

        @Override
        public void onVideoCallEstablished() {
            // In-call mode makes the volume keys control the call stream. Without a wired headset,
            // video defaults to the speaker, and isSpeakerOn is set so onDestroy turns the speaker
            // off again.
            CallActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            audioManager.setMode(AudioManager.MODE_IN_CALL);
            if(!isHeadsetConnected()){
                isSpeakerOn = true;
                audioManager.setSpeakerphoneOn(true);
            }
            stopRingtone();

            Log.e("callListener", "onVideoCallEstablished");

            // Only the caller switches screens here, because the callee already showed the video
            // container in acceptCall.
            if(isCaller) {
                outGoingCallContainer.setVisibility(View.GONE);
                onVideoCallContainer.setVisibility(View.VISIBLE);
            }

            startCallTimer();
        }

        @Override
        public void onClientRegistered() {

            Log.e("calling progress inter","registered");
            // The caller's call goes out through InitiateCallService, while the callee calls back
            // through the bound service.
            if (isCaller) {
                makeCall();
            } else {

                remakeCall();

            }
        }

        @Override
        public void onVideoCallEnded() {

            // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, which gives the volume
            // keys back their default stream.
            CallActivity.this.setVolumeControlStream(Integer.MIN_VALUE);
            removeVideoViews();
            stopTimer();
            endCall(1003);
        }

        @Override
        public void onClientRegistrationFailed(SinchError error) {
            // A failed registration closes the screen silently, with no ended message and no chat
            // note.
            Log.e("calling progress inter","register failed");
            stopAlert();
            finish();

        }

        @Override
        public void onCallEnded() {
            CallActivity.this.setVolumeControlStream(Integer.MIN_VALUE);
            stopTimer();
            endCall(1003);

        }

        @Override
        public void onCallEstablished() {
            CallActivity.this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // Applies the speaker choice the user may have made while the call was ringing.
            audioManager.setSpeakerphoneOn(isSpeakerOn);
            if(isCaller) {
                outGoingCallContainer.setVisibility(View.GONE);
                stopAlert();
                onCallContainer.setVisibility(View.VISIBLE);
            }
            startCallTimer();
        }

        @Override
        public void onVideoTrackResumed() {

            // Hides the paused notice that onVideoTrackPaused showed.
            TextView videoCallPause = findViewById(R.id.videoCallPausedMessage);
            videoCallPause.setVisibility(View.GONE);

        }

        @Override
        public void onVideoTrackPaused() {

            TextView videoCallPause = findViewById(R.id.videoCallPausedMessage);
            videoCallPause.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Returns the negation of shouldWakeScreen. Any exception counts as supported, so onCreate
     * then skips the wake and unlock flags.
     */
    public boolean isDeviceSupported() {

        boolean isSupported = true;

        try {

             isSupported = !ActivityUtils.shouldWakeScreen(getApplicationContext());
        }
         catch (Exception e) {
            isSupported = true;
        }

        return isSupported;

    }

}
