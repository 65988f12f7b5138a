package binding;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

/**
 * The child lookup of the generated view bindings: androidx's ViewBindings.findChildViewById,
 * which searches the direct children of a ViewGroup root and then the whole tree. find is the
 * same lookup.
 */
public class ViewFinder {

    private ViewFinder() {
    }

    @Nullable
    public static <T extends View> T findChildViewById(View rootView, @IdRes int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    @Nullable
    public static <T extends View> T find(View rootView, @IdRes int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
