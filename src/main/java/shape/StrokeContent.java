/*
 * Draws a stroke whose colour follows a keyframed colour animation, with optional colour and
 * colour-filter overrides supplied as value callbacks. The constructor passes the stroke settings
 * to BaseStrokeContent and registers the colour animation with the layer, with this object as its
 * listener. draw sets the inherited paint from the current values and then lets the base class
 * stroke.
 */
package shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.model.layer.BaseLayer;

import keyframe.BaseKeyframeAnimation;
import keyframe.ColorAnimation;
import keyframe.ValueCallbackAnimation;
import property.AnimationProperty;
import value.ValueCallback;

public class StrokeContent extends BaseStrokeContent {
  private final BaseLayer layer;

  private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
  private BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;

  private final boolean hidden;
  private final String name;

  public StrokeContent(
      LottieDrawable lottieDrawable, BaseLayer layer, ShapeStroke stroke) {
    super(lottieDrawable, layer, stroke.b().b(),
        stroke.e()
            .b(), stroke.g(), stroke.i(),
        stroke.j(), stroke.f(), stroke.d());
    this.layer = layer;
    this.name = stroke.h();
    this.hidden = stroke.k();

    this.colorAnimation = stroke.c().a();
    this.colorAnimation.addUpdateListener(this);
    layer.i(colorAnimation);
  }

  @Override
  public <T> void addValueCallback(T property, ValueCallback<T> callback) {
    // The base class gets every callback first. Only COLOR and COLOR_FILTER are also handled here.
    super.addValueCallback(property, callback);
    if (property == AnimationProperty.COLOR) {
      colorAnimation.setValueCallback((ValueCallback<Integer>) callback);
    } else if (property == AnimationProperty.COLOR_FILTER) {
      // The previous filter animation is detached from the layer before it is replaced, so at most
      // one is held. A null callback simply drops it.
      if (colorFilterAnimation != null) {
        layer.G(colorFilterAnimation);
      }

      if (callback == null) {
        colorFilterAnimation = null;
      } else {
        colorFilterAnimation = new ValueCallbackAnimation<>((ValueCallback<ColorFilter>) callback);
        colorFilterAnimation.addUpdateListener(this);
        layer.i(colorFilterAnimation);
      }
    }
  }

  @Override public String getName() {
    return name;
  }

  @Override public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
    if (hidden) {
      return;
    }
    // Requires the colour animation to be a ColorAnimation, whose getIntValue gives the current
    // colour as an int.
    paint.setColor(((ColorAnimation) colorAnimation).getIntValue());

    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getValue());
    }

    super.draw(canvas, parentMatrix, parentAlpha);
  }
}
