package com.daltetec.sestyc.dialog;

import android.app.Activity;
import android.content.Context;

import app.dialog2.DeletePostDialog;
import app.util.ActivityHelper;

/**
 * The delete prompt of the post editors (single, carousel and reposted posts): the confirm-and-
 * delete dialog of a post, and once the server has deleted the post the editor that opened it
 * closes, since there is nothing left to edit.
 */
public class DeleteCarouselPostDialog extends DeletePostDialog {

    public DeleteCarouselPostDialog(Context context, String postId) {
        super(context, postId, () -> {
            if (context instanceof Activity) {
                ActivityHelper.closeActivity((Activity) context);
            }
        });
    }
}
