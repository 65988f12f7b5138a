package app.util;

import android.content.Context;
import android.net.Uri;

import bc.h0_2;

import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.m_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.u1_2;

import rc.a_2;

import tc.s_2;

import uc.u0_2;

public class VideoPlayerFactory {
    /**
     * Returns null when building fails with OutOfMemoryError, so callers must check the result.
     */
    public static r_2 createPlayerForUri(Context context, Uri uri) {
        try {
            s_2 dataSourceFactory = new s_2(
                    context,
                    u0_2.o0(context, "Woilo")
            );
            // createPlayer passes the same four values, so change both together.
            k_2 loadControl = new k_2.a_2()
                    .b(
                            10000,
                            20000,
                            5000,
                            5000
                    )
                    .a();

            m_2 renderersFactory = new m_2(context)
                    .j(2);


            h0_2 mediaSource = new h0_2.b_2(dataSourceFactory)
                    .b(u1_2.c(uri));

            r_2 player = new r_2.b_2(context, renderersFactory)
                    .n(loadControl)
                    .g();
            player.c(mediaSource, true, true);

            return player;
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Takes no URI, and like createPlayerForUri it returns null on OutOfMemoryError.
     */
    public static r_2 createPlayer(Context context) {
        try {
            k_2 loadControl = new k_2.a_2()
                    .b(10000, 20000, 5000, 5000)
                    .a();
            m_2 renderersFactory = new m_2(context).j(2);

            return new r_2.b_2(context, renderersFactory)
                    .o(new rc.m_2(context, new a_2.b_2()))
                    .n(loadControl)
                    .g();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
