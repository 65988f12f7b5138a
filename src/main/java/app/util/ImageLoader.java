package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.drawable.Drawable;

/**
 * Loads a remote image into an ImageView through Glide:
 * {@code ImageLoader.with(context).setUrl(url).setPlaceholder(res).into(view)}.
 * The setters only collect the request; into() starts it. load and placeholder are the same as
 * setUrl and setPlaceholder.
 */
public class ImageLoader {

    private final Context context;
    private String url;
    private int placeholder = 0;
    private int width = 0, height = 0;
    private boolean crossFade = false;
    // Glide decodes ARGB_8888 unless told otherwise; false asks for the smaller RGB_565.
    private boolean useArgb = true;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader load(String url) {
        return setUrl(url);
    }

    /**
     * Shown while loading and when the load fails.
     */
    public ImageLoader setPlaceholder(int drawableRes) {
        this.placeholder = drawableRes;
        return this;
    }

    public ImageLoader placeholder(int drawableRes) {
        return setPlaceholder(drawableRes);
    }

    /**
     * Decodes the image at this size in pixels instead of the view's size.
     */
    public ImageLoader resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader crossFade() {
        this.crossFade = true;
        return this;
    }

    public ImageLoader setUseArgb(boolean useArgb) {
        this.useArgb = useArgb;
        return this;
    }

    public void into(ImageView view) {
        RequestOptions options = new RequestOptions()
                .format(useArgb ? DecodeFormat.PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565);
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }

        RequestBuilder<Drawable> request = Glide.with(context).load(url).apply(options);
        if (crossFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        request.into(view);
    }
}
