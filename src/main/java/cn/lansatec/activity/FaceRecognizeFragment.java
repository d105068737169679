/*
 * Runs a face liveness and face-match flow as a fragment inside FaceRecognizeActivity, driving the
 * face SDK and a paged step UI from one main-thread Handler. onFragmentResume builds a shuffled
 * list of action steps, waits for an acceptable head pitch, and then moves through each action
 * with an 8-second countdown. It finishes with a face comparison whose outcome is reported through
 * activity.setFaceResult. SDK callbacks only record state or post messages, and MainHandler
 * performs every UI change, sound and step transition. Shared fields such as nStep, isStop,
 * isActionNotStandard, cycleImgCount and faceTimerRunnable tie the callbacks, the timers and the
 * handler together, and onFragmentStop cancels all pending work by clearing the handler queue.
 */
package cn.lansatec.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.FaceEnumResult;
import cn.lansatec.LansatecFaceSDK;
import cn.lansatec.R;
import cn.lansatec.FaceRecognizeConfig;
import cn.lansatec.callback.DetectCallBack;
import cn.lansatec.callback.LiveCallBack;
import cn.lansatec.callback.RecognizeCallBack;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LogUtils;
import cn.lansatec.util.RandomUtil;
import cn.lansatec.util.Util;
import cn.lansatec.view.CameraSurfaceView;
import cn.lansatec.view.CustomViewPager;
import cn.lansatec.view.RoundProgressBarWidthNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with the face SDK as the detect, live and recognize callback target in
 * setAllCallBack, so the SDK reports results to this instance's overrides.
 */
public class FaceRecognizeFragment extends BaseFragment implements DetectCallBack, LiveCallBack, RecognizeCallBack {

    private final String TAG = getClass().getSimpleName();
    /**
     * Message "what" codes handled by MainHandler; every step transition, sound and result is
     * routed through these on the handler's thread.
     */
    static final int UPDATE_UI = 100;
    static final int NEXT_STEP = 101;
    static final int TOAST_TIP = 105;
    static final int UPDATE_STEP_PROCRESS = 106;
    // 开始向左转头检测
    static final int START_RECOGNIZE_HEAD_L = 107;
    // 开始向右转头检测
    static final int START_RECOGNIZE_HEAD_R = 108;
    // 开始抬头检测
    static final int START_RECOGNIZE_HEAD_U = 109;
    //开始点头检测
    static final int START_RECOGNIZE_HEAD_D = 110;
    // 开始眨眼检测
    static final int START_RECOGNIZE_EYE = 111;
    // 开始张嘴检测
    static final int START_RECOGNIZE_MOUTHOPEN = 113;
    // 开始大角度检测
    static final int START_15DEGREE = 116;
    // 开始人证合一检测
    static final int START_FACEVERIFY = 117;
    static final int UPDATE_MESSAGE = 118;
    static final int BEST_FACE = 121;
    static final int SET_RESULT = 122;
    static final int DETECT_FACE = 123;

    // SoundPool对象实例
    SoundPool sndPool;
    // 音效池map对象
    private Map<String,Integer> poolMap;
    // 当前播放的音频id
    int currentStreamID;

    // 相机预览
    CameraSurfaceView mSurfaceView;
    CustomViewPager mViewPager;
    FrameLayout mFace_box;
    ViewPagerAdapter viewPagerAdapter;
    ImageView face_tip_1_img;
    RoundProgressBarWidthNumber face_step_procress;
    ImageView face_step_img;
    TextView face_step_tv;
    ImageView face_timer_cycle_img;
    Runnable faceTimerRunnable;
    /**
     * Seconds left in the current action's countdown; startTimerRunnable resets it to 8 for timer
     * types 2 to 4, and it goes to -1 on timeout.
     */
    int faceActionTimerCount = 8;
    private AnimationDrawable animationDrawable;
    /**
     * Last reported head pitch, or 0 when no face is in the frame; the type 1 quality check reads
     * it, so a missing face (0) never passes the "> 1" bound.
     */
    float facePitchDegree;
    /**
     * Set by onFragmentStop and cleared by onFragmentResume; while true, NEXT_STEP and the action
     * result callbacks do nothing.
     */
    boolean isStop;

    /**
     * 1-based index of the current step; action steps use liveGroup.get(nStep - 1) and ViewPager
     * page nStep, and nStep == totalStep means the face-match step.
     */
    int nStep = 1;
    ArrayList<View> viewList;
    /**
     * One plus the number of enabled actions, so with two actions totalStep is 3 and steps 1, 2
     * are actions while step 3 is verification.
     */
    int totalStep = 1;
    /**
     * Action codes 1 to 6 in shuffled order: 1 left turn, 2 right turn, 3 head up, 4 nod, 5 blink,
     * 6 open mouth.
     */
    ArrayList<Integer> liveGroup;

