package app.image.decode;

import android.graphics.Bitmap;

/**
 * Accepts every source, whatever the options.
 */
public final class BitmapResourceDecoder implements f3.e_2<e3.a_2, Bitmap> {
    private final i3.d_2 bitmapPool;

    public BitmapResourceDecoder(i3.d_2 bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public h3.c_2<Bitmap> b(e3.a_2 source, int width, int height, f3.d_2 options) {
        // Width, height and options are not used; only the source and the bitmap pool are passed
        // on.
        return o3.e_2.d(source.a(), this.bitmapPool);
    }

    @Override
    public boolean a(e3.a_2 source, f3.d_2 options) {
        return true;
    }
}
