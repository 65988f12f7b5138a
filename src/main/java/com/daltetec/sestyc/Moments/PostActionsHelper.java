package com.daltetec.sestyc.Moments;

/**
 * Callbacks the moment detail screens share with their dialogs.
 */
public class PostActionsHelper {

    public interface PostActionListener {
        /**
         * A dialog opened from the screen closed without an action.
         */
        void onDialogDismissed();
    }
}