    // 主线程Handler
    MainHandler mMainHandler;
    public LansatecFaceSDK lansatecFaceSDK;
    /**
     * Result of the SDK init call; onFragmentResume treats 0 as success and any other value as an
     * app-id failure.
     */
    public int intRet;
    View root;
    LayoutInflater lf;
    /**
     * Becomes true once any frame contains a face and stays true until onFragmentResume; action
     * timeouts use it to choose TIMEOUT over NOFACE.
     */
    boolean isFirstDetectFace;

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a FaceRecognizeActivity, because
        // the rest of the fragment writes result fields directly on that activity.
        this.activity = (FaceRecognizeActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Gets the SDK instance and runs its authorization; the return value is kept in intRet, and no
     * step starts unless it is 0.
     */
    private void initLansatecFaceSDK() {
        // 创建人脸SDK接口实例，Context为应用的上下文对象
        lansatecFaceSDK = LansatecFaceSDK.getInstance(activity);
        // 向服务器发送授权注册，返回授权注册结果
        intRet = lansatecFaceSDK.init(FaceRecognizeConfig.authServer, FaceRecognizeConfig.faceServer, 10, FaceRecognizeConfig.appid, FaceRecognizeConfig.appSecret, FaceRecognizeConfig.LIVE_LEVEL_STANDARD);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        lf = inflater;
        // Inflated without a parent, so the root layout's own layout params are not applied;
        // onViewCreated later looks up every view through root.
        root = lf.inflate(R.layout.fragment_face_recognize, null);
        return root;
    }

    /**
     * Order matters: the handler must exist before callbacks can post to it, initView needs root
     * from onCreateView, and publicFilePath is read only after the SDK is initialized.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 消息回调处理
        mMainHandler = new MainHandler();
        // 初始化音效资源
        initSoundPool();
        // 注册各种回调函数
        setAllCallBack();
        // 初始化各个控件
        initView();
        // 创建人脸SDK接口实例，Context为应用的上下文对象
        initLansatecFaceSDK();
        // Copied into the shared config after init so that other code reading FaceRecognizeConfig
        // sees the SDK's public file path.
        FaceRecognizeConfig.publicFilePath = LansatecFaceSDK.getPublicFilePath();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds all pages on every resume. Page 0 is the quality tip, pages 1..n are the actions
     * and page n+1 is verification, so two actions give four pages.
     */
    private void initStepViews() {
        totalStep = 1;
        viewList = new ArrayList<View>();

        liveGroup = new ArrayList<>();
        // Runs before the isXxxOpen flags are read below, so whatever randomLive changes in those
        // flags decides which actions are added.
        if (FaceRecognizeConfig.randomLiveCount != -1)
            FaceRecognizeConfig.randomLive(FaceRecognizeConfig.randomLiveCount);
        // The numeric codes added here are the same ones executeLiving switches on and the ones
        // the label loop below maps to images and text.
        if (FaceRecognizeConfig.isHeadLOpen) liveGroup.add(1);
        if (FaceRecognizeConfig.isHeadROpen) liveGroup.add(2);
        if (FaceRecognizeConfig.isHeadUOpen) liveGroup.add(3);
        if (FaceRecognizeConfig.isHeadDOpen) liveGroup.add(4);
        if (FaceRecognizeConfig.isEyeOpen) liveGroup.add(5);
        if (FaceRecognizeConfig.isMouthOpen) liveGroup.add(6);
        // Shuffled on each resume, so the action order differs between attempts.
        Collections.shuffle(liveGroup);
        // The tip animation started here is stopped by the type 1 timer once the head pitch is
        // acceptable.
        View view = lf.inflate(R.layout.live_quality_tip, null);
        face_tip_1_img = view.findViewById(R.id.face_tip_1_img);
        AnimationDrawable animationDrawable = ((AnimationDrawable) face_tip_1_img.getDrawable());
        animationDrawable.start();
        viewList.add(view);
        // Adds one action page per enabled action, so totalStep ends as 1 + liveGroup.size().
        int size = liveGroup.size();
        for (int i = 0; i < size; i++) {
            totalStep++;
            view = lf.inflate(R.layout.live_detect_action, null);
            viewList.add(view);
        }

        LogUtils.LOGE(TAG, "总步骤totalStep=" + totalStep);
        // An extra page for the verification step, which doFaceVerify scrolls to at index nStep ==
        // totalStep.
        view = lf.inflate(R.layout.live_detect_action, null);
        viewList.add(view);
        // 给ViewPager设置适配器
        viewPagerAdapter = new ViewPagerAdapter(viewList);
        mViewPager.setAdapter(viewPagerAdapter);

        // Page i + 1 shows action liveGroup.get(i); after this loop face_step_tv and face_step_img
        // point at the last page set, until executeLiving reassigns them.
        for (int i = 0; i < size; i++) {
            face_step_tv = viewList.get(i + 1).findViewById(R.id.face_step_tv);
            face_step_img = viewList.get(i + 1).findViewById(R.id.face_step_img);
            switch (liveGroup.get(i)) {
                case 1:
                    face_step_img.setImageResource(R.drawable.lt_head_shake);
                    face_step_tv.setText("向左转头");
                    break;
                case 2:
                    face_step_img.setImageResource(R.drawable.lt_head_shake_right);
                    face_step_tv.setText("向右转头");
                    break;
                case 3:
                    face_step_img.setImageResource(R.drawable.lt_head_shake_up);
                    face_step_tv.setText("抬头");
                    break;
                case 4:
                    face_step_img.setImageResource(R.drawable.lt_head_nod);
                    face_step_tv.setText("点头");
                    break;
                case 5:
                    face_step_img.setImageResource(R.drawable.lt_eye_blink);
                    face_step_tv.setText("眨眼");
                    break;
                case 6:
                    face_step_img.setImageResource(R.drawable.lt_mouth);
                    face_step_tv.setText("张嘴");
                    break;
            }
        }
        // Index size + 1 is the last page, the one shown during face matching.
        face_step_tv = viewList.get(size + 1).findViewById(R.id.face_step_tv);
        face_step_img = viewList.get(size + 1).findViewById(R.id.face_step_img);
        face_step_tv.setText("人证合一检测中");
        face_step_img.setImageResource(R.drawable.lt_shape_center);
    }

    // 初始化音效资源
    private void initSoundPool() {
        // 更新音效池中放入实例
        poolMap = new HashMap<>();
        // With at most one stream, each play call stops the sound playing before it; load returns
        // a sound ID that play later takes from poolMap.
        sndPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        poolMap.put("main", sndPool.load(activity, R.raw.main, 1));
        poolMap.put("detection_type_mouth_open", sndPool.load(activity, R.raw.detection_type_mouth_open, 1));
        poolMap.put("detection_type_yaw_left", sndPool.load(activity, R.raw.detection_type_yaw_left, 1));
        poolMap.put("detection_type_yaw_right", sndPool.load(activity, R.raw.detection_type_yaw_right, 1));
        poolMap.put("detection_type_pitch_up", sndPool.load(activity, R.raw.detection_type_pitch_up, 1));
        poolMap.put("detection_type_pitch_down", sndPool.load(activity, R.raw.detection_type_pitch_down, 1));
        poolMap.put("next_step", sndPool.load(activity, R.raw.next_step, 1));
        poolMap.put("detection_type_eye_blink", sndPool.load(activity, R.raw.detection_type_eye_blink, 1));
        // 完成提示音、结束音
        poolMap.put("close", sndPool.load(activity, R.raw.close, 1));
    }

    /**
     * Writes the first SDK best-face buffer to best_face.jpg and the second to best_idface.jpg in
     * the disk cache, replacing earlier files; if the list is empty, the activity's paths keep
     * their previous values.
     */
    private void getBestFace() {
        ArrayList<byte[]> faceImgBufs = lansatecFaceSDK.getBestFaceImgBuf();
        int size = faceImgBufs.size();
        String cacheDir = Util.getDiskCacheDir(activity);
        if (size > 0) {
            activity.best_face = cacheDir + "/best_face.jpg";
            ImgUtil.saveJPGE_After(ImgUtil.bytesToBimap(faceImgBufs.get(0)), activity.best_face, 90);
        }
        if (size > 1) {
            activity.best_idface = cacheDir + "/best_idface.jpg";
            ImgUtil.saveJPGE_After(ImgUtil.bytesToBimap(faceImgBufs.get(1)), activity.best_idface, 90);
        }
    }

    /**
     * Takes the widgets from root and sizes them from the screen width and height.
     */
    private void initView() {
        // 初始化相机预览控件
        mSurfaceView = root.findViewById(R.id.face_surfaceView);
        mSurfaceView.setKeepScreenOn(true);
        // 初始化相机显示框
        mFace_box = root.findViewById(R.id.face_box);
        mViewPager = root.findViewById(R.id.viewPager);

        // 调整摄像头预览控件位置
        WindowManager wm = activity.getWindowManager();
        // 获得屏幕宽度
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // 获得屏幕高度
        int screenHeight = wm.getDefaultDisplay().getHeight();
        // Preview height is width * 640 / 480, so a 1080-pixel-wide screen gives a 1440-pixel-tall
        // preview.
        FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(screenWidth, screenWidth * 640 / 480);
        mSurfaceView.setLayoutParams(previewParams);

        // 人脸框的预览框进行调整
        if (mFace_box != null) {
            // A square face box of screen width is pinned to the top, and the ViewPager takes the
            // rest below it; for 1080x1920 that leaves 840 pixels.
            previewParams = new FrameLayout.LayoutParams(screenWidth, screenWidth);
            previewParams.gravity = Gravity.TOP;
            mFace_box.setLayoutParams(previewParams);

            previewParams = new FrameLayout.LayoutParams(screenWidth, screenHeight - screenWidth);
            previewParams.gravity = Gravity.BOTTOM;
            mViewPager.setLayoutParams(previewParams);
        }
        face_timer_cycle_img = root.findViewById(R.id.face_timer_cycle_img);

    }

    // 注册各种回调函数
    private void setAllCallBack() {
        LansatecFaceSDK.setDetectCallBack(this);
        LansatecFaceSDK.setLiveCallBack(this);
        LansatecFaceSDK.setRecognizeCallBack(this);
    }

    /**
     * Called from NEXT_STEP after nStep has been advanced; it either starts the action for the
     * current step or runs verification when the actions are used up.
     */
    public void executeStep() {
        if (nStep == 1) {
            // Keeps OnActionNotStandard ignoring reports from this point until the first action's
            // timer, started by its START_ message, resets cycleImgCount to 0.
            cycleImgCount = -1;
        }
        // With no enabled actions totalStep is 1, so the first NEXT_STEP goes straight to
        // verification.
        if (totalStep == nStep) {
            doFaceVerify();
            return;
        }
        // nStep is 1-based while liveGroup is 0-based, so step 1 runs liveGroup.get(0).
        executeLiving(liveGroup.get(nStep - 1));
    }

    /**
     * Stops the action countdown, so an action that just passed cannot time out, shows the spinner
     * and marks liveness as passed before starting the configured comparison.
     */
    private void doFaceVerify() {
        mMainHandler.removeCallbacks(faceTimerRunnable);
        showCycleImg();
        activity.is_living = true;
        // With no comparison configured, success is posted at once and the ViewPager stays on the
        // last action page.
        if (FaceRecognizeActivity.FACE_VERIFY_TYPE_NONE == FaceRecognizeConfig.faceVerifyType) {
            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDEC_OK).sendToTarget();
            return;
        } else if (FaceRecognizeActivity.FACE_VERIFY_TYPE_LOCAL == FaceRecognizeConfig.faceVerifyType) {
            lansatecFaceSDK.faceVerifyByImg(FaceRecognizeConfig.localPhotoPath);
        } else if (FaceRecognizeActivity.FACE_VERIFY_TYPE_REMOTE == FaceRecognizeConfig.faceVerifyType) {
            lansatecFaceSDK.faceVerifyByUrl(FaceRecognizeConfig.remotePhotoURL);
        } else if (FaceRecognizeActivity.FACE_VERIFY_TYPE_DEFINE == FaceRecognizeConfig.faceVerifyType) {
            // The custom callback receives the ID-face and best-face paths as they stand in the
            // activity at this moment; if no callback is set, nothing is started here.
            if (FaceRecognizeConfig.defineRecognizeCallBack != null) {
                lansatecFaceSDK.defineFaceVerify();
                FaceRecognizeConfig.defineRecognizeCallBack.OnDefineFaceVerifyResult(activity.best_idface, activity.best_face);
            }
        }
        // The last page has no countdown, so its progress ring is hidden before the pager scrolls
        // to it.
        View view = viewList.get(nStep);
        face_step_procress = view.findViewById(R.id.face_step_procress);
        face_step_procress.setVisibility(View.GONE);
        mViewPager.setCurrentItem(nStep, true);
    }

