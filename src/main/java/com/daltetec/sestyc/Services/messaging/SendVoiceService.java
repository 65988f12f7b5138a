/*
 * Sends a recorded voice message in two network steps. onHandleIntent copies the request into
 * fields and starts VoiceFileUploadTask, whose result string is either a failure marker or the
 * stored file name. On a name, onVoiceFileUploaded posts the message with the sender's profile to
 * the private or group endpoint. A success response leads to notifyVoiceUploaded, which records
 * the message with its measured duration and broadcasts VoiceMessageUploaded; any failure goes to
 * notifyVoiceUploadFailed.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.JsonRequestBuilder;
import app.util.FileDownloader;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import app.session.VoiceUploader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.GroupChatStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.PrivateChatManager;
import app.messaging.MessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one voice file, then posts the message to the group or private endpoint and reports
 * through local broadcasts keyed by taskCode. All per-request state lives in fields, so each
 * callback first puts back the fields of its own request, which a later intent may have
 * overwritten.
 */
public class SendVoiceService extends IntentService
{
    /**
     * Reassigned at the start of each intent; both send methods read the sender id, name and
     * picture from it.
     */
    UserPrefs userSession;

    /**
     * Both broadcasts carry taskCode, chatType and chatRoomId so receivers can match them to the
     * pending entry.
     */
    final String voiceUploadedAction = "VoiceMessageUploaded";
    final String voiceUploadFailedAction = "VoiceMessageUploadFailed";

    String groupChatType = "group_chat";
    final String privateChatType = "private_chat";

    /**
     * Per-request state that each intent overwrites. Callbacks read it only while holding the
     * service's lock, after a keepFields runnable has put back the owning request's values.
     */
    String taskCode;
    String chatType;
    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    String voiceFilePath;
    String voiceName;

    public SendVoiceService()
    {
        super("send voice message service");
    }

    /**
     * Keeps this request's fields; a callback runs the result, holding the service's lock, before
     * it reads them.
     */
    private Runnable keepFields()
    {
        // The values are copied into finals when keepFields is called, so the runnable restores
        // that moment's state. For example, a snapshot taken with taskCode "t1" still writes "t1"
        // back after a second intent has set "t2".
        final String task = taskCode, type = chatType, roomId = chatRoomId, roomName = chatRoomName,
                roomPicture = chatRoomPicture, filePath = voiceFilePath, name = voiceName;
        return () ->
        {
            taskCode = task;
            chatType = type;
            chatRoomId = roomId;
            chatRoomName = roomName;
            chatRoomPicture = roomPicture;
            voiceFilePath = filePath;
            voiceName = name;
        };
    }

