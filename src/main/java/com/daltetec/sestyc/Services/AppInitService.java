/*
 * Runs start-up work on IntentService's worker thread: it starts the Mobile Ads SDK, then resets
 * local state held by several stores. The cleanup calls clearUploadingCount on the story image
 * store and clearDraft when hasDraft is true. For every chat room in the local database it calls
 * clearVoices, clearImages, clearVideos and decrementDownloading on the private or group store
 * chosen by the room's chat type.
 */
package com.daltetec.sestyc.Services;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.adapters2.PostDraft;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import app.story.StoryImageStore;
import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class AppInitService extends IntentService {


    public AppInitService() {
        super("app initialization");
    }


    private void cleanupChatRooms() {
        ChatDatabaseHelper chatHelper = new ChatDatabaseHelper(this);
        GroupChatStore groupChatStore = new GroupChatStore(this);
        PrivateChatManager privateChatStore = new PrivateChatManager(this);
        PostDraft draftStore = new PostDraft(this);
        StoryImageStore storageStore = new StoryImageStore(this);


        storageStore.clearUploadingCount();

        if (draftStore.hasDraft()) {
            draftStore.clearDraft();
        }






        ArrayList<ChatRoom> chatList = chatHelper.getAllChatRooms();


        for (int i = 0; i < chatList.size(); i++) {
            ChatRoom c = chatList.get(i);

            // Rooms with a null chat type are skipped; any type other than "private_chat" is
            // handled as a group.
            if (c.getChatType() != null) {
                if (c.getChatType().equals("private_chat")) {

                    // getUserId is the key passed to the stores for both private and group rooms.
                    privateChatStore.clearVoices(c.getUserId());
                    privateChatStore.clearImages(c.getUserId());
                    privateChatStore.clearVideos(c.getUserId());

                    // Called once per room on each run of this service.
                    privateChatStore.decrementDownloading(c.getUserId());

                }
                else {

                    groupChatStore.clearVoices(c.getUserId());
                    groupChatStore.clearImages(c.getUserId());
                    groupChatStore.clearVideos(c.getUserId());

                    groupChatStore.decrementDownloading(c.getUserId());

                }
            }

        }

        stopSelf();
    }



    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // initialize ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // MobileAds.initialize returns without waiting and the callback is empty, so cleanup
        // starts before ads are ready.
        cleanupChatRooms();
    }
}
