/*
 * Drives the face recognition screen end to end under Robolectric and prints what the resulting
 * page shows. It sets static FaceRecognizeConfig fields, grants the camera permission and
 * registers two fake cameras, then builds the activity. It fires the preview surface callbacks by
 * hand and runs queued main-thread work. Finally it follows the intent the screen started into
 * FaceRecognizeResultActivity and prints its texts. The config and cameras are set up before
 * buildActivity(...).setup(), which runs the activity's create, start and resume steps.
 */
package cn.lansatec.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import cn.lansatec.FaceRecognizeConfig;
import cn.lansatec.R;
import cn.lansatec.activity.FaceRecognizeActivity;
import cn.lansatec.activity.FaceRecognizeResultActivity;
import cn.lansatec.view.CameraSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts the recognition screen the way a host app does, under Robolectric, and prints what it
 * shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // The host's settings
        FaceRecognizeConfig.appid = "host-app";
        FaceRecognizeConfig.appSecret = "host-secret";
        FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_NONE;
        FaceRecognizeConfig.setLive(true, true, false, false, false, false);

        // The device: camera permission given, a back and a front camera
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front sensor mounted at 270 degrees; at display rotation 0,
        // CameraUtil.setCameraDisplayOrientation turns this into (360 - (270 + 0) % 360) % 360 =
        // 90 degrees for the preview.
        front.orientation = 270;
        // Ids 0 (back) and 1 (front) are what the printout below tests against: an opened id of 1
        // is reported as the front camera.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        FaceRecognizeActivity screen = Robolectric.buildActivity(FaceRecognizeActivity.class).setup().get();
        // The display creates the preview surface, as Android does once the screen shows
        CameraSurfaceView preview = screen.findViewById(R.id.face_surfaceView);
        // The fake surface holder does not raise its callbacks on its own, so each registered
        // callback is run here, created first and then changed with the view's laid-out size, as
        // Android orders them.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Runs the main-thread tasks queued so far, including any the surface callbacks posted, so
        // the camera and the screen's flow can move on before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("camera open: " + (ShadowCamera.getLastOpenedCameraId() == 1 ? "front" : "back"));

        // Takes the next intent the recognition screen passed to startActivity; its component and
        // extras say which page came next.
        Intent page = shadowOf(screen).getNextStartedActivity();
        System.out.println("screen opened: " + page.getComponent().getShortClassName()
                + " type " + page.getIntExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, -1));
        // The result screen is built from that same intent, so it reads the extras the recognition
        // screen put there.
        FaceRecognizeResultActivity result = Robolectric.buildActivity(FaceRecognizeResultActivity.class, page)
                .setup().get();
        System.out.println(((TextView) result.findViewById(R.id.face_result_des)).getText());
        System.out.println(((TextView) result.findViewById(R.id.face_result_tv)).getText());
        System.out.println("button: " + ((TextView) result.findViewById(R.id.face_result_ok)).getText());
    }
}
