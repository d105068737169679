/*
 * Exercises LansatecFaceSDK the way a host app does, inside a plain Activity. The test class
 * itself is registered as the detect, live and recognize callback, so each callback appends a
 * short string to heard or stores the last face box. HostDevice resets the SDK and engine statics
 * and fakes the cameras before each test. Engine reports are injected by calling FaceRecognize's
 * static callbacks reflectively. tearDown stops detection and hides any preview still shown, so
 * the camera is released between tests.
 */
package cn.lansatec;

import static cn.lansatec.HostDevice.await;
import static cn.lansatec.HostDevice.engine;
import static cn.lansatec.HostDevice.faceReport;
import static cn.lansatec.HostDevice.greyFrame;
import static cn.lansatec.HostDevice.photo;
import static cn.lansatec.HostDevice.surface;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.ViewGroup;

import cn.lansatec.callback.DetectCallBack;
import cn.lansatec.callback.LiveCallBack;
import cn.lansatec.callback.RecognizeCallBack;
import cn.lansatec.camera.CameraInterface;
import cn.lansatec.view.CameraSurfaceView;
import cn.lansatec.view.CameraTextureView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.calvetix.nativeservice.FaceRecognize;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The SDK as a host app calls it, with the camera views in the host's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LansatecFaceSDKTest implements DetectCallBack, LiveCallBack, RecognizeCallBack {
    /**
     * Callback results in arrival order; awaitHeard consumes them from the front, and some tests
     * compare the whole list.
     */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The last box OnDetectFaceInfo received, as x, y, width and height in view pixels; all -1
     * once detection stops.
     */
    private int[] box;
    private Activity host;
    private LansatecFaceSDK sdk;
    /**
     * Set by showPreview; a test that hides the preview itself sets it back to null so tearDown
     * does not run the destroy callbacks a second time.
     */
    private CameraSurfaceView preview;

    @Before
    public void setUp() {
        // reset clears the SDK's static instance field, so it runs before getInstance to give each
        // test a fresh SDK.
        HostDevice.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = LansatecFaceSDK.getInstance(host);
        LansatecFaceSDK.setDetectCallBack(this);
        LansatecFaceSDK.setLiveCallBack(this);
        LansatecFaceSDK.setRecognizeCallBack(this);
    }

    @After
    public void tearDown() {
        sdk.stopDetectFace();
        if (preview != null) {
            surface(preview, false);
        }
    }

    /** A 960 x 1280 CameraSurfaceView in the host's screen, shown: the front camera opens and previews. */
    private Camera showPreview() {
        // 960 x 1280 is twice a 480 x 640 portrait frame in each direction, which is why reported
        // boxes come out doubled.
        preview = new CameraSurfaceView(host, null);
        host.setContentView(preview, new ViewGroup.LayoutParams(960, 1280));
        // Runs pending main-thread work so the view is laid out before its width and height are
        // passed to surfaceChanged.
        HostDevice.idle(0);
        surface(preview, true);
        return CameraInterface.getInstance().getCameraDevice();
    }

    @Override
    public void OnDetectFaceInfo(int x, int y, int w, int h, float pitch, float yaw, float roll, float mouth, float eye,
            float glasses, float smile, float quality) {
        box = new int[] {x, y, w, h};
    }

    @Override
    public void OnDetectFaceStatus(int status) {
    }

    @Override
    public synchronized void OnActionNotStandard(int code) {
        heard.add("not standard " + code);
    }

    @Override
    public void OnHeadRotateDetectResult(int head) {
        heard.add("head " + head);
    }

    @Override
    public void OnMouthDetectResult(int mouth) {
        heard.add("mouth " + mouth);
    }

    @Override
    public void OnEyeDetectResult(int eye) {
        heard.add("eye " + eye);
    }

    @Override
    public void OnFaceVerifyResult(int flag, double result, String message) {
        // Only whether a session string came back is recorded, not its value, so expected strings
        // stay fixed.
        heard.add("verify " + flag + " " + result + (message == null || message.isEmpty() ? "" : " session"));
    }

    @Override
    public void OnVerifyTwoImgResult(int flag, double score, String message) {
        heard.add("two " + flag + " " + score);
    }

    /** The engine's verification report, as native code sends it. */
    private static void verifyReport(double score) {
        // Sends flag 0, the given score and a session string, as the native engine's verification
        // callback would.
        ReflectionHelpers.callStaticMethod(FaceRecognize.class, "CallBackFaceVerifyResult",
                ClassParameter.from(int.class, 0), ClassParameter.from(double.class, score),
                ClassParameter.from(String.class, "host-session"));
    }

    /**
     * Waits up to about 5 s (500 rounds of 10 ms) for any entry, then removes the oldest, so
     * successive calls read results in arrival order.
     */
    private String awaitHeard() throws InterruptedException {
        await(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    @Test
    public void cameraViewsOpenPreviewAndReleaseTheCamera() {
        Camera camera = showPreview();
        // With both cameras present, the preview opens the front one, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraInterface.FACING_FRONT);
        assertTrue(shadowOf(camera).isPreviewing());
        surface(preview, false);
        assertTrue(shadowOf(camera).isReleased());
        preview = null;

        // Only a back camera at id 0 remains, so startCapture(0, ...) has to open that one.
        ShadowCamera.clearCameraInfo();
        HostDevice.camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(0, sdk.startCapture(0, new CameraSurfaceView(host, null)));
        camera = CameraInterface.getInstance().getCameraDevice();
        // takes pictures only at 1280 x 960, not at the 640 x 480 preview size
        camera.getParameters().set("picture-size-values", "1280x960");
        sdk.startPreview(0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(1280, camera.getParameters().getPictureSize().width);
        sdk.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
        sdk.stopCapture();
        assertTrue(shadowOf(camera).isReleased());

        CameraTextureView texture = new CameraTextureView(host, null);
        // A texture view goes through the same open, preview and release path via its
        // SurfaceTextureListener.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        camera = CameraInterface.getInstance().getCameraDevice();
        assertTrue(shadowOf(camera).isPreviewing());
        texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void detectionPushesPortraitFramesScalesBoxesAndReportsBadFaces() throws InterruptedException {
        showPreview();
        sdk.startDetectFace();
        // bright in the frame's top left quarter only
        byte[] frame = greyFrame(128);
        for (int y = 0; y < HostDevice.H / 2; y++) {
            for (int x = 0; x < HostDevice.W / 2; x++) {
                frame[y * HostDevice.W + x] = (byte) 230;
            }
        }
        // The same frame is fed repeatedly until detection has produced a best face image.
        HostDevice.preview(frame, () -> sdk.getBestFaceImage() != null);
        Bitmap pushed = sdk.getBestFaceImage();
        // A width of 480 (H) shows the 640 x 480 frame was turned to portrait.
        assertEquals(HostDevice.H, pushed.getWidth());
        // turned right and mirrored, the bright quarter stays top left
        assertTrue(Color.red(pushed.getPixel(100, 100)) > 200);
        assertTrue(Color.red(pushed.getPixel(380, 100)) < 150);
        assertTrue(Color.red(pushed.getPixel(100, 500)) < 150);

        faceReport(40, 60, 100, 200, 10, 0);
        // Each value is doubled (40,60,100,200 to 80,120,200,400), matching the 960/480 and
        // 1280/640 scale from the portrait frame to the view.
        assertArrayEquals(new int[] {80, 120, 200, 400}, box);
        // continueFrameMissSetting empty reports in a row must produce 9001 (face missed).
        for (int i = 0; i < FaceRecognizeConfig.continueFrameMissSetting; i++) {
            faceReport(0, 0, 0, 0, 0, 0);
        }
        // shakeCountSetting reports with score -1 must produce 9002 (shaking).
        for (int i = 0; i < FaceRecognizeConfig.shakeCountSetting; i++) {
            faceReport(40, 60, 100, 200, 10, -1);
        }
        // Score -2 is sent first with isHeadFakeface off and then once with it on. Across the two
        // runs exactly one 9003 (fake face) may be heard.
        FaceRecognizeConfig.isHeadFakeface = false;
        for (int i = 0; i < FaceRecognizeConfig.fakefaceCountSetting; i++) {
            faceReport(40, 60, 100, 200, 10, -2);
        }
        FaceRecognizeConfig.isHeadFakeface = true;
        faceReport(40, 60, 100, 200, 10, -2);
        assertEquals(List.of("not standard 9001", "not standard 9002", "not standard 9003"), heard);

        // Stopping detection clears the box to -1 values and drops the frame worker thread.
        sdk.stopDetectFace();
        assertArrayEquals(new int[] {-1, -1, -1, -1}, box);
        assertNull(sdk.getVideoThread());
    }

    @Test
    public void liveActionsReachTheHostOnlyWhileTheirStepRuns() {
        // Each live result must reach the host only while its own step runs. A mouth result after
        // stopMouthOpenDetect, or during the eye step, is expected to be dropped.
        sdk.startOpenMouthDetect(8);
        engine("CallbackMouthDetectResult", 700);
        sdk.stopMouthOpenDetect();
        engine("CallbackMouthDetectResult", 700);
        sdk.startEyeDetect(8);
        engine("CallbackEyeDetectResult", 710);
        engine("CallbackMouthDetectResult", 700);

        // At head level 2 only the first 704 is expected; 705 and the repeated 704 must produce
        // nothing.
        FaceRecognizeConfig.headLiveLevel = FaceRecognizeConfig.HEAD_LIVE_LEVEL2;
        sdk.startHeadRotateDetect(1, 15, 8);
        engine("CallbackHeadRotateDetectResult", 705);
        engine("CallbackHeadRotateDetectResult", 704);
        engine("CallbackHeadRotateDetectResult", 704);
        // At level 3 these three reports must yield exactly two callbacks, not standard 702 and
        // then head 709.
        FaceRecognizeConfig.headLiveLevel = FaceRecognizeConfig.HEAD_LIVE_LEVEL3;
        sdk.startHeadRotateDetect(3, 15, 8);
        engine("CallbackHeadRotateDetectResult", 704);
        engine("CallbackHeadRotateDetectResult", 709);
        engine("CallbackHeadRotateDetectResult", 702);
        // FaceRecognizeConfig fields are static and HostDevice.reset does not touch them, so the
        // level is put back for later tests.
        FaceRecognizeConfig.headLiveLevel = FaceRecognizeConfig.HEAD_LIVE_LEVEL2;

        assertEquals(List.of("mouth 700", "eye 710", "head 704", "not standard 702", "head 709"), heard);
    }

    @Test
    public void verificationsScoreTwoPlacesAndMissingImagesGiveMinusOne() throws Exception {
        File grey = photo(128);
        File dark = photo(40);
        // Before any frame has been pushed, verifying against an image gives flag -1 and score 0;
        // a missing second file does the same for the two-image check.
        sdk.faceVerifyByImg(grey.getPath());
        assertEquals("verify -1 0.0", awaitHeard());
        sdk.faceVerifyByTwoImages(grey.getPath(), "missing.jpg");
        assertEquals("two -1 0.0", awaitHeard());

        sdk.faceVerifyByTwoImages(grey.getPath(), dark.getPath());
        String two = awaitHeard();
        double score = Double.parseDouble(two.split(" ")[2]);
        // The score must already be rounded to two places: for example 0.63 passes, 0.634 does
        // not.
        assertEquals(Math.round(score * 100) / 100.0, score, 0);
        assertTrue(score > 0.5 && score < 0.8);
        Bitmap bitmap = BitmapFactory.decodeFile(grey.getPath());
        sdk.faceVerifyByTwoImages(bitmap, bitmap);
        // The same bitmap, or below the same bytes, on both sides must score exactly 1.0 with flag
        // 0.
        assertEquals("two 0 1.0", awaitHeard());
        byte[] bytes = Files.readAllBytes(grey.toPath());
        sdk.faceVerifyByTwoImages(bytes, bytes);
        assertEquals("two 0 1.0", awaitHeard());

        // Pushing a frame gives the SDK a live face, so the image verifications below succeed and
        // carry a session string.
        sdk.pushFrame(0, greyFrame(128), HostDevice.W * HostDevice.H * 3 / 2, HostDevice.H, HostDevice.W, 0);
        sdk.faceVerifyByImg(grey.getPath());
        assertEquals("verify 0 1.0 session", awaitHeard());
        sdk.faceVerifyByImg(bitmap);
        assertEquals("verify 0 1.0 session", awaitHeard());
        sdk.faceVerifyByImg(Files.readAllBytes(dark.toPath()));
        assertTrue(awaitHeard().startsWith("verify 0 0.6"));
        sdk.faceVerifyByUrl(grey.getPath());
        assertEquals("verify 0 1.0 session", awaitHeard());
        // Nothing listens on port 1 of the loopback address, so the download fails with 807, the
        // code the EnumLocalNetErrorConSer tip mentions.
        sdk.faceVerifyByUrl("http://127.0.0.1:1/photo.jpg");
        assertEquals("verify 807 0.0", awaitHeard());

        // After defineFaceVerify returns 1, only the first of the two engine reports must reach
        // the host, with 0.876 rounded to 0.88.
        assertEquals(1, sdk.defineFaceVerify());
        verifyReport(0.876);
        verifyReport(0.5);
        assertEquals(List.of("verify 0 0.88 session"), heard);
    }

    @Test
    public void snapshotsWriteTheNextFrameAgainAndAgainUntilTheDeadline() throws Exception {
        showPreview();
        List<Integer> snaps = new ArrayList<Integer>();
        File first = File.createTempFile("snap", ".jpg");
        File second = File.createTempFile("snap", ".jpg");
        // Each snapshot of 2000 ms saves the next preview frame and reports 712.
        sdk.snapShot(first.getPath(), 2000, snaps::add);
        HostDevice.preview(greyFrame(128), () -> snaps.size() == 1);
        // The next snapshot starts only after the previous one's worker thread has ended.
        await(() -> !sdk.getVideoThread().isAlive());
        sdk.snapShot(second.getPath(), 2000, snaps::add);
        HostDevice.preview(greyFrame(128), () -> snaps.size() == 2);
        for (File file : new File[] {first, second}) {
            Bitmap saved = BitmapFactory.decodeFile(file.getPath());
            // Saved pictures are portrait, 480 wide and 640 high.
            assertEquals(HostDevice.H, saved.getWidth());
            assertEquals(HostDevice.W, saved.getHeight());
        }

        await(() -> !sdk.getVideoThread().isAlive());
        File late = File.createTempFile("snap", ".jpg");
        // With a 1 ms deadline already gone after the 20 ms sleep, the next frame must report 713
        // and leave the file empty.
        sdk.snapShot(late.getPath(), 1, snaps::add);
        Thread.sleep(20);
        HostDevice.preview(greyFrame(128), () -> snaps.size() == 3);
        assertEquals(List.of(712, 712, 713), snaps);
        assertEquals(0, late.length());
    }

    @Test
    public void recordingsGoThroughTheEngineOrTheMediaRecorder() throws Exception {
        Camera camera = showPreview();
        File video = File.createTempFile("record", ".yuv");
        // A second recordStart while recording, and a second recordStop after stopping, each
        // return -1.
        assertEquals(0, sdk.recordStart(video.getPath()));
        assertEquals(-1, sdk.recordStart(video.getPath()));
        // The file grows by whole NV21 frames of 640 * 480 * 3 / 2 = 460800 bytes, so the wait is
        // for at least two frames and the length below is a multiple of one frame.
        HostDevice.preview(greyFrame(128), () -> video.length() >= 2L * greyFrame(0).length);
        assertEquals(0, sdk.recordStop());
        assertEquals(-1, sdk.recordStop());
        assertEquals(0, video.length() % greyFrame(0).length);
        // A path under a regular file cannot be created, so recordStart must return nonzero.
        assertNotEquals(0, sdk.recordStart(new File(video, "no-such-folder/x.yuv").getPath()));

        // A low-quality camcorder profile for camera 0 is registered so that startRecord has a
        // profile to configure the MediaRecorder from.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_LOW, 2, 2, 500000, 15, 640, 480, 1,
                        12200, 8000, 1));
        assertEquals(0, sdk.startRecord("/sdcard/movie.mp4"));
        MediaRecorder recorder = sdk.mediaRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals("/sdcard/movie.mp4", shadow.getOutputPath());
        // The recorder is expected to use the same camera the preview opened.
        assertEquals(camera, shadow.getCamera());
        sdk.stopRecord();
        assertNull(sdk.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
    }

    @Test
    public void imagesComeFromTheEngineAsBytesOrBitmaps() throws Exception {
        // Before any frame is pushed, each image getter returns null or an empty list.
        assertNull(sdk.getBestFaceImage());
        assertNull(sdk.getBestIdImageBuf());
        assertTrue(sdk.getBestFaceImgBuf().isEmpty());
        assertNull(sdk.getBestFaceImgs()[0]);

        assertEquals(0, sdk.pushFrame(0, greyFrame(128), greyFrame(0).length, HostDevice.H, HostDevice.W, 0));
        // After one pushed frame the best face image is portrait (640 high), with two face buffers
        // and an ID image buffer that decodes.
        assertEquals(HostDevice.W, sdk.getBestFaceImage().getHeight());
        assertEquals(2, sdk.getBestFaceImgBuf().size());
        assertNotNull(BitmapFactory.decodeByteArray(sdk.getBestIdImageBuf(), 0, sdk.getBestIdImageBuf().length));
        Bitmap[] both = sdk.getBestFaceImgs();
        assertEquals(HostDevice.H, both[0].getWidth());
        assertEquals(HostDevice.H, both[1].getWidth());

        File photo = photo(128);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The ID helpers work on the 48 x 64 test photo. Bytes come back unchanged, a missing path
        // gives null, and a Bitmap input is scaled to 800 x 600.
        assertArrayEquals(bytes, sdk.getIDFaceImageBytes(bytes));
        assertEquals(48, sdk.getIDFaceImage(photo.getPath()).getWidth());
        assertNull(sdk.getIDFaceImage(new File(photo.getParent(), "missing.jpg").getPath()));
        assertEquals(64, sdk.getIDFaceImage(bytes).getHeight());
        Bitmap zoomed = sdk.getIDFaceImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        assertEquals(800, zoomed.getWidth());
        assertEquals(600, zoomed.getHeight());
    }

    @Test
    public void engineTextsAccountsAndVersion() {
        // A known code's tip includes its number; an unknown code such as 4242 gets the generic
        // fallback text.
        assertTrue(sdk.getTipMsg(FaceEnumResult.EnumLocalNetErrorConSer).contains("807"));
        assertEquals("未知错误", sdk.getTipMsg(4242));

        // Face login fails before any user has logged in. Registering a taken name, logging in as
        // an unknown user or with a wrong password each return their own FaceEnumResult code.
        assertEquals(FaceEnumResult.EnumLocalLoginError, sdk.userFaceLogin());
        assertEquals(0, sdk.registUser("li-lei", "pw-1"));
        assertEquals(FaceEnumResult.EnumEngineUserAlreadyRegistered, sdk.registUser("li-lei", "pw-2"));
        assertEquals(FaceEnumResult.EnumEngineUserNotExist, sdk.userLogin("han-mei", "pw-1"));
        assertEquals(FaceEnumResult.EnumWebByDbPwdError, sdk.userLogin("li-lei", "pw-2"));
        assertEquals(0, sdk.userLogin("li-lei", "pw-1"));
        assertEquals(0, sdk.userFaceLogin());
        assertEquals(0, sdk.registUserFace());
        engine("CallBackRegistUserFaceResult", 0);
        // The engine's register-face result is logged under the "CallBack" tag with its return
        // code.
        assertEquals("CallBackRegistUserFaceResult ret=0", ShadowLog.getLogsForTag("CallBack").get(0).msg);

        assertEquals(0, sdk.destroy());
        assertEquals("1.1", sdk.getVersion());
    }

    @Test
    public void configChoosesActionsAndInitsLevelSetsTheCounts() {
        // randomLive(n) leaves n of the six actions open; with n above six, all six stay open.
        FaceRecognizeConfig.setLive(true, true, true, true, true, true);
        FaceRecognizeConfig.randomLive(2);
        assertEquals(2, openActions());
        FaceRecognizeConfig.randomLive(9);
        assertEquals(6, openActions());
        FaceRecognizeConfig.randomLiveCount = 3;
        // setLive resets randomLiveCount to -1 and opens exactly the actions passed as true, here
        // two.
        FaceRecognizeConfig.setLive(false, true, false, false, false, true);
        assertEquals(-1, FaceRecognizeConfig.randomLiveCount);
        assertEquals(2, openActions());

        // init sets the shake, miss and fake face counts from the live level even when it returns
        // nonzero; LIVE_LEVEL_HARD gives 3, 1 and 2.
        assertNotEquals(0, sdk.init(FaceRecognizeConfig.authServer, FaceRecognizeConfig.faceServer, 10, "app", "secret",
                FaceRecognizeConfig.LIVE_LEVEL_HARD));
        assertEquals(3, FaceRecognizeConfig.shakeCountSetting);
        assertEquals(1, FaceRecognizeConfig.continueFrameMissSetting);
        assertEquals(2, FaceRecognizeConfig.fakefaceCountSetting);
        // Empty servers and app id make init return -1; LIVE_LEVEL_EASY still sets the shake count
        // to 6 and the miss count to 5.
        assertEquals(-1, sdk.init("", "", 10, "", "secret", FaceRecognizeConfig.LIVE_LEVEL_EASY));
        assertEquals(6, FaceRecognizeConfig.shakeCountSetting);
        assertEquals(5, FaceRecognizeConfig.continueFrameMissSetting);
    }

    /**
     * Counts how many of the six action flags are true.
     */
    private static int openActions() {
        boolean[] open = {FaceRecognizeConfig.isEyeOpen, FaceRecognizeConfig.isMouthOpen, FaceRecognizeConfig.isHeadLOpen,
            FaceRecognizeConfig.isHeadROpen, FaceRecognizeConfig.isHeadUOpen, FaceRecognizeConfig.isHeadDOpen};
        int count = 0;
        for (boolean action : open) {
            count += action ? 1 : 0;
        }
        return count;
    }
}
