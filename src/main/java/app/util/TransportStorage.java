/*
 * Saves and restores lists by Java-serializing whole ArrayLists into files in the app's private
 * storage, using one fixed file name per kind of data. Each write replaces the file's previous
 * contents, and each read deserializes the list written last under the same name. Stored element
 * classes must be Serializable and stay compatible between a write and the following read, or
 * readObject fails.
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.Objects.InboxMoment;
import com.daltetec.sestyc.Objects.InboxProfile;
import com.daltetec.sestyc.Objects.InboxStory;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.Objects.StoryView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class TransportStorage {

    /**
     * The finally block closes fos even if serialization throws. On success, closing oos flushes
     * its buffer and closes fos, so the second close has no further effect.
     */
    public static void writeJalrerixContents(ArrayList<JalrerixContent> contents, Context context) throws IOException {
        FileOutputStream fos = context.openFileOutput("jalrerix_content_data.txt", Context.MODE_PRIVATE);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(contents);
            oos.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Writes story_comments_transport.txt, the file that readStoryComments reads back.
     */
    public static void writeStoryComments(ArrayList<StoryComments> comments, Context context) throws IOException {

        FileOutputStream fos = context.openFileOutput("story_comments_transport.txt", Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(comments);
        oos.close();
        fos.close();
    }

    /**
     * Writes story_likes_transport.txt, the file that readStoryLikes reads back.
     */
    public static void writeStoryLikes(ArrayList<StoryLikes> likes, Context context) throws IOException {

        FileOutputStream fos = context.openFileOutput("story_likes_transport.txt", Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(likes);
        oos.close();
        fos.close();
    }

    /**
     * Writes story_views_transport.txt, the file that readStoryViews reads back.
     */
    public static void writeStoryViews(ArrayList<StoryView> views, Context context) throws IOException {

        FileOutputStream fos = context.openFileOutput("story_views_transport.txt", Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(views);
        oos.close();
        fos.close();
    }

    /**
     * Throws FileNotFoundException, an IOException, if the file does not exist yet. The finally
     * block closes fis even when readObject throws. The cast is unchecked, so a wrong element type
     * only surfaces when the elements are used.
     */
    public static ArrayList<StoryView> readStoryViews(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("story_views_transport.txt");
        ArrayList<StoryView> data;
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            data = (ArrayList<StoryView>) ois.readObject();
            ois.close();
        } finally {
            fis.close();
        }

        return data;
    }

    public static ArrayList<StoryComments> readStoryComments(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("story_comments_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<StoryComments> data = (ArrayList<StoryComments>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }

    public static ArrayList<StoryLikes> readStoryLikes(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("story_likes_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<StoryLikes> data = (ArrayList<StoryLikes>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }

    /**
     * Expects story_data_transport.txt to hold a serialized ArrayList of StoryData; a missing file
     * throws FileNotFoundException.
     */
    public static ArrayList<StoryData> readStoryData(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("story_data_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<StoryData> data = (ArrayList<StoryData>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }

    public static ArrayList<JalrerixContent> readJalrerixContents(Context context) throws IOException, ClassNotFoundException {

        // This file name lacks the "_transport" suffix the others use. It must match
        // writeJalrerixContents.
        FileInputStream fis = context.openFileInput("jalrerix_content_data.txt");
        ArrayList<JalrerixContent> data;
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            data = (ArrayList<JalrerixContent>) ois.readObject();
            ois.close();
        } finally {
            fis.close();
        }

        return data;
    }


        /**
         * Like the other inbox readers, this one expects its own file to hold a serialized list of
         * exactly this element type.
         */
        public static ArrayList<InboxProfile> readInboxProfiles(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("inbox_profile_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<InboxProfile> data = (ArrayList<InboxProfile>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }


    public static ArrayList<InboxStory> readInboxStories(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("inbox_story_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<InboxStory> data = (ArrayList<InboxStory>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }

    public static ArrayList<InboxMoment> readInboxMoments(Context context) throws IOException, ClassNotFoundException {

        FileInputStream fis = context.openFileInput("inbox_moment_transport.txt");
        ObjectInputStream ois = new ObjectInputStream(fis);
        ArrayList<InboxMoment> data = (ArrayList<InboxMoment>) ois.readObject();
        ois.close();
        fis.close();

        return data;
    }
}
