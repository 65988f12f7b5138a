package showcase;

import com.daltetec.sestyc.CustomWidgets.CustomShowCase.BubbleShowCase;

/**
 * How a showcase bubble went away: a tap on the dimmed background (dismissed), on the bubble
 * (skipped), on the highlighted view (completed) or on the close image (closed). The bubble stays
 * until the listener dismisses it.
 */
public interface ShowCaseListener {
    void onDismissed(BubbleShowCase bubbleShowCase);

    void onSkipped(BubbleShowCase bubbleShowCase);

    void onCompleted(BubbleShowCase bubbleShowCase);

    void onClosed(BubbleShowCase bubbleShowCase);
}
