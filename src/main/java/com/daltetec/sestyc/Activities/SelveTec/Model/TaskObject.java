/*
 * Builds a task entry from a JSON object, combining fields read from the object with flags the
 * caller passes in. fromJsonArray applies the same rejected, locked and review values to every
 * element, so a caller must group tasks by those states before parsing. Every field is set once in
 * the constructor and read back through getters.
 */
package com.daltetec.sestyc.Activities.SelveTec.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskObject implements Serializable {
    private String id;
    private String taskTag;
    private String taskName;
    private String taskDescription;
    private String taskLogoUrl;
    private int taskPrize;
    private boolean taskFinished;
    private boolean taskRejected;
    private boolean taskReviewed;
    private boolean isLocked;

    public TaskObject(JSONObject object, boolean taskRejected, boolean isLocked, int isReviewed) throws JSONException {
        this.id = object.getString("id");
        this.taskTag = object.getString("task_tag");
        this.taskName = object.getString("task_name");
        this.taskDescription = object.getString("task_description");
        this.taskLogoUrl = object.getString("task_logo_url");
        this.taskPrize = object.getInt("task_prize");

        // task_finished is read as an integer and only 1 counts as finished, so 0 or 2 both give
        // false.
        int finished = object.getInt("task_finished");
        this.taskFinished = finished == 1;
        this.taskRejected = taskRejected;
        // Reviewed needs both a finished task and isReviewed equal to 0: finished 1 with
        // isReviewed 0 gives true, finished 1 with isReviewed 1 gives false, and finished 0 gives
        // false whatever isReviewed is.
        this.taskReviewed = finished == 1 && isReviewed == 0;
        this.isLocked = isLocked;
    }

    /**
     * The array's order is kept; a missing key in any element throws and discards the whole list.
     */
    public static ArrayList<TaskObject> fromJsonArray(JSONArray jsonArray, boolean taskRejected, boolean isLocked, int taskReviewed) throws JSONException {
        ArrayList<TaskObject> taskArrayList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            taskArrayList.add(new TaskObject(item, taskRejected, isLocked, taskReviewed));
        }

        return taskArrayList;
    }

    public String getId() {
        return id;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getTaskLogoUrl() {
        return taskLogoUrl;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getTaskPrize() {
        return taskPrize;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isTaskFinished() {
        return taskFinished;
    }

    public boolean isTaskRejected() {
        return taskRejected;
    }

    public boolean isTaskReviewed() {
        return taskReviewed;
    }
}
