/*
 * Produces one merged outline from a single animated path. The path animation comes from the
 * merge-paths model and is handed to the layer. Any change to it, or to a linked simultaneous
 * trim, calls markDirty, which clears the cache flag and invalidates the drawable so getPath
 * rebuilds on the next request. setContents links the sibling trims and path modifiers.
 */
package shape;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

import keyframe.BaseKeyframeAnimation;
import keyframe.PathAnimation;
import model.MergePaths;

public class MergePathsContent implements PathContent, BaseKeyframeAnimation.Listener {
  private final String name;
  private final LottieDrawable drawable;
  private final boolean hidden;
  private final Path path = new Path();
  private final PathMerger pathMerger = new PathMerger();
  private final PathAnimation trimPath;

  private boolean pathValid;

  public MergePathsContent(LottieDrawable drawable, BaseLayer layer, MergePaths mergePaths) {
    this.name = mergePaths.getName();
    this.hidden = mergePaths.isHidden();
    this.drawable = drawable;
    trimPath = mergePaths.getShape().a();
    layer.i(trimPath);
    trimPath.addUpdateListener(this);
  }

  private void markDirty() {
    pathValid = false;
    drawable.invalidateSelf();
  }

  @Override
  public void onValueChanged() {
    markDirty();
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Stays null when no sibling is a plain modifier, and in that case the path animation receives
    // null.
    List<PathModifier> modifiers = null;
    for (int i = 0; i < contentsBefore.size(); i++) {
      Content content = contentsBefore.get(i);
      // Only trims of type SIMULTANEOUSLY go to the merger. This object listens to them, so a
      // change in a trim also marks the path dirty.
      if (content instanceof TrimPathContent
          && ((TrimPathContent) content).getType() == ShapeTrimPath.Type.SIMULTANEOUSLY) {
        TrimPathContent trimPathContent = (TrimPathContent) content;
        pathMerger.addTrimPath(trimPathContent);
        trimPathContent.addListener(this);
      } else if (content instanceof PathModifier) {
        if (modifiers == null) {
          modifiers = new ArrayList<>();
        }
        modifiers.add((PathModifier) content);
      }
    }
    trimPath.setPathModifiers(modifiers);
  }

  @Override
  public Path getPath() {
    if (pathValid) {
      return path;
    }

    path.reset();

    if (hidden) {
      pathValid = true;
      return path;
    }
    Path trimPath = this.trimPath.getValue();
    // The path is not marked valid here, so a later call asks the animation again instead of
    // keeping the empty path.
    if (trimPath == null) {
      return path;
    }
    path.set(trimPath);
    path.setFillType(Path.FillType.EVEN_ODD);
    pathMerger.apply(path);

    pathValid = true;
    return path;
  }
}
