package com.daltetec.sestyc.Story;

/**
 * Events of the story viewer (WatchStoryActivity): comment, paging, delete, close and refresh.
 */
public final class StoryEvents {

    private StoryEvents() {
    }

    /**
     * Implemented by the screen that hosts the story pages. Deleting itself runs once the delete
     * prompt is confirmed (DeleteCommentDialog), so it is not part of this listener.
     */
    public interface StoryActionListener {

        /**
         * Opens the comment input for the story commentTargetId; the comment also goes as a
         * private chat message to the story's owner (recipient).
         */
        void showCommentInput(String commentTargetId, String recipientUserId, String recipientName, String recipientPicture);

        void moveToPreviousStory();

        void moveToNextStory();

        /**
         * Asks before deleting the story storyId.
         */
        void confirmDelete(String storyId);

        void closeStory();

        void refreshStories();
    }
}
