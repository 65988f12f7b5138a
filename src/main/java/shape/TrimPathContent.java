/*
 * Holds the start, end and offset animations of a trim path and relays any change in them to its
 * registered listeners, such as MergePathsContent for simultaneous trims. It draws nothing itself.
 * Consumers read the three animations and the trim type through its getters.
 */
package shape;

import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.ArrayList;
import java.util.List;

import keyframe.BaseKeyframeAnimation;

public class TrimPathContent implements Content, BaseKeyframeAnimation.Listener {
  private final String name;
  private final boolean hidden;
  private final ShapeTrimPath.Type type;
  private final BaseKeyframeAnimation<?, Float> start;
  private final BaseKeyframeAnimation<?, Float> end;
  private final BaseKeyframeAnimation<?, Float> offset;
  /**
   * Filled only through addListener and notified in registration order. A listener added twice is
   * notified twice.
   */
  private final List<BaseKeyframeAnimation.Listener> listeners = new ArrayList<>();

  public TrimPathContent(BaseLayer layer, ShapeTrimPath trimPath) {
    name = trimPath.c();
    hidden = trimPath.g();
    type = trimPath.f();
    end = trimPath.e().a();
    offset = trimPath.b().a();
    start = trimPath.d().a();

    // Each animation is handed to the layer and also reports to this object, whose onValueChanged
    // passes the change on to every listener.
    layer.i(end);
    layer.i(offset);
    layer.i(start);
    end.addUpdateListener(this);
    offset.addUpdateListener(this);
    start.addUpdateListener(this);
  }

  @Override public void onValueChanged() {
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onValueChanged();
    }
  }

  @Override
  public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    // Do nothing.
  }

  void addListener(BaseKeyframeAnimation.Listener listener) {
    listeners.add(listener);
  }

  public BaseKeyframeAnimation<?, Float> getOffset() {
    return offset;
  }

  public BaseKeyframeAnimation<?, Float> getStart() {
    return start;
  }

  public BaseKeyframeAnimation<?, Float> getEnd() {
    return end;
  }

  ShapeTrimPath.Type getType() {
    return type;
  }

  public boolean isHidden() {
    return hidden;
  }
}
