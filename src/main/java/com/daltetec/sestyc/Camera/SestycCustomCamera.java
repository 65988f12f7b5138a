/*
 * Runs a full-screen Camera2 capture screen that takes a photo, records a video while the capture
 * button is held, or renders typed text onto a coloured background, then hands the result on
 * according to taskType. Control starts in onCreate. Once permission is held and the TextureView
 * surface exists, openCamera opens the chosen lens, cameraStateCallback builds the preview
 * session, and its onConfigured callback calls initViews to bind the controls. Recording swaps the
 * preview session for one that also feeds MediaRecorder. stopRecording trims the file on a worker
 * thread and routes it, mirroring front-lens clips through composeVideo first. Gallery picks and
 * crops return through onActivityResult.
 */
package com.daltetec.sestyc.Camera;

import com.coremedia.iso.boxes.TimeToSampleBox;
import com.coremedia.iso.boxes.TrackBox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Size;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.dialog2.StoryGalleryOptionDialog;
import app.story.StoryImageStore;
import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.ExifBitmapLoader;
import app.util.FileUtils;
import app.util.ImageSaver;
import app.util.PermissionUtils;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamPrepareActivity;
import com.daltetec.sestyc.Activities.Main.UploadStory.StoryEditorActivity;
import com.daltetec.sestyc.Activities.Main.UploadStory.StoryVideoResult;
import com.daltetec.sestyc.CustomWidgets.AutoFitTextureView;
import com.daltetec.sestyc.LayoutManager.PickerLayoutManager;
import com.daltetec.sestyc.PhotoEditor.ColorPickerAdapter;
import com.daltetec.sestyc.PhotoEditor.CustomColorObject;
import com.daltetec.sestyc.SestycCameraImageResult;
import com.daltetec.sestyc.SestycCameraVideoResult;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.google.android.material.card.MaterialCardView;

import com.yalantis.ucrop.UCrop;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Implements StoryGalleryOptionDialog.GalleryOptionListener so the dialog opened from the gallery
 * button can call onImageGallery or onVideoGallery, which start pickers whose results come back
 * through onActivityResult with request codes 1 and 2.
 */
public class SestycCustomCamera extends AppCompatActivity implements StoryGalleryOptionDialog.GalleryOptionListener {

    /**
     * taskType 1 returns a result to the caller. 2 (a new moment) hands the capture to
     * SestycCameraImageResult or SestycCameraVideoResult. Story upload is the literal 3 throughout.
     */
    final int messageTaskCode = 1;
    final int momentTaskCode = 2;

    /**
     * Compared with messageTaskCode, momentTaskCode and the literal 3 wherever a photo, text image
     * or video is finished; a value outside these makes takePhoto and the video routing do nothing
     * with the capture. It also decides whether setupModePicker offers the live entry and whether
     * loadLastGalleryImage shows the gallery button.
     */
    int taskType; // Based on corresponding activity

    /**
     * Chosen by openCamera as the camera output size whose width-to-height ratio is nearest the
     * view's height-to-width ratio, then used to size the SurfaceTexture buffer for both the
     * preview and the recording sessions. It stays null until the first openCamera reaches the
     * selection loop, which startRecording checks before doing anything.
     */
    Size previewSize; // The size of the camera preview

    // Photo or video mode id
    final int photoModeId = 101;
    final int videoModeId = 102;
    final int textModeId = 103;
    /**
     * Set to photoModeId each time initViews runs and otherwise changed only by onModeSelected;
     * onCaptureTouch reads it to decide whether a release takes a photo or a press starts
     * recording, and textModeId makes both of those branches inert.
     */
    int currentMode;

    // For custom Camera 2
    Handler backgroundHandler;
    /**
     * Started in onResume and stopped in onPause, onStop and onDestroy; between a stop and the
     * next start both fields are null. The handler receives the repeating preview request, the
     * one-shot photo capture and the recording session's callbacks, while the preview session and
     * the device callbacks are given a null handler.
     */
    HandlerThread backgroundThread;

    /**
     * Single-permit semaphore. closeCamera acquires it before tearing the camera down and releases
     * it in its finally block, and each of the three device state callbacks also calls release on
     * entry.
     */
    private final Semaphore cameraLock = new Semaphore(1);

    // Using camera 2 api
    ImageView switchLensButton;
    CameraManager cameraManager;
    CameraDevice cameraDevice;
    CaptureRequest.Builder requestBuilder;
    CameraCaptureSession captureSession;
    MediaRecorder mediaRecorder;
    /**
     * Read from the chosen camera's characteristics in openCamera. prepareMediaRecorder switches
     * on it, which unboxes the Integer, so recording needs openCamera to have run first; only 90
     * and 270 become an orientation hint.
     */
    Integer sensorOrientation;
    /**
     * Requested lens direction; switchCamera flips it between back and front and chooseCamera
     * looks for a camera that matches it. stopRecording copies it to decide whether a finished
     * video is mirrored through composeVideo.
     */
    int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
    AutoFitTextureView textureView;
    String cameraId;
    /**
     * Because prepareMediaRecorder creates a path only when this is null or empty, every later
     * recording in the same activity writes to the path it already holds, and stopRecording may
     * replace it with the file written by trimVideoClips.
     */
    String videoPath; // Where to store, temporarily, the output video

    // Photo editor related
    TextView flashPicCounter;
    /**
     * Shown while a video is trimmed or composed and while the text image is saved;
     * onUploadTextClick also treats its visibility as a busy flag, and PhotoSaveListener hides it
     * when the bitmap arrives.
     */
    ProgressBar progressBar;
    PhotoEditorView photoEditorView;
    PhotoEditor photoEditor;
    ImageView textColorButton; // Button allowing to change background and/or text color
    ImageView backgroundColorButton; // Button allowing to change background and/or text color
    RecyclerView textColorRecycler;
    RecyclerView textFontPicker;
    EditText textInput;
    SeekBar fontSizeSlider;
    ConstraintLayout bottomContainer;
    LinearLayout storyTextTools;
    MaterialCardView textAlignmentTool;
    MaterialCardView textColorTool;
    MaterialCardView backgroundColorTool;
    MaterialCardView finishEditingButton;

    // Photo gallery button
    RelativeLayout photoEditorContainer;
    RelativeLayout galleryContainer;
    boolean galleryHasImage = false; // Flag used to decide whether to show the button allowing user to select image or not

    // Buttons
    MaterialCardView captureButton;
    MaterialCardView uploadTextButton;
    RecyclerView cameraModePicker;
    /**
     * Its saveBitmap return value becomes the "image_path" extra for task 1, both for camera
     * photos in takePhoto and for text images in PhotoSaveListener.
     */
    final ImageSaver imageSaver = new ImageSaver(SestycCustomCamera.this);

    // This is used as flag to prevent the user from launching the live stream preparation activity
    boolean liveLaunched = false;

    /**
     * Shared index into backgroundResIds and textColorResIds, moved by both cycleBackgroundStyle
     * and cycleTextColor through 0 to 11 and back to 0, and reset to 0 by onBackPressed.
     * initColorResources adds twelve entries to each list, so every index in that range resolves.
     */
    int backgroundIndex = 0;
    /**
     * Adapter position of the highlighted font card in textFontPicker; onFontSelected changes it
     * only when the newly chosen index differs and the old card's view is found.
     */
    int selectedFontIndex = 0;
    /**
     * Set by setupModePicker itself so that later initViews calls, which follow each configured
     * preview session, keep the existing adapter and scroll position instead of rebuilding the
     * picker.
     */
    boolean modePickerReady = false;
    /**
     * While element 0 is true, onCaptureTouch ignores presses and releases and switchCamera
     * returns at once.
     */
    final boolean[] inputLocked = new boolean[]{false};

    // Resources for the text mode backgrounds and the matching button icons
    final ArrayList<Integer> backgroundResIds = new ArrayList<>();
    /**
     * Icons for textColorButton and backgroundColorButton, paired by index with backgroundResIds
     * so the icon shown matches the background drawn for backgroundIndex.
     */
    final ArrayList<Integer> textColorResIds = new ArrayList<>();
    /**
     * Width left for the mode picker's items after the side padding, computed in initViews.
     */
    int pickerWidth = 0;

