/*
 * Supplies ExoPlayer with bytes from an RTMP stream by opening an RtmpClient on the requested URI
 * and reading from it until it reports end of input. Acting as a network source, open, read and
 * close report each stage of the transfer through the base class to its listeners. close also
 * handles the case where open failed part-way.
 */
package app.rtmp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.upstream.DataSpec;

import io.antmedia.rtmp_client.RtmpClient;

import java.io.IOException;

import com.google.android.exoplayer2.upstream.BaseDataSource;

import com.google.android.exoplayer2.util.Util;

@Deprecated
public final class RtmpDataSource extends BaseDataSource {

  public static final int DATA_TYPE = 0;

  static {
    ExoPlayerLibraryInfo.registerModule("goog.exo.rtmp");
  }

  @Nullable private Uri uri;
  @Nullable private RtmpClient rtmpClient;

  public RtmpDataSource() {
    super(/* isNetwork= */ true);
  }

  @Override
  public long open(DataSpec dataSpec) throws RtmpClient.RtmpIOException {
    transferInitializing(dataSpec);
    rtmpClient = new RtmpClient();
    rtmpClient.open(dataSpec.uri.toString(), false);
    uri = dataSpec.uri;
    transferStarted(dataSpec);
    // Returns -1, which ExoPlayer reads as an unknown length, because the stream's size is not
    // known up front.
    return -1;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws IOException {
    int data = Util.castNonNull(rtmpClient).read(buffer, offset, readLength);
    // A result of -1 from the client means end of input, and it is passed on without counting any
    // bytes.
    if (data == -1) {
      return -1;
    }

    bytesTransferred(data);
    return data;
  }

  @Nullable
  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void close() {
    // uri is set only after the client has opened, so transferEnded is reported only for a
    // transfer that started. A client left behind by a failed open is still closed below.
    if (uri != null) {
      uri = null;
      transferEnded();
    }
    if (rtmpClient != null) {
      rtmpClient.close();
      rtmpClient = null;
    }
  }
}
