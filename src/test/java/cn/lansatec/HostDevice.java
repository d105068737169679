package cn.lansatec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.lansatec.camera.CameraInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.calvetix.nativeservice.FaceRecognize;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the tests play of the device and the engine: the camera, the display's surface callbacks,
 * preview frames, and the reports the native engine sends through FaceRecognize's callbacks.
 */
public final class HostDevice {
    public static final int W = 640;
    public static final int H = 480;

    /** A fresh SDK and engine, the CAMERA permission, and a phone's back (0) and front (1) cameras. */
    public static void reset() {
        ReflectionHelpers.setStaticField(LansatecFaceSDK.class, "lansatecFaceSDK", null);
        ReflectionHelpers.setStaticField(LansatecFaceSDK.class, "mSurfaceView", null);
        ReflectionHelpers.setStaticField(LansatecFaceSDK.class, "mTextureView", null);
        ReflectionHelpers.setStaticField(FaceRecognize.class, "faceRecognize", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The display's surface callbacks, as Android runs them when the view shows or hides. */
    public static void surface(SurfaceView view, boolean shown) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (shown) {
                callback.surfaceCreated(view.getHolder());
                callback.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs main-thread work until the condition holds, while background work goes on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static byte[] greyFrame(int grey) {
        byte[] frame = new byte[W * H * 3 / 2];
        Arrays.fill(frame, (byte) grey);
        return frame;
    }

    /** Hands the frame to the open camera's preview callback until the condition holds. */
    public static void preview(byte[] frame, BooleanSupplier until) throws InterruptedException {
        Camera camera = CameraInterface.getInstance().getCameraDevice();
        await(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return until.getAsBoolean();
        });
    }

    /** A picture file of one grey level. */
    public static File photo(int grey) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The engine's face report: box x, y, width, height, then pitch, yaw, roll and score. */
    public static void faceReport(float x, float y, float width, float height, float pitch, float score) {
        ReflectionHelpers.callStaticMethod(FaceRecognize.class, "CallBackFaceDetect", ClassParameter.from(
                float[].class, new float[] {x, y, width, height, pitch, 0, 0, score, 0, 0, 0, 0}));
    }

    /** One of the engine's int reports, e.g. CallbackMouthDetectResult 700. */
    public static void engine(String callBack, int code) {
        ReflectionHelpers.callStaticMethod(FaceRecognize.class, callBack, ClassParameter.from(int.class, code));
    }

    private HostDevice() {
    }
}
