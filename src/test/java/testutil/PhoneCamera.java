package testutil;

import static android.hardware.camera2.CameraCharacteristics.LENS_FACING;
import static android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP;
import static android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Test host: a phone's camera for screens that open one (Camera2). As a shadow of CameraDeviceImpl it adds the
 * platform's rule that Robolectric's shadow lacks: a capture session asked for with a null handler answers on the
 * calling thread's looper (Robolectric's shadow posts to the handler as given). Register it with
 * {@code @Config(shadows = PhoneCamera.class)} on the tests that open the camera.
 */
@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class PhoneCamera extends ShadowCameraDeviceImpl {

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
            Handler handler) throws CameraAccessException {
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }

    /** A back and a front camera with a 1920x1080 output, and the user's grant of the camera permissions. */
    public static void install() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        int[] facing = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < 2; i++) {
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(LENS_FACING, facing[i]);
            shadowOf(c).set(SENSOR_ORIENTATION, i == 0 ? 90 : 270);
            shadowOf(c).set(SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080)).build());
            shadowOf(manager).addCamera(String.valueOf(i), c);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.util.PermissionUtils.cameraPermissions());
    }

    /** As a device's renderer does once the screen's preview view is drawn: its texture becomes available. */
    public static void showPreview(Activity screen, int textureViewId) {
        TextureView view = screen.findViewById(textureViewId);
        view.setSurfaceTexture(new SurfaceTexture(false));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(),
                view.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
