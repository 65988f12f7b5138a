package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows: the texts of its shown TextViews (lists laid out first), and the screen it started. */
public final class MoneyViews {
    private MoneyViews() {}

    /** The texts of the shown TextViews under the activity's window, after a layout pass on a tall window (the
     *  part's plain layouts stack every view, so lists would otherwise get no height). */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getLeft() + root.getMeasuredWidth(), root.getTop() + root.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        collect(root, out);
        // back to the window's own size, so that what a finger can reach is judged as the user sees it
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView t && t.getText().length() > 0) out.add(t.getText().toString());
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }

    /** Idles until the activity shows a TextView with exactly that text (or containing it, if partial). */
    public static void waitForText(Activity a, String text) {
        BackendRule.idleUntil(() -> texts(a).stream().anyMatch(t -> t.contains(text)));
    }

    /** The text of the latest toast, plain or with the app's own view (CustomToast2), or null. */
    public static String latestToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        List<String> l = new ArrayList<>();
        collect(t.getView(), l);
        return String.join(" ", l);
    }

    /** Taps the first shown view with that text (or the clickable view around it) through {@link Finger}, as a user
     *  would: it must lie on the screen at the window's size. */
    public static void tap(View root, String text) {
        texts(root);
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View p) v = p;
        Finger.tap(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Whether the first shown view with that text lies on the screen once laid out at the window's own size. */
    public static boolean onScreen(Activity a, String text) {
        a.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(a.getWindow().getDecorView(), text);
        return v != null && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The first shown TextView with exactly that text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView t && t.getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The next screen of that class the app started for a result (earlier ones skipped), waiting for it. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(Activity a, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        BackendRule.idleUntil(() -> {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
                if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    /** The intent of the next screen of that class the app started, for a result or not (earlier ones skipped),
     *  waiting for it. */
    public static android.content.Intent nextStarted(Activity a, Class<?> screen) {
        android.content.Intent[] found = new android.content.Intent[1];
        BackendRule.idleUntil(() -> {
            for (android.content.Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
                if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i.intent;
                    return true;
                }
            return false;
        });
        return found[0];
    }
}
