package app.image.decode;

import com.bumptech.glide.load.DecodeFormat;

public final class GifOptions {
    public static final f3.c_2<DecodeFormat> decodeFormat;
    public static final f3.c_2<Boolean> disableAnimation;

    static {
        decodeFormat = f3.c_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.c);
        // Defaults to false, so StreamGifDecoder accepts GIF streams unless a caller sets this
        // option.
        disableAnimation = f3.c_2.f("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);
    }
}
