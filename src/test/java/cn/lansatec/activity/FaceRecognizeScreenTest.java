/*
 * Robolectric tests that start the recognition screen as a host would and drive its whole run.
 * setUp puts the static FaceRecognizeConfig fields back to a baseline, and start builds the screen
 * and shows its surface so the camera opens. HostDevice then advances time with idle, feeds frames
 * with preview, reports face boxes with faceReport and fires engine callbacks by name and code
 * with engine. Each outcome is read as the FACEDECT_RESULT_TYPE of the next page started for a
 * result. The licence check refuses at first, so most tests pass it by hand and restart the
 * screen, which begins the run again on resume.
 */
package cn.lansatec.activity;

import static cn.lansatec.HostDevice.await;
import static cn.lansatec.HostDevice.engine;
import static cn.lansatec.HostDevice.faceReport;
import static cn.lansatec.HostDevice.idle;
import static cn.lansatec.HostDevice.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.FaceRecognizeConfig;
import cn.lansatec.HostDevice;
import cn.lansatec.R;
import cn.lansatec.camera.CameraInterface;
import cn.lansatec.util.Util;
import cn.lansatec.view.RoundProgressBarWidthNumber;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The recognition screen as a host starts it. The licence stand-in refuses, so the tests behind it
 * set the fragment's intRet to 0 themselves and resume the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognizeScreenTest {
    /**
     * Shared by the helpers; fragment is set only in startBehindLicence, so it stays null in tests
     * that call start alone.
     */
    private ActivityController<FaceRecognizeActivity> controller;
    private FaceRecognizeActivity screen;
    private FaceRecognizeFragment fragment;

    /**
     * The config fields are static and outlive a test, so every test starts from this baseline and
     * changes only what it needs.
     */
    @Before
    public void setUp() {
        HostDevice.reset();
        FaceRecognizeConfig.setLive(false, false, false, false, false, false);
        FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_NONE;
        FaceRecognizeConfig.isResultPage = true;
        FaceRecognizeConfig.headLiveLevel = FaceRecognizeConfig.HEAD_LIVE_LEVEL2;
        FaceRecognizeConfig.isHeadFakeface = false;
    }

    /**
     * Same order as restart: pause, stop, hide the surface, then destroy. controller stays null
     * when a test builds its own activity, as the permission test does, and then nothing is torn
     * down here.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop();
            surface(false);
            controller.destroy();
        }
    }

    private void start() {
        // setup() runs create, start and resume before the surface is shown.
        controller = Robolectric.buildActivity(FaceRecognizeActivity.class).setup();
        screen = controller.get();
        // Showing the surface lets the view's callbacks open and preview the camera.
        surface(true);
        // After idle(0) the refusal page has already been requested, which startBehindLicence
        // asserts right away.
        idle(0);
    }

    /** Starts the screen as a host does, then passes the licence as only a test may. */
    private void startBehindLicence() {
        start();
        // 9 is the refusal; getNextStartedActivityForResult removes that intent, so the next
        // resultType call reads the page from the next run.
        assertEquals(9, resultType());
        fragment = screen.faceRecognizeFragment;
        // 0 lets the check pass; the run only picks it up after restart, since it starts again on
        // resume.
        fragment.intRet = 0;
        restart();
    }

    /** The screen goes behind a result page and comes back: the run starts again on resume. */
    private void restart() {
        // The surface is hidden between stop and restart and shown again after resume, matching a
        // real trip behind the result page.
        controller.pause().stop();
        surface(false);
        controller.restart().start().resume();
        surface(true);
    }

    private void surface(boolean shown) {
        HostDevice.surface(screen.findViewById(R.id.face_surfaceView), shown);
    }

    /** Face detection starts, the engine gets frames and reports a face, and the quality page passes. */
    private void passQualityPage() throws InterruptedException {
        // Waits 500 ms, then pushes grey frames until the SDK holds a best face image, reports one
        // face box, and waits 4200 ms in total.
        idle(500);
        HostDevice.preview(HostDevice.greyFrame(128), () -> fragment.lansatecFaceSDK.getBestFaceImage() != null);
        faceReport(40, 60, 200, 200, 10, 0);
        idle(3000 + 1000 + 200);
    }

    private int resultType() {
        // -1 means the page carried no type; this throws if no page was started.
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        return page.getIntExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, -1);
    }

    /** The verification runs in the background; its result page comes on the main thread. */
    private int awaitResult() throws InterruptedException {
        // peek leaves the intent in place; resultType then removes it. await is needed because the
        // page comes from a background thread.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return resultType();
    }

    @Test
    public void startShowsTheLicenceRefusal() {
        // Credentials are set, yet the result is still the refusal text.
        FaceRecognizeConfig.appid = "host-app";
        FaceRecognizeConfig.appSecret = "host-secret";
        start();

        // Before looking at the page, checks that camera 1 was opened and is previewing.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraInterface.getInstance().getCameraDevice()).isPreviewing());
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        FaceRecognizeResultActivity result = Robolectric.buildActivity(FaceRecognizeResultActivity.class, page)
                .setup().get();
        assertEquals("appid/appSecret认证不成功",
                ((TextView) result.findViewById(R.id.face_result_tv)).getText().toString());
    }

    @Test
    public void deniedPermissionShowsToastAndKeepsTheScreenOpen() {
        // The denial is answered by hand with -1, Android's PERMISSION_DENIED value.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        FaceRecognizeActivity denied = Robolectric.buildActivity(FaceRecognizeActivity.class).setup().get();
        denied.onRequestPermissionsResult(FaceRecognizeActivity.REQUEST_CODE_ASK_CAMERA,
                new String[] {Manifest.permission.CAMERA}, new int[] {-1});

        assertEquals(denied.getString(R.string.facereconize_toast_carama_permission_deny),
                ShadowToast.getTextOfLatestToast());
        // No fragment is made without the camera, and the screen stays open; controller stays
        // null, so tearDown skips this activity.
        assertNull(denied.faceRecognizeFragment);
        assertFalse(denied.isFinishing());
    }

    @Test
    public void actionsRunInTurnAndAllPassedGivesFour() throws InterruptedException {
        // Two actions are switched on; their order is not fixed, so the checks below branch on
        // which comes first.
        FaceRecognizeConfig.setLive(false, true, true, false, false, false);
        startBehindLicence();
        passQualityPage();
        Bitmap pushed = fragment.lansatecFaceSDK.getBestFaceImage();
        // The best image has the frame's width and height swapped.
        assertEquals(HostDevice.H, pushed.getWidth());
        assertEquals(HostDevice.W, pushed.getHeight());

        // Page 0 is the quality page, page 1 the first action.
        assertEquals(1, fragment.mViewPager.getCurrentItem());
        // liveGroup holds action numbers; 6 is the mouth action, by the same numbering as the
        // codes table in the next test.
        boolean mouthFirst = fragment.liveGroup.get(0) == 6;
        TextView step = fragment.viewList.get(1).findViewById(R.id.face_step_tv);
        ImageView picture = fragment.viewList.get(1).findViewById(R.id.face_step_img);
        RoundProgressBarWidthNumber ring = fragment.viewList.get(1).findViewById(R.id.face_step_procress);
        assertEquals(mouthFirst ? "张嘴" : "向左转头", step.getText().toString());
        assertTrue(shadowOf(fragment.sndPool).wasResourcePlayed(
                mouthFirst ? R.raw.detection_type_mouth_open : R.raw.detection_type_yaw_left));
        assertEquals(!mouthFirst, picture.getDrawable() instanceof AnimationDrawable);
        // The ring's maximum is 8 and it reads 7 after 2000 ms.
        assertEquals(8, ring.getMax());
        idle(2000);
        assertEquals(7, ring.getProgress());

        // 700 passes the mouth action and 704 the left head turn; after 2000 ms the pager moves to
        // page 2.
        engine(mouthFirst ? "CallbackMouthDetectResult" : "CallbackHeadRotateDetectResult", mouthFirst ? 700 : 704);
        idle(2000);
        assertEquals(2, fragment.mViewPager.getCurrentItem());
        engine(mouthFirst ? "CallbackHeadRotateDetectResult" : "CallbackMouthDetectResult", mouthFirst ? 704 : 700);
        idle(500);
        // Every action passed gives type 4 and marks the screen as living.
        assertEquals(4, resultType());
        assertTrue(screen.is_living);
    }

    @Test
    public void randomActionsEachMoveOnWithTheirOwnCode() throws InterruptedException {
        // With every setLive flag off from setUp, this asks for six actions.
        FaceRecognizeConfig.randomLiveCount = 6;
        startBehindLicence();
        passQualityPage();
        // Both tables are indexed by action number from liveGroup; index 0 is unused, e.g. action
        // 5 is answered through CallbackEyeDetectResult with 710.
        int[] codes = {0, 704, 705, 702, 703, 710, 700};
        String head = "CallbackHeadRotateDetectResult";
        String[] callBacks = {null, head, head, head, head, "CallbackEyeDetectResult", "CallbackMouthDetectResult"};
        assertEquals(6, fragment.liveGroup.size());
        // Each callback must move the pager on before the next action is answered.
        for (int page = 1; page <= 6; page++) {
            assertEquals(page, fragment.mViewPager.getCurrentItem());
            int live = fragment.liveGroup.get(page - 1);
            engine(callBacks[live], codes[live]);
            idle(2000);
        }
        assertEquals(4, resultType());
    }

    @Test
    public void timeoutGivesThreeAndAQualityPageThatNeverPassesGivesEight() throws InterruptedException {
        // No engine report passes the action, so 9000 ms later the result is timeout type 3 and
        // is_living is false.
        FaceRecognizeConfig.setLive(true, false, false, false, false, false);
        startBehindLicence();
        passQualityPage();
        idle(9000);
        assertEquals(3, resultType());
        assertFalse(screen.is_living);

        restart();
        // The quality page is never passed here, and 17000 ms later the result is type 8.
        idle(17000);
        assertEquals(8, resultType());
        // a face after the run ended does not start the actions
        faceReport(40, 60, 200, 200, 10, 0);
        idle(3000);
        assertEquals(0, fragment.mViewPager.getCurrentItem());
    }

    @Test
    public void missedShakingAndFakeFacesAreNotStandard() throws InterruptedException {
        FaceRecognizeConfig.setLive(false, true, false, false, false, false);
        FaceRecognizeConfig.isHeadFakeface = true;
        startBehindLicence();
        passQualityPage();
        // The loop counts come from the config settings, so the tests stay aligned if those
        // settings change: all-zero boxes give 9001.
        for (int i = 0; i < FaceRecognizeConfig.continueFrameMissSetting; i++) {
            faceReport(0, 0, 0, 0, 0, 0);
        }
        idle(0);
        assertEquals(9001, resultType());

        restart();
        passQualityPage();
        for (int i = 0; i < FaceRecognizeConfig.shakeCountSetting; i++) {
            // A last argument of -1 for shakeCountSetting reports gives 9002.
            faceReport(40, 60, 200, 200, 10, -1);
        }
        idle(0);
        assertEquals(9002, resultType());

        restart();
        passQualityPage();
        // With isHeadFakeface on, -2 for fakefaceCountSetting reports gives 9003.
        for (int i = 0; i < FaceRecognizeConfig.fakefaceCountSetting; i++) {
            faceReport(40, 60, 200, 200, 10, -2);
        }
        idle(0);
        assertEquals(9003, resultType());
    }

    @Test
    public void wrongHeadDirectionAtLevelThreeReportsTheExpectedCode() throws InterruptedException {
        FaceRecognizeConfig.setLive(false, false, true, false, false, false);
        // At level 3, reporting 705 while another direction is expected ends with the expected
        // code, 704, as the result type.
        FaceRecognizeConfig.headLiveLevel = FaceRecognizeConfig.HEAD_LIVE_LEVEL3;
        startBehindLicence();
        passQualityPage();
        engine("CallbackHeadRotateDetectResult", 705);
        idle(0);
        assertEquals(704, resultType());
    }

    @Test
    public void localPhotoAboveTheThresholdPassesAndBelowFails() throws Exception {
        FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_LOCAL;
        // Frames come from greyFrame(128); photo(128) scores at or above scoreThreshold and gives
        // 5, while photo(0) falls below it and gives 6, as the face_score assertion confirms.
        FaceRecognizeConfig.localPhotoPath = photo(128).getPath();
        startBehindLicence();
        passQualityPage();
        assertEquals(5, awaitResult());

        FaceRecognizeConfig.localPhotoPath = photo(0).getPath();
        restart();
        passQualityPage();
        assertEquals(6, awaitResult());
        assertTrue(screen.face_score < FaceRecognizeConfig.scoreThreshold);
    }

    @Test
    public void remotePhotoFromAServerPassesAndAnUnreachableOneIsANetworkFailure() throws Exception {
        byte[] served = Files.readAllBytes(photo(128).toPath());
        // Port 0 lets the system pick a free port, which is read back into the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.jpg", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        try {
            FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_REMOTE;
            FaceRecognizeConfig.remotePhotoURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg";
            startBehindLicence();
            passQualityPage();
            assertEquals(5, awaitResult());
        } finally {
            // Stopped in finally, so after restart the same URL is unreachable and the result is
            // 7, a network failure.
            server.stop(0);
        }
        restart();
        passQualityPage();
        assertEquals(7, awaitResult());
    }

    @Test
    public void definedVerificationGetsTheImagePathsAndShowsTheHostsAnswer() throws Exception {
        String[] paths = new String[2];
        FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_DEFINE;
        // The callback keeps both image paths and answers at once through setFaceResult, so the
        // page is read without waiting.
        FaceRecognizeConfig.defineRecognizeCallBack = (idFace, bestFace) -> {
            paths[0] = idFace;
            paths[1] = bestFace;
            FaceRecognizeActivity.getFaceRecognize().setFaceResult(true, 0.93, "host-session", "本人核验通过");
        };
        startBehindLicence();
        passQualityPage();
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(5, page.getIntExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, -1));
        assertEquals("本人核验通过", page.getStringExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_MSG));
        assertTrue(paths[0].endsWith("best_idface.jpg") && paths[1].endsWith("best_face.jpg"));
        // The session id given by the host is stored on the screen.
        assertEquals("host-session", screen.face_session_id);
    }

    @Test
    public void withoutResultPageTheScreenReturnsExtrasWithSavedJpegs() throws Exception {
        FaceRecognizeConfig.faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_LOCAL;
        FaceRecognizeConfig.localPhotoPath = photo(128).getPath();
        startBehindLicence();
        // Set after the licence restart but before the quality page, and still in effect, so the
        // screen finishes with extras instead of opening a page.
        FaceRecognizeConfig.isResultPage = false;
        passQualityPage();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent extras = shadowOf(screen).getResultIntent();
        assertTrue(extras.getBooleanExtra(FaceRecognizeActivity.RETURN_IS_LIVING, false));
        assertTrue(extras.getBooleanExtra(FaceRecognizeActivity.RETURN_IS_FACE_RECOGNIZE, false));
        assertEquals(5, extras.getIntExtra(FaceRecognizeActivity.RETURN_TIP_MSG, -1));
        // The pictures match, so the score is 1.0 within 0.01.
        assertEquals(1.0, extras.getDoubleExtra(FaceRecognizeActivity.RETURN_FACE_SCORE, 0), 0.01);
        for (String key : new String[] {FaceRecognizeActivity.RETURN_BESTFACE_IMG,
            FaceRecognizeActivity.RETURN_BESTIDFACE_IMG}) {
            File saved = new File(extras.getStringExtra(key));
            // Both images are saved in the disk cache directory and begin with FF D8, the JPEG
            // start marker.
            assertEquals(Util.getDiskCacheDir(screen), saved.getParent());
            byte[] jpeg = Files.readAllBytes(saved.toPath());
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    @Test
    public void retryOnTheResultPageRunsAgainAndOkOnSuccessReturnsTheExtras() throws InterruptedException {
        startBehindLicence();
        // The quality page never passes, so this run fails; OK there returns 32 and the screen
        // stays open for a retry.
        idle(17000);
        assertEquals(32, answerResultPage(R.id.face_result_ok));
        assertFalse(screen.isFinishing());

        restart();
        passQualityPage();
        // On success OK returns 31, and the screen finishes with RESULT_OK and type 4 in its
        // extras.
        assertEquals(31, answerResultPage(R.id.face_result_ok));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent extras = shadowOf(screen).getResultIntent();
        assertEquals(4, extras.getIntExtra(FaceRecognizeActivity.RETURN_TIP_MSG, -1));
        assertTrue(extras.getBooleanExtra(FaceRecognizeActivity.RETURN_IS_LIVING, false));
    }

    /** Opens the result page the screen asked for, presses a button and hands its result back. */
    private int answerResultPage(int button) {
        Intent page = shadowOf(screen).getNextStartedActivityForResult().intent;
        FaceRecognizeResultActivity result = Robolectric.buildActivity(FaceRecognizeResultActivity.class, page)
                .setup().get();
        result.findViewById(button).performClick();
        int code = shadowOf(result).getResultCode();
        // Hands the page's code and intent to the screen's onActivityResult, as the system would
        // after the page closes.
        shadowOf(screen).receiveResult(page, code, shadowOf(result).getResultIntent());
        return code;
    }
}
