/*
 * Shows a full-screen preview of one chat image or video, with back, download and forward buttons,
 * plus play for videos. onCreateView reads the media values, chat room and display name from the
 * arguments and uses type to pick the image path or the video path. Each path first asks
 * FileDownloader for a local copy. If one exists it is shown and the download button is hidden;
 * otherwise the remote file is shown and download starts a service. Forward hands a one-item
 * MessageToForward list to ForwardMessageActivity.
 */
package app.chat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.FileDownloader;
import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Messaging.ForwardMessageActivity;
import com.daltetec.sestyc.ExoPlayerVideo;
import com.daltetec.sestyc.Objects.MessageToForward;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.DownloadImageService;
import com.daltetec.sestyc.Services.DownloadVideoService;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;

public class ShowImageVideoFragment extends Fragment {

    /**
     * 102 or 202 takes the image path and any other value takes the video path. A missing argument
     * reads as 0, so it also takes the video path.
     */
    int type;
    String imageUrl, videoUrl, chatRoomId, chatType, displayName;

    ImageView previewImageView, backButton, downloadButton, forwardButton, playButton;
    TextView displayNameText;
    ZoomageView zoomImageView;

    /**
     * Bound only on the image path. Forwards imageUrl with an empty video value and type 102,
     * along with this chat's type and id and fromPreview=true.
     */
    private void onForwardClicked(View view) {
        if(getContext() != null) {
            ArrayList<MessageToForward> selectedMessage = new ArrayList<>();
            selectedMessage.add(new MessageToForward(
                    "",
                    imageUrl,
                    "",
                    102
            ));

            Intent intent = new Intent(getContext(), ForwardMessageActivity.class);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("fromPreview", true);
            intent.putExtra("messageList", selectedMessage);
            startActivity(intent);
        }
    }

    /**
     * Starts DownloadVideoService with the video value and hides the button straight away, so this
     * screen starts at most one download per tap.
     */
    private void onDownloadVideoClicked(View view) {
        if(getContext() != null) {
            Intent intent = new Intent(getContext(), DownloadVideoService.class);
            intent.putExtra("videoUrl", videoUrl);

            // Chat type and chat room id are left blank.
            intent.putExtra("chatType", "");
            intent.putExtra("chatRoomId", "");
            getContext().startService(intent);

            // Hide the button
            downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bound on the video path. Forwards both imageUrl and videoUrl with type 103 and the same chat
     * extras as the image forward.
     */
    private void onForwardImageClicked(View view) {
        if(getContext() != null) {
            ArrayList<MessageToForward> selectedMessage = new ArrayList<>();
            selectedMessage.add(new MessageToForward(
                    "",
                    imageUrl,
                    videoUrl,
                    103
            ));

            Intent intent = new Intent(getContext(), ForwardMessageActivity.class);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("fromPreview", true);
            intent.putExtra("messageList", selectedMessage);
            startActivity(intent);
        }
    }

    /**
     * Always plays the remote copy by appending videoUrl to the video base path, even when a
     * downloaded copy exists.
     */
    private void onPlayVideoClicked(View view) {
        if(getContext() != null) {
            Intent intent = new Intent(getContext(), ExoPlayerVideo.class);
            intent.putExtra("videoUrl", "https://cdn.chatapp.example/content-file-video/" + videoUrl);
            startActivity(intent);
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    private void onBackClicked(View view) {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Starts DownloadImageService with the image value, then hides the button so it cannot be
     * tapped again on this screen.
     */
    private void onDownloadImageClicked(View view) {
        if(getContext() != null) {
            Intent intent = new Intent(getContext(), DownloadImageService.class);
            intent.putExtra("imageUrl", imageUrl);

            // Chat type and chat room id are left blank.
            intent.putExtra("chatType", "");
            intent.putExtra("chatRoomId", "");
            getContext().startService(intent);

            // Hide the button
            downloadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = (ViewGroup) inflater.inflate(R.layout.show_image_video_fragment, container, false);
        // Arguments must be set: all six values are read without a null check. A missing string
        // comes back as null.
        imageUrl = getArguments().getString("image_url");
        videoUrl = getArguments().getString("video_url");
        chatRoomId = getArguments().getString("chat_room_id");
        chatType = getArguments().getString("chat_room_type");
        displayName = getArguments().getString("display_name");
        type = getArguments().getInt("type");

        previewImageView = view.findViewById(com.applovin.mediation.R.id.imageView);
        zoomImageView = view.findViewById(R.id.zoomImageView);
        backButton = view.findViewById(R.id.backButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        forwardButton = view.findViewById(R.id.forwardButton);
        playButton = view.findViewById(R.id.playButton);
        displayNameText = view.findViewById(R.id.displayName);

        displayNameText.setText(displayName);

        if (type == 102 || type == 202) {
            playButton.setVisibility(View.GONE);
            // A non-null Uri means a local copy exists. It is loaded into the zoomable view and
            // the download button is hidden.
            Uri uri = FileDownloader.getDownloadedUri(getContext(), imageUrl);
            if (uri != null) {
                ImageLoader.with(getContext())
                        .setUrl(uri.toString())
                        .into(zoomImageView);
                downloadButton.setVisibility(View.GONE);
            } else {
                // Remote image: the value is appended to the content-file base path, and the
                // download button keeps its click handler.
                ImageLoader.with(getContext())
                        .setUrl("https://cdn.chatapp.example/content-file/" + imageUrl)
                        .into(zoomImageView);
                downloadButton.setOnClickListener(this::onDownloadImageClicked);
            }
            forwardButton.setOnClickListener(this::onForwardClicked);
        } else {
            Uri uri = FileDownloader.getDownloadedUri(getContext(), videoUrl);
            if (uri != null) {
                // Builds the preview from the local file's path at MINI_KIND size.
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(uri.getPath(),
                        MediaStore.Video.Thumbnails.MINI_KIND);
                previewImageView.setImageBitmap(thumbnail);
                downloadButton.setVisibility(View.GONE);
            } else {
                // Without a local copy, imageUrl is loaded exactly as given, with no base path
                // added.
                ImageLoader.with(getContext())
                        .setUrl(imageUrl)
                        .into(previewImageView);
                downloadButton.setOnClickListener(this::onDownloadVideoClicked);
            }
            forwardButton.setOnClickListener(this::onForwardImageClicked);
            playButton.setOnClickListener(this ::onPlayVideoClicked);
        }

        // Back is wired on both paths.
        backButton.setOnClickListener(this::onBackClicked);

        return view;
    }
}