    /**
     * Next alignment for cycleTextAlignment: 0 applies start, 1 applies end and 2 applies centre,
     * after which it wraps to 0.
     */
    int alignmentIndex = 0;

    /**
     * Set true only after mediaRecorder.start succeeds inside the recording session callback, and
     * cleared by stopRecording and closeCamera; stopRecording returns at once while it is false.
     */
    boolean isRecording = false;
    // True while the capture button is pressed
    boolean captureHeld = false;

    /**
     * Opens the camera as soon as the view's SurfaceTexture exists. openCamera reads the view's
     * width and height and createCameraPreviewSession needs the texture, so neither can run before
     * this callback or an isAvailable check.
     */
    final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                openCamera();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Receives Camera2 device events for openCamera. Opening builds the preview session;
     * disconnection and errors close the device, clear cameraDevice and show the unable-to-open
     * message.
     */
    final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice device) {
            // This is called when the camera is open
            cameraLock.release();
            // The field must be set before createCameraPreviewSession, which reads cameraDevice to
            // build both the request and the session.
            cameraDevice = device;
            try {
                createCameraPreviewSession();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice currentCameraDevice) {
            cameraLock.release();
            currentCameraDevice.close();
            cameraDevice = null;
            CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_open_camera), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(CameraDevice currentCameraDevice, int error) {
            cameraLock.release();
            // onError closes whatever cameraDevice holds rather than the device it is given;
            // before onOpened the field is still null and nothing is closed.
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_open_camera), Toast.LENGTH_LONG).show();

        }

    };
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestCameraPermissions.
     */
    private final int cameraPermissionRequestCode = 101;


    /**
     * Builds the live preview: sizes the texture buffer to previewSize, creates a preview request
     * aimed at a single Surface over it and opens a session on that Surface. Requires
     * cameraDevice, previewSize and an available texture; a failed configuration is ignored and
     * leaves no session.
     */
    private void createCameraPreviewSession() throws CameraAccessException {

        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(surfaceTexture);
        requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        requestBuilder.addTarget(surface);

        // Create a capture session
        cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
            // On success the session is stored, the repeating preview starts and initViews runs,
            // so view binding happens again after every preview session, including those rebuilt
            // after a failed recording.
            @Override
            public void onConfigured(CameraCaptureSession session) {
                // The device may have been closed by switchCamera or closeCamera while the session
                // was being configured; in that case the new session is dropped.
                if (cameraDevice == null) {
                    return;
                }

                captureSession = session;
                try {
                    updatePreview();
                    initViews();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
            }
        }, null);
    }


    /**
     * Replaces the preview session with one feeding both the preview Surface and the MediaRecorder
     * Surface, then starts recording once that session is configured. Returns without effect until
     * the camera is open, the texture exists and a preview size has been picked.
     */
    private void startRecording() {
        if (null == cameraDevice || !textureView.isAvailable() || null == previewSize) {
            return;
        }
        try {
            closeCaptureSession();
            // prepareMediaRecorder must finish before getSurface is called below, because a
            // surface-source recorder only provides its input Surface after prepare.
            prepareMediaRecorder();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // requestBuilder now holds a record template; takePhoto and updatePreview reuse
            // whatever builder this field holds.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaces = new ArrayList<>();

            // Set up Surface for the camera preview
            Surface previewSurface = new Surface(texture);
            surfaces.add(previewSurface);
            requestBuilder.addTarget(previewSurface);

            // Set up Surface for the MediaRecorder
            Surface recorderSurface = mediaRecorder.getSurface();
            // Both surfaces go into the session list and into the request, so frames reach the
            // screen and the encoder at the same time.
            surfaces.add(recorderSurface);
            requestBuilder.addTarget(recorderSurface);

            // Start a capture session
            // Once the session starts, we can update the UI and start recording
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        updatePreview();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    // Start the recorder, then update UI
                    try{
                        // Runs on the background thread; if start throws IllegalStateException,
                        // isRecording stays false and only the error toast appears.
                        mediaRecorder.start();
                        isRecording = true;
                        runOnUiThread(()->{
                            onRecordingStarted();
                            // If the finger was lifted before the session finished configuring,
                            // captureHeld is already false, so the clip is stopped and routed
                            // straight after starting.
                            if (!captureHeld) stopRecording();
                        });
                    }catch (IllegalStateException e){
                        CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_record_video), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    CustomToast2.makeToast(SestycCustomCamera.this, "Failed", Toast.LENGTH_SHORT).show();
                }

                private void onRecordingStarted() {
                    setRecordingUi(true);
                }

            }, backgroundHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * quitSafely lets already queued messages run and join waits for the thread to end, so no
     * callback is still running on it afterwards. The null check makes the repeated calls from
     * onPause, onStop and onDestroy do nothing after the first.
     */
    private void stopBackgroundThread() throws InterruptedException {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    /**
     * Does nothing unless isRecording. Trimming runs on a worker thread, and the video is handed on
     * from the UI thread afterwards.
     */
    private void stopRecording() {
        if(!isRecording)return;
        try {
            // Stop recording
            mediaRecorder.stop();
            // reset returns the recorder to its idle state after stop; prepareMediaRecorder still
            // releases it and builds a new one before the next recording.
            mediaRecorder.reset();
            isRecording = false;
            runOnUiThread(this::restoreCaptureUi);
            playSound(R.raw.capture_video_end);
            // Prevent user interaction when trimming long video
            progressBar.setVisibility(View.VISIBLE);
            // The recording session is closed here, and no new preview session is created on this
            // path.
            closeCaptureSession();
            // The routing below reads the facing the video was recorded with, since switchCamera
            // changes the field as soon as this returns.
            final int lensFacing = this.lensFacing;
            // Trimming runs off the UI thread; the routing is posted back with runOnUiThread
            // because it touches views and starts activities.
            new Thread(() -> {
            try {
                // If trimming throws, the assignment is skipped and videoPath keeps the untrimmed
                // file, which is then routed as usual.
                videoPath = trimVideoClips(videoPath);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);


            // Send video to corresponding activity based on task type
            if (taskType == messageTaskCode) {
                // Back-lens recordings are returned as recorded under "video_path", and the path
                // is also kept in preferences. Front-lens recordings go through composeVideo,
                // which delivers the result itself. Task 2 goes on to SestycCameraVideoResult.
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    // Save video path into shared preference
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString("video_message_path", videoPath);
                    editor.apply();

                    // Send format type and video path via intent
                    Intent i = new Intent();
                    i.putExtra("format", "video");
                    i.putExtra("video_path", videoPath);
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    composeVideo(videoPath);
                }
            }else if(taskType == 3){
                // User want to send video as story
                if(lensFacing == CameraCharacteristics.LENS_FACING_BACK){
                    // Back lens recordings are used directly, others are composed first
                    // Send user to video story activity for result confirmation
                    Intent i = new Intent(SestycCustomCamera.this, StoryVideoResult.class);
                    i.putExtra("video_path", videoPath);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }else{
                    composeVideo(videoPath);
                }
            }else if(taskType == momentTaskCode){
                // New moment: the video goes to the moment flow's result screen, front lens
                // recordings after composing as for the story
                if(lensFacing == CameraCharacteristics.LENS_FACING_BACK){
                    startVideoResult(videoPath);
                }else{
                    composeVideo(videoPath);
                }
            }
            });
            }).start();


        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example after a very short press; the preview session is then rebuilt so the camera
            // image comes back.
            isRecording = false;
            runOnUiThread(this::restoreCaptureUi);
            closeCaptureSession();
            CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_record_video), Toast.LENGTH_LONG).show();
            if (null != cameraDevice) {
                try {
                    createCameraPreviewSession();
                } catch (CameraAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Stops an ongoing recording first, which starts its trimming and routing, then flips
     * lensFacing, closes the device and session and reopens. If the texture is not available yet,
     * the listener reopens the camera once it is.
     */
    private void switchCamera() throws CameraAccessException {
        if (inputLocked[0]) return;

        if (isRecording) {
            stopRecording();
        }
        if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
            lensFacing = CameraCharacteristics.LENS_FACING_FRONT;
        } else {
            lensFacing = CameraCharacteristics.LENS_FACING_BACK;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        closeCaptureSession();
        if (!textureView.isAvailable()) {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        } else {
            openCamera();
        }
    }

    /**
     * Puts the session into automatic control mode and repeats the current request on the
     * background handler; IllegalStateException, thrown when the session is no longer active, is
     * only logged.
     */
    private void updatePreview() throws CameraAccessException {
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the second video indicator with the grow animation when video mode is entered.
     */
    private void showVideoModeIndicator(){
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.scale1);
        ImageView videoModeIndicator2 = findViewById(R.id.videoModeIndicator2);
        videoModeIndicator2.setVisibility(View.VISIBLE);
        videoModeIndicator2.setAnimation(animation1);

    }

    /**
     * Setting the listener is enough to start the camera, because onSurfaceTextureAvailable calls
     * openCamera once the surface exists.
     */
    private void initTextureView(){
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * The capture reuses the preview request builder. The image kept is textureView.getBitmap(),
     * the frame shown in the view at the view's size. Tasks 1, 2 and 3 act on it.
     */
    private void takePhoto() {
        // No session exists before the preview is configured or after recording closed it, so a
        // tap then does nothing, not even the sound.
        if(captureSession == null)return;
        // Play capture feedback sound
        playSound(R.raw.camera_capture_sound);

        // Request one-time photo capture
        try {
            // The capture is sent without a result callback, so nothing waits for it before
            // getBitmap reads the view below.
            captureSession.capture(requestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // Get photo
        Bitmap bitmap = textureView.getBitmap();
        ByteArrayOutputStream saveImageBitmap = new ByteArrayOutputStream();

        if (taskType == messageTaskCode) {
            // Save image to a file then send it to the corresponding activity
            Intent i = new Intent();
            i.putExtra("format", "image");
            // saveBitmap writes the file and its returned path goes back to the caller; finishing
            // with a zero transition closes the camera without animation.
            i.putExtra("image_path", imageSaver.saveBitmap(bitmap));
            setResult(RESULT_OK, i);
            finish();
            overridePendingTransition(0, 0);
        }else if(taskType == 3) { // 3 = story upload task
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, saveImageBitmap);
            StoryImageStore storyImageStore = new StoryImageStore(this);
            // StoryImageStore writes the image and uCrop then reads it back from
            // getStoryImagePath; the crop result arrives in onActivityResult with
            // UCrop.REQUEST_CROP.
            storyImageStore.saveStoryImage(bitmap);
            startCrop(Uri.fromFile(new File(storyImageStore.getStoryImagePath()))); // Crop the saved image
        }else if(taskType == momentTaskCode) { // 2 = new moment
            startImageResult(bitmap);
        }
    }

    /**
     * Task 2 (new moment): the photo (or the text image, from PhotoSaveListener) goes to
     * SestycCameraImageResult, which reads it as Base64 JPEG from "image_path".
     */
    void startImageResult(Bitmap bitmap) {
        // The JPEG is written at quality 100 and Base64.DEFAULT inserts line breaks into the
        // encoded text. apply updates the in-memory preferences at once and writes to disk later,
        // and finish after startActivity removes the camera from the back stack.
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegBytes);
        getPreferences().edit().putString("image_path", Base64.encodeToString(jpegBytes.toByteArray(), Base64.DEFAULT)).apply();
        startActivity(new Intent(SestycCustomCamera.this, SestycCameraImageResult.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Task 2 (new moment): the recorded video goes to SestycCameraVideoResult under "video_path".
     */
    private void startVideoResult(String path) {
        Intent i = new Intent(SestycCustomCamera.this, SestycCameraVideoResult.class);
        i.putExtra("video_path", path);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Tears down in order: session, device, then the recorder. A recording still in progress is
     * dropped rather than routed: the recorder is released and isRecording is cleared with the
     * capture UI restored, without stopping or handing on the file.
     */
    private void closeCamera() {
        try {
            cameraLock.acquire();
            closeCaptureSession();
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != captureSession) {
                captureSession.close();
            }

            if (null != mediaRecorder) {
                mediaRecorder.release();
                mediaRecorder = null;
                if (isRecording) {
                    isRecording = false;
                    restoreCaptureUi();
                }
            }
        } catch (InterruptedException e) {
            // Converts an interrupt while waiting for the permit into an unchecked exception; the
            // finally block still releases.
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            cameraLock.release();
        }
    }

    /**
     * Nulling the field makes takePhoto's guard and later closes see that no session exists.
     */
    private void closeCaptureSession(){
        if (null != captureSession) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Output always goes to the same cache file, so each crop replaces the previous one. uCrop
     * scales results larger than 2048 on either side down, and starting it from this activity
     * delivers the result to onActivityResult.
     */
    final void startCrop(Uri uri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "result_u_crop.jpg"));
        if (destinationUri != null){
            UCrop.of(uri, destinationUri)
                    .withMaxResultSize(2048, 2048)
                    .start(this);
        }
    }

    /**
     * true shows the recording indicator and hides the gallery button and the mode picker, keeping
     * them out of reach while recording; false reverses this and shows the second indicator again.
     */
    private void setRecordingUi(boolean enable) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale2);
        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.scale1);

        MaterialCardView videoModeIndicator = findViewById(R.id.videoModeIndicator);
        ImageView videoModeIndicator2 = findViewById(R.id.videoModeIndicator2);

        if (enable) {
            // Show that user is currently recording a video
            videoModeIndicator.setVisibility(View.VISIBLE);

            // Make changes for recording
            galleryContainer.setVisibility(View.INVISIBLE);
            cameraModePicker.setVisibility(View.INVISIBLE);
            videoModeIndicator.setAnimation(animation1);
            videoModeIndicator2.setVisibility(View.GONE);

        } else {

            // Hide the record indicator
            videoModeIndicator.setAnimation(animation);
            videoModeIndicator.setVisibility(View.GONE);

            // Make changes when finished recording
            galleryContainer.setVisibility(View.VISIBLE);
            cameraModePicker.setVisibility(View.VISIBLE);
            videoModeIndicator2.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Output goes to a new timestamped file and the input file is kept. onCompleted is routed to
     * onComposeFinished and onFailed to onComposeFailed. Both post to the UI thread before touching
     * views, and progressBar stays visible until one of them runs.
     */
    private void composeVideo(String inputPath) {
        // The composed video is written to a new file
        progressBar.setVisibility(View.VISIBLE);
        // The input file stays on disk; only outputPath holds the mirrored copy.
        final String outputPath = createOutputVideoPath(SestycCustomCamera.this);

        // flipHorizontal mirrors every frame left to right; this method is reached only from
        // stopRecording for recordings not made with the back lens.
        Mp4Composer setting = new Mp4Composer(
                inputPath,
                outputPath
        ).flipHorizontal(true).listener(new Mp4Composer.Listener() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onCompleted() {
                runOnUiThread(() -> onComposeFinished(outputPath));
            }

            @Override
            public void onFailed(Exception e) {
                runOnUiThread(() -> onComposeFailed(inputPath));
            }

            private void onComposeFinished(String outputPath) {
                progressBar.setVisibility(View.GONE);
                // Send the video to the corresponding activity
                if (taskType == messageTaskCode) {
                    // Save video path into shared preference
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString("video_message_path", outputPath);
                    editor.apply();

                    // Send video to message activity
                    Intent i = new Intent();
                    i.putExtra("format", "video");
                    // Task 1 receives composed and fallback paths under "video_uri", while the
                    // back-lens branch in stopRecording uses "video_path".
                    i.putExtra("video_uri", outputPath);
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (taskType == 3) {
                    // Start video result activity with video absolute path as extra
                    Intent i = new Intent(SestycCustomCamera.this, StoryVideoResult.class);
                    i.putExtra("video_path", outputPath);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (taskType == momentTaskCode) {
                    startVideoResult(outputPath);
                }
            }

            // On failure every task falls back to the uncomposed input path.
            private void onComposeFailed(String path) {
                progressBar.setVisibility(View.GONE);
                if (taskType == messageTaskCode) {
                    // Save video path into shared preference
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString("video_message_path", path);
                    editor.apply();

                    // Send video to message activity
                    Intent i = new Intent();
                    i.putExtra("format", "video");
                    i.putExtra("video_uri", path);
                    setResult(RESULT_OK, i);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (taskType == 3) {
                    // Start video result activity with video absolute path as extra
                    Intent i = new Intent(SestycCustomCamera.this, StoryVideoResult.class);
                    i.putExtra("video_path", path);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                } else if (taskType == momentTaskCode) {
                    startVideoResult(path);
                }
            }
        });


        setting.start();
    }

    /**
     * Returns null when the query yields no cursor or no row. Otherwise it returns the DATA column
     * of the first row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column; the result is used for picked videos on request code 2.
        String result = null;
        String[] proj = { MediaStore.Video.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            if (cursor.moveToFirst()) result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the first camera whose LENS_FACING equals lensFacing, otherwise the first id the
     * manager lists, and null only when the list is empty. Example: front requested on a device
     * listing only a back camera returns that back camera's id, so lensFacing and the opened lens
     * then disagree.
     */
    private String chooseCamera(String[] cameraIdList) throws CameraAccessException {
        // Check if a camera is available through this device
        if(cameraIdList.length == 0) return null;

        try{
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing) {
                    return id;
                }
            }
        }catch (CameraAccessException e){
            e.printStackTrace();
            return cameraManager.getCameraIdList()[0];
        }

        // If required lens facing is not available, fallback to the first one
        return cameraManager.getCameraIdList()[0];
    }



    /**
     * Returns false as soon as any permission from PermissionUtils.cameraPermissions is not
     * granted; an empty list yields true.
     */
    private boolean hasCameraPermissions() {
        String[] permissions = PermissionUtils.cameraPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called from the preview session's onConfigured, so it runs each time a preview session is
     * configured, not once per activity. It measures the screen, binds views, builds the text-mode
     * editor and colour picker and attaches listeners, while setupModePicker runs only on the
     * first call.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        // Side padding is a fifth of the screen width. Example: width 1080 gives 216 px per side
        // and pickerWidth 1080 - 432 = 648.
        float horizontalPadding = (screenWidth / 5f);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pickerWidth = screenWidth - ((int) horizontalPadding * 2);
        cameraModePicker.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);

        // Must precede createDefaultBackgroundBitmap below, which reads the first entry of
        // backgroundResIds.
        initColorResources();

        // Any newly configured preview session returns the mode to photo.
        currentMode = photoModeId;

        // Init every button and view
        switchLensButton = findViewById(R.id.switchLens);
        ImageView goBack = findViewById(R.id.backButton);
        textColorButton = findViewById(R.id.textInputColorButton);
        textColorRecycler = findViewById(R.id.add_text_color_recycler_view);
        textFontPicker = findViewById(R.id.textFontPicker);
        captureButton = findViewById(R.id.captureButton);
        bottomContainer = findViewById(R.id.bottomContainer);
        storyTextTools = findViewById(R.id.storyTextTools);
        textAlignmentTool = findViewById(R.id.text_alignment_tool);
        textColorTool = findViewById(R.id.text_color_tool);
        backgroundColorTool = findViewById(R.id.background_color_tool);
        finishEditingButton = findViewById(R.id.finish_editing_text_button);
        backgroundColorButton = findViewById(R.id.background_color);
        fontSizeSlider = findViewById(R.id.fontSizeSlider);
        photoEditorContainer = findViewById(R.id.photoEditorViewContainer);
        photoEditorView = findViewById(R.id.photoEditorView);
        textInput = findViewById(R.id.textInput);
        flashPicCounter = findViewById(R.id.flash_pic_counter);
        photoEditorView.getSource().setImageBitmap(createDefaultBackgroundBitmap());
        // Pinch scaling of added text is turned off, so added text cannot be resized by pinching.
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(false)
                .build();

        // Init upload text button
        uploadTextButton = findViewById(R.id.uploadTextButton);
        progressBar = findViewById(R.id.progressBar);

        // Init "add text color" recycler
        setupTextColorPicker();


        // Text size and slider start at the same value. The slider's progress is used directly as
        // the size in scaled pixels, so progress 30 gives 30 sp and progress 0 gives size zero.
        textInput.setTextSize(18);
        fontSizeSlider.setProgress(18);

        if (!modePickerReady) setupModePicker();

        // Handle click events
        switchLensButton.setOnClickListener(this::onSwitchLensClick);
        goBack.setOnClickListener(this::onBackClick);

        captureButton.setOnTouchListener(this::onCaptureTouch);

        // When the text input is clicked
        textInput.setOnFocusChangeListener(this::onTextFocusChanged);
        // The finish button turns the typed text into an image through onUploadTextClick.
        finishEditingButton.setOnClickListener(this::onUploadTextClick);
        // textColorButton steps the shared backgroundIndex through cycleBackgroundStyle.
        textColorButton.setOnClickListener(this::cycleBackgroundStyle);

        // Handle the seek bar progress change event for text size
        fontSizeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textInput.setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * A running recording is stopped, which starts its trimming and routing, before the back press
     * is handled.
     */
    private void onBackClick(View view){
        if (isRecording) {
            stopRecording();
        }
        onBackPressed();
    }

    /**
     * Photos are taken on release; video starts on press and stops on release, giving
     * hold-to-record. captureHeld tracks the finger so startRecording can stop a clip whose
     * release came before recording began. Other actions are ignored, and returning true consumes
     * every event, so the card's click listeners do not fire.
     */
    private boolean onCaptureTouch(View view, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (inputLocked[0]) break;
                if (currentMode == videoModeId) {
                    if (!isRecording) {
                        playSound(R.raw.capture_video_start);
                        captureHeld = true;
                        startRecording();
                    } else {
                        // A press while already recording only resets the recording UI; the
                        // recorder keeps running until the release.
                        setRecordingUi(false);
                    }
                }


                break;

            case MotionEvent.ACTION_UP:
                // Cleared before the lock check, so a release is noted even while input is locked.
                captureHeld = false;
                if (inputLocked[0]) break;
                if (currentMode == photoModeId) {
                    takePhoto();
                } else if (currentMode == videoModeId) {
                    if (isRecording) {
                        stopRecording();
                    } else {
                        setRecordingUi(false);
                    }
                }
        }
        return true;
    }

    private void onSwitchLensClick(View view){
        try {
            switchCamera();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nine swatches for the text colour picker, white first and marked selected; list order is the
     * position ColorPickerAdapter reports back.
     */
    @NonNull
    private ArrayList<CustomColorObject> buildColorObjects() {
        ArrayList<CustomColorObject> list = new ArrayList<>();

        for (int i = 0; i < 9; i++) {
            CustomColorObject colorObject = new CustomColorObject();
            switch (i) {
                case 0:
                    colorObject.setColor("#ffffff"); // white
                    colorObject.setSelected(true);
                    break;
                case 1:
                    colorObject.setColor("#2E80EB"); // blue
                    break;
                case 2:
                    colorObject.setColor("#5899EF"); // blue 2
                    break;
                case 3:
                    colorObject.setColor("#FF3D00"); // red
                    break;
                case 4:
                    colorObject.setColor("#FF9E80"); // red 2
                    break;
                case 5:
                    colorObject.setColor("#087D5D"); // green
                    break;
                case 6:
                    colorObject.setColor("#34C79E"); // green 2
                    break;
                case 7:
                    colorObject.setColor("#7B7B7B"); // grey
                    break;
                case 8:
                    colorObject.setColor("#000000"); // black
                    break;
            }
            list.add(colorObject);
        }
        return list;
    }

    /**
     * Backs "image_path" and "video_message_path"; every preference read and write in this
     * activity goes through AppPreferences.
     */
    private SharedPreferences getPreferences() {
        return AppPreferences.sharedPreferences(this);
    }

    /**
     * Draws the first background resource stretched over a bitmap the size of the display.
     * Example: a 1080 by 2340 display gives 1080 × 2340 × 4 = 10,108,800 bytes of ARGB_8888
     * pixels.
     */
    private Bitmap createDefaultBackgroundBitmap(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Drawable drawable = getResources().getDrawable(backgroundResIds.get(0));
        Canvas canvas = new Canvas();
        Bitmap b = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        drawable.setBounds(0, 0, display.getWidth(), display.getHeight());
        drawable.draw(canvas);

        return b;
    }

    /**
     * Same drawing as the default bitmap for any index: entries 0 to 4 are drawables and 5 to 11
     * are colour resources, which draw as a flat fill. colorIndex must be a valid index into
     * backgroundResIds.
     */
    private Bitmap createBackgroundBitmap(int colorIndex){

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Drawable drawable = getResources().getDrawable(backgroundResIds.get(colorIndex));
        Canvas canvas = new Canvas();
        Bitmap b = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b);
        drawable.setBounds(0, 0, display.getWidth(), display.getHeight());
        drawable.draw(canvas);

        return b;
    }

    /**
     * Steps backgroundIndex 0, 1 and so on up to 11, then wraps (11 becomes 0), redraws the editor
     * background and updates textColorButton's icon. Index 4 alone switches the hint to gray;
     * every other index uses white.
     */
    private void cycleBackgroundStyle(View view){

        if(backgroundIndex < 11){
            backgroundIndex++;
        }else{
            backgroundIndex = 0;
        }



        // Change the text input hint color if some criteria are met
        if(backgroundIndex == 4){
            textInput.setHintTextColor(getResources().getColor(R.color.font_color_gray));
        }else{
            textInput.setHintTextColor(getResources().getColor(R.color.colorWhite));
        }

        // Change background
        photoEditorView.getSource().setImageBitmap(createBackgroundBitmap(backgroundIndex));

        // Change component color
        textColorButton.setImageResource(textColorResIds.get(backgroundIndex));
    }

    /**
     * Example result: the app's external files directory, "/", the current time in milliseconds
     * and ".mp4". When that directory is unavailable the bare file name is returned, and two calls
     * in the same millisecond produce the same name.
     */
    private String createOutputVideoPath(Context context){
        File outputDir = context.getExternalFilesDir(null);
        String dirPath = outputDir == null ? "" : (outputDir.getAbsolutePath() + "/");
        return dirPath + System.currentTimeMillis() + ".mp4";
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then output file, size, rate
     * and encoders, then prepare. A previous recorder is released and replaced rather than reused.
     */
    private void prepareMediaRecorder() throws IOException {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (videoPath == null || videoPath.isEmpty()) {
            videoPath = createOutputVideoPath(this);
        }
        mediaRecorder.setOutputFile(videoPath);
        // The 480p camcorder profile supplies frame rate, size and bit rates, independent of
        // previewSize.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);

        //noinspection SwitchIntDef
        switch (sensorOrientation) {
            // Example: 90 writes a 90-degree hint into the file so players rotate the picture; 0
            // or 180 set no hint. A null sensorOrientation makes this switch throw
            // NullPointerException.
            case 90:
                mediaRecorder.setOrientationHint(90);
                break;
            case 270:
                mediaRecorder.setOrientationHint(270);
                break;
        }

        mediaRecorder.prepare();
    }

    private void restoreCaptureUi(){
        setRecordingUi(false);
    }

    /**
     * Each call creates its own player, which releases itself when playback completes.
     */
    private void playSound(int resId) {
        MediaPlayer player = MediaPlayer.create(SestycCustomCamera.this, resId);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Plays the shrink animation on the video indicator and hides it 200 ms later through a
     * Handler on the calling thread.
     */
    private void showModeIndicatorBriefly(){
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.scale2);

        ImageView videoModeIndicator2 = findViewById(R.id.videoModeIndicator2);
        videoModeIndicator2.setAnimation(animation2);

        new Handler().postDelayed(() -> hideView(videoModeIndicator2),200);
    }

    private static void hideView(ImageView view){
        view.setVisibility(View.GONE);
    }

    /**
     * Builds the mode picker with photo, video and text, plus live for task 3. Snaps are reported
     * to onModeSelected, which matches the snapped item's text against the same string resources,
     * so entries are told apart by label rather than by position.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setupModePicker(){
        modePickerReady = true;

        ArrayList<String> pickerEntries = new ArrayList<>();

        if(taskType == 3){
            pickerEntries.add(getString(R.string.camera_photo_mode));
            pickerEntries.add(getString(R.string.camera_video_mode));
            pickerEntries.add(getString(R.string.camera_text_mode));
            pickerEntries.add(getString(R.string.live));
        }else{
            pickerEntries.add(getString(R.string.camera_photo_mode));
            pickerEntries.add(getString(R.string.camera_video_mode));
            pickerEntries.add(getString(R.string.camera_text_mode));
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        CameraModeAdapter cameraModeAdapter = new CameraModeAdapter(SestycCustomCamera.this, pickerEntries, screenWidth, cameraModePicker, this::scrollModePickerTo);

        PickerLayoutManager pickerLayoutManager = new PickerLayoutManager(SestycCustomCamera.this, PickerLayoutManager.HORIZONTAL, false);
        pickerLayoutManager.setAlphaEnabled(true);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(cameraModePicker);

        cameraModePicker.setLayoutManager(pickerLayoutManager);
        cameraModePicker.setAdapter(cameraModeAdapter);
        cameraModeAdapter.notifyDataSetChanged();
        cameraModePicker.requestLayout();

        // Position 0 is the photo entry, matching the currentMode that initViews sets.
        cameraModePicker.smoothScrollToPosition(0); // Default
        pickerLayoutManager.setOnItemSnapListener(this::onModeSelected);
    }

    /**
     * Indices 0 to 3 cover the four entries of the story list; anything else is dropped before
     * scrolling.
     */
    private void scrollModePickerTo(int index){
        if(index < 0 || index > 3)return; // Ignore positions outside the mode list
        cameraModePicker.smoothScrollToPosition(index);
    }

    private void onModeSelected(View selectedView, int position){
        if(selectedView == null || position < 0 || position > 3)return;

        // Depending on the selected mode, do something different
        String selectedEntry = ((TextView) selectedView).getText().toString();

        // photo mode
        if(selectedEntry.equals(getString(R.string.camera_photo_mode))){

            if(isRecording){
                // Stop whatever operation
                stopRecording();
            }

            if(currentMode != photoModeId){
                // Simply update the UI
                currentMode = photoModeId;

                // Show Texture View
                textureView.setVisibility(View.VISIBLE);

                // Reset textInput
                textInput.setText("");

                // Hide photoEditorView
                photoEditorContainer.setVisibility(View.GONE);

                // Show gallery button (only if task type is for story, hide otherwise)
                if(taskType == 3){
                    // Make sure user has image in gallery
                    if(galleryHasImage){
                        galleryContainer.setVisibility(View.VISIBLE);
                    }else{
                        galleryContainer.setVisibility(View.INVISIBLE);
                    }
                }else{
                    galleryContainer.setVisibility(View.INVISIBLE);
                }

                // Show "switch lens" button
                switchLensButton.setVisibility(View.VISIBLE);

                // Show capture button
                captureButton.setVisibility(View.VISIBLE);

                // Hide and clear the flash picture counter
                flashPicCounter.setVisibility(View.GONE);
                flashPicCounter.setText("");
            }
            // The indicator animation plays on every photo snap, even when photo mode was already
            // active.
            showModeIndicatorBriefly();
        }

        // video mode
        else if(selectedEntry.equals(getString(R.string.camera_video_mode))){
            if(currentMode != videoModeId){
                // Simply update the UI
                currentMode = videoModeId;

                // Show Texture View
                textureView.setVisibility(View.VISIBLE);

                // Reset textInput
                textInput.setText("");

                // Hide photoEditorView
                photoEditorContainer.setVisibility(View.GONE);

                // Show gallery button (only if task type is for story, hide otherwise)
                if(taskType == 3){
                    // Make sure user has image in gallery
                    if(galleryHasImage){
                        galleryContainer.setVisibility(View.VISIBLE);
                    }else{
                        galleryContainer.setVisibility(View.INVISIBLE);
                    }
                }else{
                    galleryContainer.setVisibility(View.INVISIBLE);
                }

                // Show "switch lens" button
                switchLensButton.setVisibility(View.VISIBLE);
                // Show capture button
                captureButton.setVisibility(View.VISIBLE);
                // Hide and clear the flash picture counter
                flashPicCounter.setVisibility(View.GONE);
                flashPicCounter.setText("");

                // The hint toast appears only when switching into video mode, not on repeated
                // snaps to it.
                CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.hold_to_record), Toast.LENGTH_SHORT).show();

                showVideoModeIndicator();
            }
        }

        // text mode
        else if(selectedEntry.equals(getString(R.string.camera_text_mode))){
            if(isRecording){
                // Stop whatever operation
                stopRecording();
            }

            if(currentMode != textModeId){
                currentMode = textModeId;

                // Hide Texture View
                textureView.setVisibility(View.INVISIBLE);

                // show PhotoEditorView Container
                photoEditorContainer.setVisibility(View.VISIBLE);

                // Hide gallery button
                galleryContainer.setVisibility(View.INVISIBLE);

                // Hide "switch lens" button
                switchLensButton.setVisibility(View.INVISIBLE);

                // Hide capture button
                captureButton.setVisibility(View.INVISIBLE);

                // Hide and clear the flash picture counter
                flashPicCounter.setVisibility(View.GONE);
                flashPicCounter.setText("");

            }

            showModeIndicatorBriefly();
        }else if(selectedEntry.equals(getString(R.string.live))){
            // Prevent user from entering live stream preparation mode accidentally
            if(!liveLaunched){
                // The flag is set before starting so further snap callbacks on this entry are
                // ignored; the activity then finishes.
                liveLaunched = true;
                startActivity(new Intent(this, LiveStreamPrepareActivity.class));
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                finish();
            }

        }

    }

    /**
     * Colours are read back by the touched position from the same list given to the adapter, and
     * each pick recolours both the text and the text colour tool card.
     */
    private void setupTextColorPicker() {

        ArrayList<CustomColorObject> colors = new ArrayList<>(buildColorObjects());

        // The color picker for text mode
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(SestycCustomCamera.this, colors);

        // Horizontal list of colors
        LinearLayoutManager llm = new LinearLayoutManager(SestycCustomCamera.this, LinearLayoutManager.HORIZONTAL, false);
        textColorRecycler.setLayoutManager(llm);
        textColorRecycler.setHasFixedSize(true);
        textColorRecycler.setAdapter(colorPickerAdapter);
        textColorRecycler.setNestedScrollingEnabled(false);
        textColorRecycler.addOnItemTouchListener(new ColorPickerAdapter.ColorTouchListener(SestycCustomCamera.this, textColorRecycler, new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from the touch listener and indexes the same nine-entry list;
                // parseColor takes the "#rrggbb" strings set in buildColorObjects.
                CustomColorObject object = colors.get(position);

                // Change text color
                textInput.setTextColor(Color.parseColor(object.getColor()));

                // Also change the card view color
                textColorTool.setCardBackgroundColor(Color.parseColor(object.getColor()));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // We need not to do anything
            }
        }));
    }

    /**
     * Runs on every focus change of textInput. Gaining focus shows the text tools and a freshly
     * built font picker, hides the bottom controls and redraws the current background; losing
     * focus reverses this.
     */
    private void onTextFocusChanged(View view, boolean hasFocus){
        // Tool buttons are bound with the current focus state
        textAlignmentTool.setOnClickListener(this::cycleTextAlignment);
        // The lambda captures hasFocus, so all three listeners are reattached on every change and
        // toggleTextColorPanel gets the state from the latest focus change.
        textColorTool.setOnClickListener(view1 -> toggleTextColorPanel(hasFocus, view1));
        backgroundColorTool.setOnClickListener(this::cycleTextColor);

        if (hasFocus) {
            storyTextTools.setVisibility(View.VISIBLE);
            finishEditingButton.setVisibility(View.VISIBLE);
            setupFontPicker();
            bottomContainer.setVisibility(View.INVISIBLE);
            textColorButton.setVisibility(View.GONE);
            photoEditorView.getSource().setImageBitmap(createBackgroundBitmap(backgroundIndex));
            backgroundColorButton.setImageResource(textColorResIds.get(backgroundIndex));
        } else {
            storyTextTools.setVisibility(View.GONE);
            finishEditingButton.setVisibility(View.GONE);
            textFontPicker.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            textColorRecycler.setVisibility(View.GONE);
            textColorButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order per press: start, end, centre, then start again; start and end are also centred
     * vertically.
     */
    private void cycleTextAlignment(View view){
        if(alignmentIndex == 2){
            // do align center
            textInput.setGravity(Gravity.CENTER);
            alignmentIndex = 0;
        }else if(alignmentIndex == 1){
            // do align end
            textInput.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        }else if(alignmentIndex == 0){
            // do align start
            textInput.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            alignmentIndex++;
        }
    }

    /**
     * While the input has focus this swaps the colour list and the font list. Without focus it
     * also hides the bottom controls while the colour list is open and shows them again when it
     * closes.
     */
    private void toggleTextColorPanel(boolean isFocused, View view){
        if(isFocused){
            if (textColorRecycler.getVisibility() == View.GONE) {
                textColorRecycler.setVisibility(View.VISIBLE);
                textFontPicker.setVisibility(View.GONE);
            } else {
                textColorRecycler.setVisibility(View.GONE);
                textFontPicker.setVisibility(View.VISIBLE);
            }
        }else {
            if (textColorRecycler.getVisibility() == View.GONE) {
                bottomContainer.setVisibility(View.INVISIBLE);
                textColorRecycler.setVisibility(View.VISIBLE);
                textFontPicker.setVisibility(View.GONE);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                textColorRecycler.setVisibility(View.GONE);
                textFontPicker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Advances the same backgroundIndex as cycleBackgroundStyle, with the same wrap from 11 to 0
     * and the same gray hint at 4, but updates backgroundColorButton's icon instead of
     * textColorButton's.
     */
    private void cycleTextColor(View view){
        if(backgroundIndex < 11){
            backgroundIndex++;
        }else{
            backgroundIndex = 0;
        }

        if(backgroundIndex == 4){
            textInput.setHintTextColor(getResources().getColor(R.color.font_color_gray));
        }else{
            textInput.setHintTextColor(getResources().getColor(R.color.colorWhite));
        }
        // Change background
        photoEditorView.getSource().setImageBitmap(createBackgroundBitmap(backgroundIndex));

        // Change color of component
        backgroundColorButton.setImageResource(textColorResIds.get(backgroundIndex));
    }

    /**
     * Builds a new adapter over five fonts each time the input gains focus; the callback's index
     * is a position in this list, which applyFont reads.
     */
    private void setupFontPicker() {
        textFontPicker.setVisibility(View.VISIBLE);
        ArrayList<Integer> fonts = new ArrayList<>();
        fonts.add(R.font.inter_700);
        fonts.add(R.font.bangers);
        fonts.add(R.font.comic_neue);
        fonts.add(R.font.open_sans_condensed);
        fonts.add(R.font.quick_sand);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        FontAdapter fontAdapter = new FontAdapter(fonts, SestycCustomCamera.this, new FontAdapter.FontSelectionCallback() {
            @Override
            public void onFontSelected(int index) {
                applyFont(fonts, index);

                if (index != selectedFontIndex) {
                    // getChildAt counts the child views currently attached, and selectedFontIndex
                    // changes only when that view is found, so the stored index stays as before if
                    // the previous card is not attached.
                    View previousHolder = textFontPicker.getChildAt(selectedFontIndex);
                    if (previousHolder != null) {
                        MaterialCardView container = previousHolder.findViewById(R.id.mainContainer);
                        container.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.inactiveWhite));
                        selectedFontIndex = index;
                    }
                }
            }

            @Override
            public void onFontDeselected() {
                // Restores the white stroke on the card at selectedFontIndex when its view is
                // attached.
                View previousHolder = textFontPicker.getChildAt(selectedFontIndex);
                if (previousHolder != null) {
                    MaterialCardView container = previousHolder.findViewById(R.id.mainContainer);
                    container.setStrokeColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                }
            }
        });

        textFontPicker.setLayoutManager(new LinearLayoutManager(SestycCustomCamera.this, RecyclerView.HORIZONTAL, false));
        textFontPicker.setAdapter(fontAdapter);
    }

    /**
     * Loads the font synchronously from resources; index must be within fonts.
     */
    private void applyFont(ArrayList<Integer> fonts, Integer index) {
        Typeface typeface = ResourcesCompat.getFont(this, fonts.get(index));
        textInput.setTypeface(typeface);
    }

    /**
     * saveAsBitmap renders the editor view and hands the bitmap to
     * PhotoSaveListener.onBitmapReady, which routes it by taskType.
     */
    private void setSaveListener(){
        photoEditor.saveAsBitmap(new PhotoSaveListener(this));
    }

    /**
     * Empty text does nothing. While progressBar is visible a second press is ignored, until
     * PhotoSaveListener hides the bar again.
     */
    private void onUploadTextClick(View view){
        if (!textInput.getText().toString().isEmpty()) {

            if(progressBar.getVisibility() == View.VISIBLE)return;
            progressBar.setVisibility(View.VISIBLE);

            // Add the typed text with the input's style
            Typeface typeface = textInput.getTypeface();
            TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
            textStyleBuilder.withTextFont(typeface);
            textStyleBuilder.withTextColor(textInput.getCurrentTextColor());
            textStyleBuilder.withTextSize(textInput.getTextSize());
            // The style is applied back to textInput as well as kept for addText.
            textStyleBuilder.applyStyle(textInput);

            photoEditor.addText(textInput.getText().toString(), textStyleBuilder);
            // The bitmap save starts 1000 ms after the text is added, through a Handler on the UI
            // thread.
            new Handler().postDelayed(this::setSaveListener, 1000);
        }
    }

    /**
     * Only for task 3, queries the device's images newest first by DATE_TAKEN and shows the first
     * row's file as the gallery thumbnail. galleryContainer is looked up for every task, because
     * the mode picker code toggles it as well.
     */
    private void loadLastGalleryImage() {
        ImageView galleryButton = findViewById(R.id.openGalleryButton);
        galleryContainer = findViewById(R.id.galleryButtonContainer);
        if (taskType == 3) {
            galleryContainer.setVisibility(View.VISIBLE);
            String[] projection = new String[]{
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE
            };
            final Cursor cursor = this.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                // Column 1 is DATA in the projection above, the file path of the newest image.
                String image_path = cursor.getString(1);
                File file = new File(image_path);
                // A path whose file no longer exists hides the button and leaves galleryHasImage
                // false.
                if (file.exists()){

                    galleryHasImage = true;
                    // The whole image is decoded at full resolution into the thumbnail button.
                    Bitmap bm = BitmapFactory.decodeFile(image_path);
                    galleryButton.setImageBitmap(bm);
                    galleryButton.setOnClickListener(this::onGalleryClick);
                }else{
                    galleryContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                galleryContainer.setVisibility(View.INVISIBLE);
            }
            if (cursor != null) cursor.close();
        }
    }

    private void onGalleryClick(View view){
        Dialog dialog = new StoryGalleryOptionDialog(this, StatusBarHelper.applyTheme(this));
        // show runs only when the dialog has a window.
        if(dialog.getWindow() != null) dialog.show();
    }

    /**
     * Request user for required permissions
     */
    private void requestCameraPermissions() {
        // Request user for camera permission.
        ActivityCompat.requestPermissions(
                this,
                PermissionUtils.cameraPermissions(),
                cameraPermissionRequestCode
        );
    }

    /**
     * Method used to open camera
     *
     * @throws CameraAccessException if the camera cannot be accessed
     */
    private void openCamera() throws CameraAccessException {

        // Determine camera Id to be used
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);

        String[] cameraIdList = cameraManager.getCameraIdList();

        cameraId = chooseCamera(cameraIdList);

        if (cameraId != null) {
            // Check permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without camera permission this returns silently, leaving previewSize and
                // sensorOrientation from any earlier call.
                return;
            }

            // Open camera
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            StreamConfigurationMap map = characteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // Camera sizes are compared as width over height against the view's height over width.
            // Example: a 1080 by 2160 view gives 2.0; 1920×1080 scores 1.778 (diff 0.222) and
            // 2160×1080 scores 2.0 (diff 0) and wins. Ties keep the earlier size because the
            // comparison is strict.
            float aspectRatio = (float) textureView.getHeight() / textureView.getWidth(); // use ideal aspect ratio of TextureView
            float minDiff = Float.MAX_VALUE;
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                float sizeAspectRatio = (float) size.getWidth() / size.getHeight();
                float diff = Math.abs(sizeAspectRatio - aspectRatio);
                if (diff < minDiff ) {
                    minDiff = diff;
                    previewSize = size;
                }
            }

            // Device callbacks go to cameraStateCallback with a null handler.
            cameraManager.openCamera(cameraId, cameraStateCallback, null);
        } else {
            CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_open_camera), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A new thread is created on every resume and stopped on pause, so handler-based calls made
     * while paused receive a null handler.
     */
    private void startBackgroundThread(){
        backgroundThread = new HandlerThread("Example Camera handler");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Appends twelve backgrounds, five drawables followed by seven colours, and twelve matching
     * icons; it runs from initViews, with each call adding to the same lists.
     */
    private void initColorResources() {

        // Color used for "change text background"
        backgroundResIds.add(R.drawable.camera_text_background_color1);
        backgroundResIds.add(R.drawable.camera_text_background_color2);
        backgroundResIds.add(R.drawable.camera_text_background_color3);
        backgroundResIds.add(R.drawable.camera_text_background_color4);
        backgroundResIds.add(R.drawable.camera_text_background_color5);

        backgroundResIds.add(R.color.camera_text_color1);
        backgroundResIds.add(R.color.camera_text_color2);
        backgroundResIds.add(R.color.camera_text_color3);
        backgroundResIds.add(R.color.camera_text_color4);
        backgroundResIds.add(R.color.camera_text_color5);
        backgroundResIds.add(R.color.camera_text_color6);
        backgroundResIds.add(R.color.camera_text_color7);

        // Color used for "change text color"
        textColorResIds.add(R.drawable.camera_text_color1);
        textColorResIds.add(R.drawable.camera_text_color2);
        textColorResIds.add(R.drawable.camera_text_color3);
        textColorResIds.add(R.drawable.camera_text_color4);
        textColorResIds.add(R.drawable.camera_text_color5);
        textColorResIds.add(R.drawable.camera_text_color6);
        textColorResIds.add(R.drawable.camera_text_color7);
        textColorResIds.add(R.drawable.camera_text_color8);
        textColorResIds.add(R.drawable.camera_text_color9);
        textColorResIds.add(R.drawable.camera_text_color10);
        textColorResIds.add(R.drawable.camera_text_color11);
        textColorResIds.add(R.drawable.camera_text_color12);

    }

    /**
     * Handles three results: uCrop output, a picked image on request code 1 and a picked video on
     * request code 2. Images end in StoryEditorActivity after being saved through StoryImageStore;
     * videos go to StoryVideoResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop branch does not check resultCode; it proceeds whenever data is present and
        // uCrop yields an output Uri.
        if (requestCode == UCrop.REQUEST_CROP && data != null) {
            final Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                ExifBitmapLoader exifLoader = new ExifBitmapLoader();
                try {
                    // Any IOException or NullPointerException while loading, compressing or saving
                    // shows the unable-to-select message and keeps the camera open.
                    Bitmap bitmap = exifLoader.loadBitmap(this, resultUri);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byte_arr = baos.toByteArray();
                    Base64.encodeToString(byte_arr, Base64.DEFAULT);

                    // Save the bitmap into internal storage
                    StoryImageStore storyImageStore = new StoryImageStore(this);
                    storyImageStore.saveStoryImage(bitmap);

                    // Send user to upload story activity
                    startActivity(new Intent(this, StoryEditorActivity.class));
                    finish();
                    overridePendingTransition(0,0);
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_select_image), Toast.LENGTH_LONG).show();
                }

            }

        }

        if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
            Uri resultUri = data.getData();
            // Story picks go through uCrop first and come back through the crop branch; other
            // tasks save the picked image uncropped.
            if(taskType == 3){
                startCrop(resultUri);
            }else if(resultUri != null) {
                try {
                    ExifBitmapLoader exifLoader = new ExifBitmapLoader();
                    Bitmap bitmap = exifLoader.loadBitmap(SestycCustomCamera.this, resultUri);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] byte_arr = baos.toByteArray();
                    Base64.encodeToString(byte_arr, Base64.DEFAULT);

                    // Save the bitmap into internal storage
                    StoryImageStore storyImageStore = new StoryImageStore(SestycCustomCamera.this);
                    storyImageStore.saveStoryImage(bitmap);

                    // Send user to upload story activity
                    startActivity(new Intent(SestycCustomCamera.this, StoryEditorActivity.class));
                    finish();
                    overridePendingTransition(0, 0);

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                    CustomToast2.makeToast(SestycCustomCamera.this, getString(R.string.unable_to_select_image), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Story video
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {

            // Resolved through the DATA column first; on API 33 and up this is replaced by the
            // path of a cache copy, and if copying fails the DATA path is kept.
            String filePath = getRealPathFromUri(data.getData());

            // On API level 33 and up, copy the selected video and use the copy's path
            if (Build.VERSION.SDK_INT >= 33) {
                try {
                    filePath = FileUtils.copyUriToCache(getApplicationContext(), data.getData()).getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // When no path is found the result is dropped and the camera stays open.
            if (filePath != null) {
                // Send result to corresponding activity
                Intent i = new Intent(SestycCustomCamera.this, StoryVideoResult.class);
                i.putExtra("video_path", filePath);
                startActivity(i);
                finish();
                overridePendingTransition(0, 0);

            }
        }
    }

    /**
     * Opens the MP4 with mp4parser and inspects the first time-to-sample entry of every track.
     * When any delta exceeds 10000 that delta becomes 3000 and all tracks are rewritten into a new
     * file whose path is returned; otherwise the input path comes back. Example: a first delta of
     * 15000 becomes 3000 and forces a rewrite, while deltas of 1000 leave the file untouched.
     */
    private String trimVideoClips(String inputFilePath) throws IOException {

        // Shorten the video when a track's first entry is longer than 10000
        com.googlecode.mp4parser.FileDataSourceImpl channelWrapper = new com.googlecode.mp4parser.FileDataSourceImpl(inputFilePath);
        com.coremedia.iso.IsoFile movie = new com.coremedia.iso.IsoFile(channelWrapper);
        List<TrackBox> trackDataSourceList = movie.getMovieBox().getBoxes(TrackBox.class);

        boolean hasTrimmed = false;

        for (TrackBox trackDataBox : trackDataSourceList) {

            TimeToSampleBox.Entry track = trackDataBox.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries().get(0);

            if (track.getDelta() > 10000) {
                hasTrimmed = true;
                track.setDelta(3000);
            }
        }

        // The output name is created before knowing whether it is needed; no file is written when
        // nothing changed.
        String outputFileName = createOutputVideoPath(this);
        outputFileName = new File(outputFileName).getAbsolutePath();

        if (hasTrimmed) {

            com.googlecode.mp4parser.authoring.Movie newMovie = new com.googlecode.mp4parser.authoring.Movie();

            for(TrackBox t : trackDataSourceList) {
                String id = channelWrapper + "[" + t.getTrackHeaderBox().getTrackId() + "]";

                // Each track is wrapped from its edited TrackBox, so the changed delta goes into
                // the rebuilt file.
                com.googlecode.mp4parser.authoring.Mp4TrackImpl track = new com.googlecode.mp4parser.authoring.Mp4TrackImpl(id, t);

                newMovie.addTrack(track);
            }

            // The source movie header's matrix is copied so the rebuilt file keeps the same
            // display transform.
            newMovie.setMatrix(movie.getMovieBox().getMovieHeaderBox().getMatrix());


            com.coremedia.iso.boxes.Container builder = new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(newMovie);

            RandomAccessFile randomAccessFile = new RandomAccessFile(outputFileName, "rw");
            FileChannel fileChannel = randomAccessFile.getChannel();
            // The whole rebuilt container is written through the channel before both the channel
            // and the source are closed.
            builder.writeContainer(fileChannel);
            fileChannel.close();
            channelWrapper.close();

            return outputFileName;
        } else {
            channelWrapper.close();
            return inputFilePath;
        }

    }

    /**
     * While any view holds focus, back ends text editing instead of leaving: it hides the
     * keyboard, clears and unfocuses textInput, and resets the background to index 0 with its
     * icon. Only when nothing is focused does back close the activity with the slide-down
     * transition.
     */
    @Override
    public void onBackPressed() {
        View v = getCurrentFocus();
        if (v != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // Reset text and color
            if (textInput != null) {
                textInput.setText("");
                textInput.clearFocus();
                textInput.setHintTextColor(getResources().getColor(R.color.colorWhite));
            }
            backgroundIndex = 0;
            if (photoEditorView != null) {
                photoEditorView.getSource().setImageBitmap(createBackgroundBitmap(0));
            }

            // The icon list stays empty until initViews has run.
            if (textColorResIds.size() > 0) {
                textColorButton.setImageResource(textColorResIds.get(0));
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        try {
            // requestWindowFeature throws once content has been added to the window; the exception
            // is only logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sestyc_custom_camera);

        // Get task type
        Intent i = getIntent();
        // Without the extra the task is messageTaskCode. 3 is the story task, which gets the
        // gallery button and live mode. 2 hands the capture on to the moment flow.
        taskType = i.getIntExtra("task", messageTaskCode);
        // Looked up here because initViews pads this picker and setupModePicker attaches its
        // adapter to it.
        cameraModePicker = findViewById(R.id.cameraModePicker);

        // Without permission the gallery thumbnail and texture view are set up only after
        // onRequestPermissionsResult reports a grant.
        if (!hasCameraPermissions()) {
            // Request permission
            requestCameraPermissions();
        } else {
            // Load last gallery image
            loadLastGalleryImage();

            // Initialize the camera preview view
            initTextureView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // closeCamera runs before the thread stops, so teardown does not depend on the background
        // handler.
        closeCamera();
        try {
            stopBackgroundThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing closes the camera and its thread; onResume starts a new thread and reopens the
     * camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            closeCamera();
            stopBackgroundThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first grant result is checked; a denial finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Load last gallery image
                loadLastGalleryImage();

                // Initialize the camera preview view
                initTextureView();
            } else {
                finish();
            }
        }
    }

    /**
     * Before permission is granted textureView is still null and nothing is opened here;
     * initTextureView later attaches the listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startBackgroundThread();
        if (textureView != null) {
            if (textureView.isAvailable()) {
                try {
                    openCamera();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                textureView.setSurfaceTextureListener(surfaceTextureListener);
            }
        }
    }

    /**
     * Repeats the teardown already done in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        closeCamera();
        try {
            stopBackgroundThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageGallery() {
        // Request code 1 is handled by the image branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);

    }

    @Override
    @SuppressLint("IntentReset")
    public void onVideoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Intent.setType clears the data Uri set by the constructor, so the picker is matched by
        // the video MIME type alone.
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 2); // To select video
    }
}
