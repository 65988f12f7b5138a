/*
 * Callbacks the story bottom sheets use to report showing, dismissal, deletion and comments.
 */
package app.story.dialog;

public interface StoryDialogListener {
    void onDismissed();
    void onDialogShown();
    void onDeleteConfirmed();
    void onCommentSubmitted(String comment);
}
