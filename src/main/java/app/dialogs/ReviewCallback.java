/*
 * Receives review sheet outcomes; PlayStoreReviewSheet calls onContinue and FeedbackSheet calls
 * onFeedbackSubmitted.
 */
package app.dialogs;

public interface ReviewCallback {
    void onContinue();
    void onFeedbackSubmitted(String selectedOptions, String feedback);
    void onClose();
    void onSkip();
}
