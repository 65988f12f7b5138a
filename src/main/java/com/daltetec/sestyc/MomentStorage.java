package com.daltetec.sestyc;

import android.content.Context;

import com.daltetec.sestyc.Activities.ExploreHashTagObject;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Hands lists from one screen to the next through app-private files (Java serialization), as
 * app.util.TransportStorage does: the sender saves, then starts the screen that reads. Each kind
 * of list has one file, and each save replaces it. Reading a file never written, or one that no
 * longer matches its class, throws IOException.
 *
 * Moments: saveMoments / writeMoments, read by loadMoments, load, readPosts, readTrendingMoments.
 * Tagged moments: saveTaggedMoments / readTaggedPosts. Friends: saveFriends / readFriendList.
 * Story likes, comments and views: saveStoryLikes or saveLikes / loadStoryLikes, and so on.
 */
public class MomentStorage {

    private static final String MOMENTS = "moment_list_transport.txt";
    private static final String TAGGED_MOMENTS = "tagged_moment_list_transport.txt";
    private static final String FRIENDS = "friend_list_transport.txt";
    private static final String TRENDING_HASHTAGS = "trending_hashtag_transport.txt";
    private static final String STORY_LIKES = "my_story_likes_transport.txt";
    private static final String STORY_COMMENTS = "my_story_comments_transport.txt";
    private static final String STORY_VIEWS = "my_story_views_transport.txt";

    private MomentStorage() {
    }

    private static void write(Context context, String fileName, ArrayList<?> list) throws IOException {
        // MODE_PRIVATE truncates, so the list replaces what was stored before.
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(list);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> read(Context context, String fileName) throws IOException {
        try (FileInputStream fis = context.openFileInput(fileName);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (ArrayList<T>) ois.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("stored list unreadable: " + fileName, e);
        }
    }

    // Moments

    public static void saveMoments(ArrayList<Moment> moments, Context context) throws IOException {
        write(context, MOMENTS, moments);
    }

    public static void writeMoments(ArrayList<Moment> moments, Context context) throws IOException {
        saveMoments(moments, context);
    }

    public static ArrayList<Moment> loadMoments(Context context) throws IOException {
        return read(context, MOMENTS);
    }

    public static ArrayList<Moment> load(Context context) throws IOException {
        return loadMoments(context);
    }

    public static ArrayList<Moment> readPosts(Context context) throws IOException {
        return loadMoments(context);
    }

    public static ArrayList<Moment> readTrendingMoments(Context context) throws IOException {
        return loadMoments(context);
    }

    public static void saveTaggedMoments(ArrayList<Moment> moments, Context context) throws IOException {
        write(context, TAGGED_MOMENTS, moments);
    }

    public static ArrayList<Moment> readTaggedPosts(Context context) throws IOException {
        return read(context, TAGGED_MOMENTS);
    }

    // Friends and hashtags

    public static void saveFriends(ArrayList<FriendList> friends, Context context) throws IOException {
        write(context, FRIENDS, friends);
    }

    public static ArrayList<FriendList> readFriendList(Context context) throws IOException {
        return read(context, FRIENDS);
    }

    public static ArrayList<ExploreHashTagObject> readTrendingHashTags(Context context) throws IOException {
        return read(context, TRENDING_HASHTAGS);
    }

    // Story likes, comments and views

    public static void saveStoryLikes(ArrayList<StoryLikes> likes, Context context) throws IOException {
        write(context, STORY_LIKES, likes);
    }

    public static void saveLikes(ArrayList<StoryLikes> likes, Context context) throws IOException {
        saveStoryLikes(likes, context);
    }

    public static ArrayList<StoryLikes> loadStoryLikes(Context context) throws IOException {
        return read(context, STORY_LIKES);
    }

    public static void saveStoryComments(ArrayList<StoryComments> comments, Context context) throws IOException {
        write(context, STORY_COMMENTS, comments);
    }

    public static void saveComments(ArrayList<StoryComments> comments, Context context) throws IOException {
        saveStoryComments(comments, context);
    }

    public static ArrayList<StoryComments> loadStoryComments(Context context) throws IOException {
        return read(context, STORY_COMMENTS);
    }

    public static void saveStoryViews(ArrayList<StoryView> views, Context context) throws IOException {
        write(context, STORY_VIEWS, views);
    }

    public static void saveViews(ArrayList<StoryView> views, Context context) throws IOException {
        saveStoryViews(views, context);
    }

    public static ArrayList<StoryView> loadStoryViews(Context context) throws IOException {
        return read(context, STORY_VIEWS);
    }
}
