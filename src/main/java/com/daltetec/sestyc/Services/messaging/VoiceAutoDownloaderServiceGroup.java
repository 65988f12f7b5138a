/*
 * Downloads a group chat voice message in the background and records it once it is on disk. start
 * packs the room and sender details into an Intent and queues it. onHandleWork copies them into
 * the instance fields and calls the download task's doInBackground directly on the work thread, so
 * the download, metadata read and store updates all run synchronously within one work item. The
 * file lands in the external cache. handleDownloadedFile then saves its path, reads its duration,
 * updates the room and message stores, posts a notification and sends a local broadcast.
 */
package com.daltetec.sestyc.Services.messaging;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daltetec.sestyc.R;
import app.notification.NotificationHelper;
import app.util.MediaFileScanner;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import com.daltetec.sestyc.Services.DownloadSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Objects;

public class VoiceAutoDownloaderServiceGroup extends JobIntentService {
	/**
	 * State shared by onHandleWork, the inner task and handleDownloadedFile. JobIntentService
	 * handles work items one at a time, so each item overwrites these before they are read.
	 */
	String voiceName, chatRoomId, chatRoomName, chatRoomPicture, senderId, senderName, senderPicture;

	private static void enqueueIntent(Context context, Intent intent) {
		// JobIntentService needs one fixed job id per service class; 2003 keeps this queue apart
		// from the 1003 used by the private-chat downloader.
		enqueueWork(context, VoiceAutoDownloaderServiceGroup.class, 2003, intent);
	}

	// Intent Starter
	public static void start(Context context, String voiceName, String chatRoomId, String chatRoomName, String chatRoomPicture, String senderId, String senderName, String senderPicture) {
		Intent intent = new Intent(context, VoiceAutoDownloaderServiceGroup.class);
		intent.putExtra("voice_name", voiceName);
		intent.putExtra("chat_room_id", chatRoomId);
		intent.putExtra("chat_room_name", chatRoomName);
		intent.putExtra("chat_room_picture", chatRoomPicture);
		intent.putExtra("sender_id", senderId);
		intent.putExtra("sender_name", senderName);
		intent.putExtra("sender_picture", senderPicture);
		enqueueIntent(context, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		voiceName = intent.getStringExtra("voice_name");
		chatRoomId = intent.getStringExtra("chat_room_id");
		chatRoomName = intent.getStringExtra("chat_room_name");
		chatRoomPicture = intent.getStringExtra("chat_room_picture");
		senderId = intent.getStringExtra("sender_id");
		senderName = intent.getStringExtra("sender_name");
		senderPicture = intent.getStringExtra("sender_picture");
		// The URL is the fixed audio_file base plus voiceName exactly as received; a null
		// voiceName becomes the text "null" in the path.
		new GroupVoiceDownloadTask().doInBackground("https://chat-media.example/app/audio_file/" + voiceName);
	}

	class GroupVoiceDownloadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... f_url) {
			try {
				long now = System.currentTimeMillis();
				// HH is the 24-hour clock, so the stamp is always 14 digits, followed directly by
				// the room id.
				SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMddHHmmss");
				String nDate = pattern.format(now);
				// For room id g7 this gives sestyc_audio_, then the 14-digit stamp, then g7.3gp.
				// Two downloads for the same room within one second get the same name, and
				// FileOutputStream then replaces the earlier file.
				String fileName = "sestyc_audio_" + nDate  + chatRoomId + ".3gp";
				Log.e("fileName", fileName);

				System.out.println("Downloading");
				URL url = new URL(f_url[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				
				// requireNonNull turns an unavailable external cache directory into a
				// NullPointerException, which the catch below logs, so nothing is saved or
				// broadcast.
				File path = new File(Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + fileName);
				try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
						OutputStream output = new FileOutputStream(path)) {
					byte[] data = new byte[1024];

					int count;
					// Copies in 1024-byte chunks until read returns -1 at end of stream. Only the
					// count actually read is written, so a short final chunk adds no stale bytes.
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
				}
				
				// Runs after try-with-resources has closed both streams, so the metadata reader
				// sees the complete file.
				handleDownloadedFile(path.toString());
				new MediaFileScanner(VoiceAutoDownloaderServiceGroup.this, path);

			} catch (Exception e) {
				// Any failure, including one thrown from handleDownloadedFile, ends the work item
				// with only this log entry.
				Log.e("Error: ", String.valueOf(e.getMessage()), e);
			}

			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("Starting download");
			Log.e("audioDownloading", "starting");
		}
		@Override
		protected void onPostExecute(String message) {
			System.out.println("Downloaded");
			Log.e("audioDownloading", "downloaded");
		}
	}
	
	private void handleDownloadedFile(String voice_file_url) {

		NotificationHelper activityHelper = new NotificationHelper(this);
		ChatRoomStore chatNotifier = new ChatRoomStore(this);
		// The path is saved before the duration is read, so it stays recorded even when parsing
		// the duration fails.
		new DownloadSettings(this).saveVoiceFilePath(voiceName, voice_file_url);

		String extractedFilepath = voice_file_url;
		Uri uri = Uri.parse(extractedFilepath);
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		int voiceMessageDuration;
		try {
			mediaMetadataRetriever.setDataSource(this, uri);
			// extractMetadata returns the duration in milliseconds as text. If it is missing,
			// parseInt throws, the finally still releases the retriever, and the exception reaches
			// the catch in doInBackground, which skips the store updates and the broadcast.
			voiceMessageDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (Exception ignored) {
			}
		}


		Log.e("voice_file_downloaded", voice_file_url);
		
		GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
		// The room preview line is the sender's name followed by the localized
		// sent_a_voice_message string.
		chatNotifier.updateChatRoom(chatRoomId, chatRoomName, chatRoomPicture, senderName + " " + getString(R.string.sent_a_voice_message), "group_chat", true);
		groupChatMessenger.saveVoiceMessage(voiceName, voiceMessageDuration, senderId, senderName, senderPicture, 208);
		groupChatMessenger.updateChatRoom(senderId, chatRoomId);
		activityHelper.onNewMessage("", 208, "group_chat", chatRoomId, chatRoomName, chatRoomPicture, senderName);

		Intent voiceActivity = new Intent("groupVoiceMessageReceived");
		voiceActivity.putExtra("chatType", "group_chat");
		voiceActivity.putExtra("chatRoomId", chatRoomId);
		voiceActivity.putExtra("senderId", senderId);
		voiceActivity.putExtra("senderName", senderName);
		voiceActivity.putExtra("senderPicture", senderPicture);
		// voiceUrl carries the server-side voice name, not the local file path saved above.
		voiceActivity.putExtra("voiceUrl", voiceName);
		voiceActivity.putExtra("voiceMessageDuration", voiceMessageDuration);
		LocalBroadcastManager.getInstance(this).sendBroadcast(voiceActivity);
	}
}