    /**
     * Picks up the progress ring, label and image from page nStep so that the START_ handlers and
     * UPDATE_STEP_PROCRESS act on the current page, then posts the matching START_ message.
     */
    private void executeLiving(int nLive) {
        View view = viewList.get(nStep);
        switch (nLive) {
            case 1:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_HEAD_L).sendToTarget();
                break;
            case 2:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_HEAD_R).sendToTarget();
                break;
            case 3:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_HEAD_U).sendToTarget();
                break;
            case 4:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_HEAD_D).sendToTarget();
                break;
            case 5:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_EYE).sendToTarget();
                break;
            case 6:
                face_step_procress = view.findViewById(R.id.face_step_procress);
                face_step_tv = view.findViewById(R.id.face_step_tv);
                face_step_img = view.findViewById(R.id.face_step_img);
                mMainHandler.obtainMessage(START_RECOGNIZE_MOUTHOPEN).sendToTarget();
                break;
        }
    }

    // 人脸检测结果回调
    @Override
    public void OnDetectFaceStatus(int nStatus) {
    }

    // 人证合一校验结果回调
    // nRet:回调返回值，用来判别是否与服务器设备验证通过
    // faceScore:人证合一校验时，返回的比对分数
    // session_id：业务流水号,可以通过此ID信息查询该次请求的相关结果
    @Override
    public void OnFaceVerifyResult(int nRet, double faceScore, String session_id) {
        // Session ID and score are stored whatever the outcome. Passing needs nRet 0 and a score
        // strictly above the threshold, so a score equal to the threshold fails.
        activity.face_session_id = session_id;
        activity.face_score = faceScore;
        // The result is posted rather than applied here, so setFaceResult and hideCycleImg run on
        // the handler's thread.
        if (nRet == 0 && faceScore > FaceRecognizeConfig.scoreThreshold) {
            activity.is_face_pass = true;
            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACE_VERFY_OK).sendToTarget();
        } else if(nRet==FaceEnumResult.EnumLocalNetErrorConSer){
            activity.is_face_pass = false;
            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.NET_FAIL).sendToTarget();
        }else{
            activity.is_face_pass = false;
            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACE_VERFY_FAIL).sendToTarget();
        }
    }


    @Override
    public void OnVerifyTwoImgResult(int nRet, double faceScore, String session_id) {

    }

    // 图像检测数据回调
    // x、y、face_width、face_Height 矩形框坐标
    // facePitch, faceYaw, faceRoll 头部三个角度方向
    // mouthOpened 张嘴程度
    // eyeClosed眼睛闭合度
    // wearGlasses 眼镜检测
    // smile 微笑度
    // faceQuality 人脸图像质量评分
    @Override
    public void OnDetectFaceInfo(int x, int y, int face_width, int face_Height, float facePitch, float faceYaw, float faceRoll, float mouthOpened, float eyeClosed, float wearGlasses, float smile, float faceQuality) {
        // 是否检测到人脸
        if (face_width > 0) {
            // Only the first face sets the flag; it is never cleared here, even when the face
            // leaves the frame later.
            if (!isFirstDetectFace) {
                isFirstDetectFace = true;
            }
            // The pitch is kept only while a face is present, and resets to 0 otherwise so the
            // quality check cannot pass on stale angles.
            facePitchDegree = facePitch;
        } else {
            facePitchDegree = 0;
        }
    }

    // 口型检测结果回调
    // nRet：回调返回值，positive：张嘴；negative：未张嘴
    @Override
    public void OnMouthDetectResult(int nRet) {
        // Ignores results after a stop or after a non-standard action has already ended the flow,
        // so doNextStep cannot advance a finished session.
        if (isStop || isActionNotStandard) {
            return;
        }
        if (nRet == FaceEnumResult.EnumLocalDetectMouthOpen) {
            doNextStep();
        }
    }

    // 眨眼检测结果回调
    // nRet：回调返回值，positive：眨眼；negative：未眨眼
    @Override
    public void OnEyeDetectResult(int nRet) {
        if (isStop || isActionNotStandard) {
            return;
        }
        if (nRet == FaceEnumResult.EnumLocalDetectBlinkEye) {
            doNextStep();
        }
    }

    // 不规范动作回调，主要针对活体检测模块，检测到不规范动作后，会调用此函数，开发者可根据实际需求进行相应处理。
    boolean isActionNotStandard = false;

    @Override
    public void OnActionNotStandard(int nRet) {
        // Only the first report counts, and reports are ignored while cycleImgCount is -1 or
        // during the verification step.
        if(isActionNotStandard||cycleImgCount==-1||nStep==totalStep){
            return;
        }
        // The SDK's own code is passed straight to setFaceResult as the result value.
        mMainHandler.obtainMessage(SET_RESULT, nRet).sendToTarget();
        isActionNotStandard = true;
    }

    // int nRet：是指校验结果
    @Override
    public void OnHeadRotateDetectResult(int nRet) {
        if (isStop || isActionNotStandard) {
            return;
        }
        // Any of the four direction results advances the step, whichever action is currently
        // shown.
        if (nRet == FaceEnumResult.EnumLocalHeadRotateDetectYawR) {
            doNextStep();
        } else if (nRet == FaceEnumResult.EnumLocalHeadRotateDetectYawL) {
            doNextStep();
        } else if (nRet == FaceEnumResult.EnumLocalHeadRotateDetectPitchU) {
            doNextStep();
        } else if (nRet == FaceEnumResult.EnumLocalHeadRotateDetectPitchD) {
            doNextStep();
        }
    }

    /**
     * Cancels the current countdown, advances nStep at once and posts NEXT_STEP after a delay, so
     * the new step starts only after the pause.
     */
    private void doNextStep() {
        LogUtils.LOGI("OnActionNotStandard", "doNextStep");
        int nextDelayTime = 2000;
        if (sndPool != null) {
            // liveGroup.size() == nStep, checked before the increment, means the last action has
            // just passed; with no comparison configured, the flow moves on after 500 ms without
            // the next-step sound.
            if (liveGroup.size() == nStep && FaceRecognizeActivity.FACE_VERIFY_TYPE_NONE == FaceRecognizeConfig.faceVerifyType) {
                nextDelayTime = 500;
            } else {
                if (FaceRecognizeConfig.isSound) {
                    currentStreamID = sndPool.play(poolMap.get("next_step"), 1.0f, 1.0f, 0, 0, 1.0f);
                }
                nextDelayTime = 2000;
            }
        }
        // Without this removal, the finished action's countdown would keep running during the
        // 2-second pause and could post a timeout result.
        if (faceTimerRunnable != null) mMainHandler.removeCallbacks(faceTimerRunnable);
        // Incremented before posting, so executeStep sees the new step; two actions take nStep
        // from 1 to 2 to 3, reaching totalStep.
        nStep++;
        mMainHandler.sendEmptyMessageDelayed(NEXT_STEP, nextDelayTime);
    }

    /**
     * Starts a fresh attempt, rebuilding shuffled pages and resetting every flag, counter and the
     * pager position before any message is posted.
     */
    public void onFragmentResume() {
        initStepViews();
        isFirstDetectFace = false;
        activity.isSetResult = false;
        isStop = false;
        isActionNotStandard = false;
        nStep = 1;
        faceActionTimerCount = 8;
        mViewPager.setCurrentItem(0);
        // On success, face detection starts after 500 ms and the pitch check after 3500 ms; on
        // failure, only the app-id failure result is posted.
        if (intRet == 0) {
            showCycleImg();
            mMainHandler.sendEmptyMessageDelayed(START_15DEGREE, 3500);
            mMainHandler.sendEmptyMessageDelayed(DETECT_FACE, 500);
        } else {
            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_APPID).sendToTarget();
        }
    }

    /**
     * Restarts the rotation animation each time; hideCycleImg clears it.
     */
    private void showCycleImg() {
        face_timer_cycle_img.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.animation);
        operatingAnim.setInterpolator(new LinearInterpolator());
        face_timer_cycle_img.startAnimation(operatingAnim);
    }

    /**
     * Tears down the SDK and releases the sound pool; after this, neither can be used by another
     * resume.
     */
    public void onFragmentDestroy() {
        lansatecFaceSDK.destroy();
        sndPool.release();
    }

    /**
     * Sets isStop first so that callbacks arriving after this are ignored.
     */
    public void onFragmentStop() {
        isStop = true;
        // A null token removes every pending message and runnable, including delayed NEXT_STEP,
        // START_15DEGREE and the countdown.
        mMainHandler.removeCallbacksAndMessages(null);
        if (faceTimerRunnable != null) mMainHandler.removeCallbacks(faceTimerRunnable);
        sndPool.stop(currentStreamID);
        lansatecFaceSDK.stopDetectFace();
    }

    /**
     * Created with the no-argument constructor in onViewCreated, so it runs on the thread that
     * called that method; all step UI work happens here.
     */
    public class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // isStop is checked again because a delayed NEXT_STEP can arrive after a stop.
                case NEXT_STEP:
                    if (!isStop) {
                        // BEST_FACE is queued, so it runs after executeStep returns and before the
                        // START_ message that executeStep posts.
                        mMainHandler.obtainMessage(BEST_FACE).sendToTarget();
                        executeStep();
                    }
                    break;
                case UPDATE_STEP_PROCRESS:
                    // Updates whichever progress ring executeLiving last selected.
                    Integer progress = (Integer) msg.obj;
                    face_step_procress.setProgress(progress);
                    break;
                // The mouth step starts no image animation and uses timer type 3, which counts
                // down like the other action types.
                case START_RECOGNIZE_MOUTHOPEN:
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_mouth_open"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    mViewPager.setCurrentItem(nStep, true);
                    lansatecFaceSDK.startOpenMouthDetect(8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    startTimerRunnable(3);
                    break;
                case START_RECOGNIZE_HEAD_L:
                    animationDrawable = ((AnimationDrawable) face_step_img.getDrawable());
                    animationDrawable.start();
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_yaw_left"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    mViewPager.setCurrentItem(nStep, true);
                    // The first argument is the same direction code as in liveGroup (1 left, 2
                    // right, 3 up, 4 down).
                    lansatecFaceSDK.startHeadRotateDetect(1, 15, 8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    startTimerRunnable(2);
                    break;
                case START_RECOGNIZE_HEAD_R:
                    animationDrawable = ((AnimationDrawable) face_step_img.getDrawable());
                    animationDrawable.start();
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_yaw_right"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    mViewPager.setCurrentItem(nStep, true);
                    lansatecFaceSDK.startHeadRotateDetect(2, 15, 8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    startTimerRunnable(2);
                    break;
                case START_RECOGNIZE_HEAD_U:
                    animationDrawable = ((AnimationDrawable) face_step_img.getDrawable());
                    animationDrawable.start();
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_pitch_up"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    mViewPager.setCurrentItem(nStep, true);
                    lansatecFaceSDK.startHeadRotateDetect(3, 15, 8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    startTimerRunnable(2);
                    break;
                case START_RECOGNIZE_HEAD_D:
                    animationDrawable = ((AnimationDrawable) face_step_img.getDrawable());
                    animationDrawable.start();
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_pitch_down"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    mViewPager.setCurrentItem(nStep, true);
                    lansatecFaceSDK.startHeadRotateDetect(4, 15, 8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    startTimerRunnable(2);
                    break;
                case START_RECOGNIZE_EYE:
                    animationDrawable = ((AnimationDrawable) face_step_img.getDrawable());
                    animationDrawable.start();
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("detection_type_eye_blink"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    lansatecFaceSDK.startEyeDetect(8);
                    face_step_procress.setMax(8);
                    face_step_procress.setProgress(8);
                    mViewPager.setCurrentItem(nStep, true);
                    startTimerRunnable(4);
                    break;
                case UPDATE_MESSAGE:
                    break;
                // Starts the once-a-second pitch check that gates the first action.
                case START_15DEGREE:
                    startTimerRunnable(1);
                    break;
                // Forwards to NEXT_STEP, so it follows the same isStop check and step logic.
                case START_FACEVERIFY:
                    mMainHandler.sendEmptyMessage(NEXT_STEP);
                    break;
                case BEST_FACE:
                    getBestFace();
                    break;
                // Every terminal outcome, pass or fail, reaches the activity through this case,
                // which also hides the spinner.
                case SET_RESULT:
                    int nRet = (Integer) msg.obj;
                    activity.setFaceResult(nRet, FaceRecognizeConfig.isResultPage);
                    hideCycleImg();
                    break;
                // Plays the opening prompt and starts SDK frame detection, which feeds
                // OnDetectFaceInfo and so facePitchDegree.
                case DETECT_FACE:
                    if (FaceRecognizeConfig.isSound) {
                        currentStreamID = sndPool.play(poolMap.get("main"), 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                    lansatecFaceSDK.startDetectFace();
                    break;
            }
            // The base Handler's handleMessage does nothing by default.
            super.handleMessage(msg);
        }
    }


    /**
     * The type 1 check counts its attempts here; executeStep sets it to -1 so that
     * OnActionNotStandard ignores reports, and each startTimerRunnable call resets it to 0.
     */
    int cycleImgCount = 0;

    /**
     * Replaces faceTimerRunnable with a self-rescheduling one-second tick. Type 1 waits for an
     * acceptable pitch, and types 2 to 4 run an 8-second action countdown; keeping the runnable in
     * a field lets doNextStep and doFaceVerify cancel it.
     */
    private void startTimerRunnable(final int type) {
        cycleImgCount = 0;
        faceTimerRunnable = new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    // A pitch of 20 passes, while 0 (no face) or -40 fails; on a pass the tip
                    // animation stops, a best face is saved and NEXT_STEP follows 200 ms later.
                    if (Math.abs(facePitchDegree) < 35 && Math.abs(facePitchDegree) > 1) {
                        AnimationDrawable animationDrawable = ((AnimationDrawable) face_tip_1_img.getDrawable());
                        animationDrawable.stop();
                        hideCycleImg();
                        mMainHandler.removeCallbacks(faceTimerRunnable);
                        mMainHandler.obtainMessage(BEST_FACE).sendToTarget();
                        mMainHandler.sendEmptyMessageDelayed(NEXT_STEP, 200);
                    } else {
                        // Checks run once a second. Once the count reaches 12, result 8 is posted
                        // and the checks end. The prompt sound replays when the count is 2 or 8.
                        if (cycleImgCount >= 12) {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_NOFACE).sendToTarget();
                            return;
                        } else if (cycleImgCount % 6 == 2 && FaceRecognizeConfig.isSound) {
                            currentStreamID = sndPool.play(poolMap.get("main"), 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                        mMainHandler.postDelayed(faceTimerRunnable, 1000);
                        cycleImgCount++;
                    }
                }
                // Action countdown: each tick shows the current count and decrements it,
                // rescheduling while the count is still 0 or more.
                if (type == 2) {
                    // The ring shows 8 at the first tick, one second in, then 7, 6 ... 0; the tick
                    // that shows 0 drops the count to -1 and ends the action about 9 seconds after
                    // it started.
                    mMainHandler.obtainMessage(UPDATE_STEP_PROCRESS, faceActionTimerCount).sendToTarget();
                    faceActionTimerCount--;
                    if (faceActionTimerCount >= 0) {
                        mMainHandler.postDelayed(faceTimerRunnable, 1000);
                    } else {
                        mMainHandler.removeCallbacks(faceTimerRunnable);
                        activity.is_living = false;
                        // A face seen at any point in this attempt gives TIMEOUT; otherwise
                        // NOFACE.
                        if (isFirstDetectFace) {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_TIMEOUT).sendToTarget();// 无活体
                        } else {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_NOFACE).sendToTarget();
                        }
                    }
                }
                // Same countdown as type 2, used by the mouth step.
                if (type == 3) {
                    mMainHandler.obtainMessage(UPDATE_STEP_PROCRESS, faceActionTimerCount).sendToTarget();
                    faceActionTimerCount--;
                    if (faceActionTimerCount >= 0) {
                        mMainHandler.postDelayed(faceTimerRunnable, 1000);
                    } else {
                        mMainHandler.removeCallbacks(faceTimerRunnable);
                        activity.is_living = false;
                        if (isFirstDetectFace) {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_TIMEOUT).sendToTarget();// 无活体
                        } else {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_NOFACE).sendToTarget();
                        }
                    }
                }
                // Same countdown again, used by the blink step.
                if (type == 4) {
                    mMainHandler.obtainMessage(UPDATE_STEP_PROCRESS, faceActionTimerCount).sendToTarget();
                    faceActionTimerCount--;
                    if (faceActionTimerCount >= 0) {
                        mMainHandler.postDelayed(faceTimerRunnable, 1000);
                    } else {
                        mMainHandler.removeCallbacks(faceTimerRunnable);
                        activity.is_living = false;
                        if (isFirstDetectFace) {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_TIMEOUT).sendToTarget();// 无活体
                        } else {
                            mMainHandler.obtainMessage(SET_RESULT, FaceRecognizeResultActivity.FACEDECTFAIL_NOFACE).sendToTarget();
                        }
                    }
                }
            }
        };
        // The first tick runs one second after this call, not at once.
        if (type == 1) mMainHandler.postDelayed(faceTimerRunnable, 1000);
        if (type == 2 || type == 3 || type == 4) {
            mMainHandler.postDelayed(faceTimerRunnable, 1000);
            // Set after posting, but before the first tick runs a second later, so every countdown
            // starts from 8.
            faceActionTimerCount = 8;
            face_step_procress.setMax(faceActionTimerCount);
            face_step_procress.setProgress(faceActionTimerCount);
        }
    }

    /**
     * Also used on result, so the spinner never keeps spinning under a final result.
     */
    private void hideCycleImg() {
        face_timer_cycle_img.clearAnimation();
        face_timer_cycle_img.setVisibility(View.GONE);
    }

    /**
     * Delegates to RandomUtil.randomCommon with the same arguments.
     */
    public static int[] randomCommon(int min, int max, int n) {
        return RandomUtil.randomCommon(min, max, n);
    }

    /**
     * Serves the pre-inflated step views directly, so page content set earlier, such as labels,
     * images and progress, survives paging.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews;

        public ViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)//销毁Item
        {
            // Only detaches the view; it stays in the list and is added again when the page comes
            // back.
            container.removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position)//实例化Item
        {
            // The view itself is returned as the page key, which is what the identity check in
            // isViewFromObject relies on.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }


        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its own view instance, because instantiateItem uses the view as
            // the key.
            if (view == object)
                return true;
            else {
                return false;
            }
        }

    }

    /**
     * Creates the fragment with no arguments; all configuration comes from the static
     * FaceRecognizeConfig fields.
     */
    public static FaceRecognizeFragment newInstance() {
        return new FaceRecognizeFragment();
    }
}