    /**
     * Stores the uploaded name in voiceName before either send method reads it; any chatType other
     * than private_chat goes to the group endpoint.
     */
    private void onVoiceFileUploaded(String voiceFile)
    {
        voiceName = voiceFile;

        if (chatType.equals(privateChatType))
        {
            sendPrivateVoiceMessage();
        }
        else
        {
            sendGroupVoiceMessage();
        }
    }
    private void sendGroupVoiceMessage()
    {
        // log message sent
        AnalyticsEvents.logMessageSent(this, "108");

        String sendVoiceMessageUrl = "https://chat.example/app/apis/android/messaging_group/" +
                "send_group_voice_message_script.php";
        // The snapshot is taken after voiceName has been set, so restoring it keeps the uploaded
        // name.
        final Runnable fields = keepFields();
        JsonRequestBuilder.create(getApplicationContext()).setUrl(sendVoiceMessageUrl)
                .addParam("group_id", chatRoomId).addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture).addParam("sender_id", userSession.getUserId())
                .addParam("sender_name", userSession.getDisplayName())
                .addParam("sender_picture", userSession.getDisplayPicture())
                .addParam("voice_name", voiceName).setListener(new JsonRequestBuilder.ResponseListener()
        {
            // On the group path any success response counts as sent; the response body is not
            // read.
            @Override
            public void onSuccess(Context context, String response)
            {
                synchronized (SendVoiceService.this)
                {
                    fields.run();
                    notifyVoiceUploaded();
                }
            }

            @Override
            public void onError(Context context, VolleyError error)
            {
                synchronized (SendVoiceService.this)
                {
                    fields.run();
                    notifyVoiceUploadFailed();
                }
            }
        }).send();
    }

    private void sendPrivateVoiceMessage()
    {
        // log message sent
        AnalyticsEvents.logMessageSent(this, "108");

        // Built before the request with duration 0. This is the message storeMessage keeps when
        // the server reports delivery; notifyVoiceUploaded builds a separate one with the measured
        // duration.
        PrivateChatMessage message = MessageBuilder.create().createStickerMessage(voiceName,
                108, 0);

        String sendVoiceMessageUrl = "https://chat.example/app/apis/android/" +
                "messaging_private/send_private_voice_message_script.php";
        final Runnable fields = keepFields();
        JsonRequestBuilder.create(getApplicationContext()).setUrl(sendVoiceMessageUrl)
                .addParam("chat_room_id", chatRoomId).addParam("sender_id",
                        userSession.getUserId()).addParam("sender_name",
                        userSession.getDisplayName()).addParam("sender_picture",
                        userSession.getDisplayPicture()).addParam("voice_name", voiceName)
                .setListener(new JsonRequestBuilder.ResponseListener()
        {
            @Override
            public void onSuccess(Context context, String response)
            {
                // notifyVoiceUploaded runs for every success response; delivered only decides
                // whether the message is stored. For example, {"delivered":1,"message_id":"m1"}
                // stores it under m1, while delivered 0 or bad JSON stores nothing.
                synchronized (SendVoiceService.this)
                {
                    fields.run();
                    notifyVoiceUploaded();
                }

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("delivered");
                    if (result == 1)
                    {
                        String messageId = jsonObject.getString("message_id");
                        PrivateChatManager.storeMessage(getApplicationContext(), messageId, message);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Context context, VolleyError error)
            {
                synchronized (SendVoiceService.this)
                {
                    fields.run();
                    notifyVoiceUploadFailed();
                }
            }
        }).send();
    }

    /**
     * Field initialisers run when the task is constructed inside onHandleIntent, so both the
     * snapshot and filePath belong to the intent being handled.
     */
    private class VoiceFileUploadTask extends AsyncTask<Void, Void, String>
    {
        final Runnable fields = keepFields();
        final String filePath = voiceFilePath;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            VoiceUploader voiceUploader = new VoiceUploader();
            return voiceUploader.uploadVoice(filePath);
        }

        /**
         * Runs on the main thread and takes the service's lock, so it cannot interleave with
         * onHandleIntent or another callback while the restored fields are in use. A result
         * containing "failed" anywhere counts as a failure; any other string is taken as the
         * uploaded file name.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            synchronized (SendVoiceService.this)
            {
                fields.run();
                if (result.contains("failed"))
                {
                    notifyVoiceUploadFailed();
                }
                else
                {
                    onVoiceFileUploaded(result);
                }
            }
        }
    }

    private void uploadVoiceFile()
    {
        VoiceFileUploadTask voiceFileUploadTask = new VoiceFileUploadTask();
        voiceFileUploadTask.execute();
    }

    /**
     * Removes the pending voice entry for taskCode from the store that matches chatType, then
     * broadcasts VoiceMessageUploadFailed.
     */
    private void notifyVoiceUploadFailed()
    {

        if (chatType.equals(privateChatType))
        {
            new PrivateChatManager(this).removeVoice(taskCode, chatRoomId);
        }
        else
        {
            new GroupChatStore(this).removeVoice(taskCode, chatRoomId);
        }

        Intent voiceFileUploadFailedIntent = new Intent(voiceUploadFailedAction);
        voiceFileUploadFailedIntent.putExtra("taskCode", taskCode);
        voiceFileUploadFailedIntent.putExtra("chatType", chatType);
        voiceFileUploadFailedIntent.putExtra("chatRoomId", chatRoomId);
        LocalBroadcastManager.getInstance(SendVoiceService.this).sendBroadcast(voiceFileUploadFailedIntent);
    }

    /**
     * Maps the server name to the local file, reads the duration, replaces the pending entry with
     * the final message and broadcasts VoiceMessageUploaded with the duration.
     */
    private void notifyVoiceUploaded()
    {
        // save media to local downloads
        FileDownloader.saveDownloadedUri(SendVoiceService.this, voiceName,
                Uri.parse(voiceFilePath));

        // retrieve the voice duration
        int voiceDuration = 0;
        // The duration stays 0 when the file cannot be read or has no duration metadata, because
        // parseInt on a missing value throws a RuntimeException that is caught below.
        // METADATA_KEY_DURATION is in milliseconds, so a 4.5 s clip gives 4500.
        Uri mediaUri = Uri.parse(voiceFilePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(SendVoiceService.this, mediaUri);

            voiceDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Sits in finally so the retriever is freed whether or not reading succeeded; an
                // error from release itself is only printed.
                retriever.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (chatType.equals(privateChatType))
        {
            PrivateChatManager privateChatManager = new PrivateChatManager(SendVoiceService.this,
                    chatRoomId, chatRoomName, chatRoomPicture);
            // The pending entry is removed before the final message is handed to
            // sendVoiceNotification.
            privateChatManager.removeVoice(taskCode, chatRoomId);

            PrivateChatMessage message = MessageBuilder.create().createStickerMessage(voiceName, 108, voiceDuration);
            privateChatManager.sendVoiceNotification("", message);
        }
        else
        {
            GroupChatStore groupChatStore = new GroupChatStore(SendVoiceService.this, chatRoomId,
                    chatRoomName, chatRoomPicture);
            groupChatStore.removeVoice(taskCode, chatRoomId);

            groupChatStore.notifyMessageEmpty("", GroupChatMessageFactory.getInstance().createFileMessage(voiceName,
                    voiceDuration, chatRoomId, chatRoomName, chatRoomPicture, 108));
        }

        Intent voiceUploadedIntent = new Intent(voiceUploadedAction);
        voiceUploadedIntent.putExtra("taskCode", taskCode);
        voiceUploadedIntent.putExtra("chatType", chatType);
        voiceUploadedIntent.putExtra("chatRoomId", chatRoomId);
        voiceUploadedIntent.putExtra("voiceUrl", voiceName);
        voiceUploadedIntent.putExtra("voiceMessageDuration", voiceDuration);
        LocalBroadcastManager.getInstance(SendVoiceService.this).sendBroadcast(voiceUploadedIntent);
    }

    /**
     * synchronized shares the service's lock with the upload and request callbacks. The method
     * returns right after starting the upload, so a later intent can overwrite the fields while
     * this upload is in flight; keepFields keeps those requests apart.
     */
    @Override
    protected synchronized void onHandleIntent(Intent intent)
    {
        userSession = new UserPrefs(getApplicationContext());
        taskCode = intent.getStringExtra("taskCode");
        chatType = intent.getStringExtra("chatType");
        chatRoomId = intent.getStringExtra("chatRoomId");
        chatRoomName = intent.getStringExtra("chatRoomName");
        chatRoomPicture = intent.getStringExtra("chatRoomPicture");

        // This path is both the upload source and, parsed as a Uri, the file whose duration is
        // read later.
        voiceFilePath = intent.getStringExtra("voice_file_path");

        uploadVoiceFile();
    }
}
