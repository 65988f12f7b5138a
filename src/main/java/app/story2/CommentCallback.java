/*
 * Relays comment dialog events to its StoryFragment. Showing the dialog sets isPaused and pauses
 * the story, and dismissing it clears the flag and resumes playback.
 */
package app.story2;


import app.story.dialog.StoryDialogListener;

class CommentCallback implements StoryDialogListener {
    final StoryFragment storyFragment;

    CommentCallback(StoryFragment sf) {
        storyFragment = sf;
    }

    @Override
    public void onDismissed() {
        storyFragment.isPaused = false;
        storyFragment.resumeStory();
    }

    @Override
    public void onCommentSubmitted(String comment) {
        // Sends the text with the id of the story on screen at submit time. Without a listener the
        // comment is dropped.
        if (storyFragment.storyListener != null) {
            storyFragment.storyListener.onStoryUpdated(storyFragment.storyData,
                    storyFragment.storyList.get(storyFragment.currentIndex).getStoryId(),
                    comment);
        }
    }

    @Override
    public void onDeleteConfirmed() {

    }

    @Override
    public void onDialogShown() {
        storyFragment.isPaused = true;
        storyFragment.pauseStory(false);
    }
}
