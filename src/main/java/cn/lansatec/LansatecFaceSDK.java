/*
 * Wraps a native face engine behind a process-wide singleton that also opens the camera, feeds
 * preview frames to the engine, records, takes snapshots and reports results to app-registered
 * callbacks. Frames arrive through setmFrame, which wakes a single worker thread
 * (VideoRecordRunnable); the worker runs processVideoFrame to rotate the YUV 4:2:0 frame for
 * portrait screens, push it for detection, push it to the recorder and save a pending snapshot.
 * The engine reports back through the static Callback* methods. These filter results by the step
 * flags that startStep sets (mouth, head, eye, verify) and count missing, shaking or fake faces
 * against thresholds chosen by setLiveLevel. Verification against the engine's best ID image, or
 * between two given images, runs the engine's synchronous call in an AsyncTask and reports on the
 * main thread. Callbacks, preview views and counters are static, so every caller shares them with
 * the one instance that getInstance creates.
 */
package cn.lansatec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import cn.lansatec.callback.DetectCallBack;
import cn.lansatec.callback.LiveCallBack;
import cn.lansatec.callback.RecognizeCallBack;
import cn.lansatec.callback.SnapShotCallBack;
import cn.lansatec.camera.CameraInterface;
import cn.lansatec.camera.CaremaPreviewCallback;
import cn.lansatec.util.FileUtil;
import cn.lansatec.util.ImageUtil;
import cn.lansatec.util.ImgUtil;
import cn.lansatec.util.LogUtils;
import cn.lansatec.util.NullUtils;
import cn.lansatec.util.TimeUtil;
import cn.lansatec.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.calvetix.model.FaceInfo;
import org.calvetix.nativeservice.FaceRecognize;

/**
 * 人脸核心功能接口
 */

public class LansatecFaceSDK implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = LogUtils.makeLogTag("LansatecFaceSDK");
	Context mContext;
	private static LansatecFaceSDK lansatecFaceSDK = null;
	/**
	 * Engine singleton obtained in the constructor; every detection, verification, recording and
	 * image call goes through it.
	 */
	FaceRecognize faceRecognize;

	/**
	 * Set once by the first getInstance call to the external storage root plus "/lansatec"; it
	 * stays null until then.
	 */
	private static String publicFilePath;

	public static String getPublicFilePath() {
		return publicFilePath;
	}

	// 最新的预览帧
	private byte[] mFrame;
	/**
	 * Target for rotated frames, sized once from the preview size at construction; for 640x480
	 * that is 640*480*3/2 = 460800 bytes. startCapture can change the preview size later, but this
	 * buffer is not reallocated, and processVideoFrame drops any frame shorter than it.
	 */
	private byte[] dest = new byte[CameraInterface.camera_preview_w * CameraInterface.camera_preview_h * 3 / 2];

	/**
	 * Both views are static and one does not clear the other. startPreview prefers the
	 * TextureView, while CallBackFaceDetect prefers the SurfaceView when it measures the on-screen
	 * size.
	 */
	private static TextureView mTextureView;
	private static SurfaceView mSurfaceView;
	/**
	 * View size last read by CallBackFaceDetect; -1 until the first detection result arrives with
	 * a view set.
	 */
	static int previewWidth = -1;
	static int previewHight = -1;
	/**
	 * Read only in setPreview and startCapture, so a later screen rotation is not seen until one
	 * of them runs again; it decides whether frames are rotated and which size is used.
	 */
	static boolean isScreenPortrait;

	/**
	 * 设置预览
	 * 
	 * @param textureView TextureView
	 */
	public void setPreview(TextureView textureView) {
		// Stores the view for startPreview and the coordinate scaling, and takes the orientation
		// from the view's context.
		mTextureView = textureView;
		isScreenPortrait = Util.isScreenPortrait(mTextureView.getContext());

	}

	public void setPreview(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		isScreenPortrait = Util.isScreenPortrait(mSurfaceView.getContext());

	}

	/**
	 * Snapshot deadline in epoch milliseconds; 0 means no snapshot is pending. snap_path is where
	 * the next qualifying frame is saved.
	 */
	private long snap_time = 0;
	private String snap_path = "";

	/**
	 * Direction code from startHeadRotateDetect (1 to 4); read by the head callbacks to pick the
	 * axis and the expected result.
	 */
	private static int headDirect;// 头动作
	/**
	 * Step codes passed to startStep, each of which selects exactly one of the four step flags.
	 */
	private final int STEP_MOUTH = 1;
	private final int STEP_HEAD = 2;
	private final int STEP_VERFY = 3;
	private final int STEP_EYE = 4;

	/**
	 * Static counters raised by CallBackFaceDetect. startStep resets shakeCount and
	 * continueFrameMiss but not fakefaceCount, which returns to 0 only when its threshold fires.
	 */
	private static int fakefaceCount = 0;
	private static int shakeCount = 0;// 抖动计数

	private static int continueFrameMiss = 0;// 连续未检测到合格人脸的帧数

	/**
	 * Handles message 100, which startRecord posts 100 ms after MediaRecorder starts, to install a
	 * fresh preview callback on the camera. The no-argument Handler binds to the looper of the
	 * thread that builds the instance, so the first getInstance call must come from a thread with
	 * a looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 100) {

				LogUtils.LOGW(TAG, "延迟一秒设置回调");
				Camera camera = CameraInterface.getInstance().getCameraDevice();
				camera.setPreviewCallback(new CaremaPreviewCallback());

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by all callers and replaced by each setter; every use checks for null, so an unset
	 * callback silently drops its events.
	 */
	private static LiveCallBack liveCallBack;// 活体回调接口
	private static RecognizeCallBack recognizeCallBack;// 识别比对回调接口
	private static DetectCallBack detectCallBack;// 检测回调接口
	private static SnapShotCallBack snapShotCallBack;// 拍照回调接口

	/**
	 * Only snapShot sets this, so each snapshot request replaces the previous listener.
	 */
	private static void setSnapShotCallBack(SnapShotCallBack snapShotCallBack) {
		LansatecFaceSDK.snapShotCallBack = snapShotCallBack;
	}

	/**
	 * 设置活体控制接口
	 * 
	 * @param liveCallBack
	 */
	public static void setLiveCallBack(LiveCallBack liveCallBack) {
		LansatecFaceSDK.liveCallBack = liveCallBack;
	}

	/**
	 * 设置识别比对控制接口
	 * 
	 * @param recognizeCallBack
	 */
	public static void setRecognizeCallBack(RecognizeCallBack recognizeCallBack) {
		LansatecFaceSDK.recognizeCallBack = recognizeCallBack;
	}

	/**
	 * 设置检测控制接口
	 * 
	 * @param detectCallBack
	 */
	public static void setDetectCallBack(DetectCallBack detectCallBack) {
		LansatecFaceSDK.detectCallBack = detectCallBack;
	}

	/**
	 * Only the first Context is kept, and later ones are ignored. The first call also creates the
	 * lansatec folder on external storage.
	 */
	public static LansatecFaceSDK getInstance(Context mContext) {
		if (lansatecFaceSDK == null) {
			lansatecFaceSDK = new LansatecFaceSDK(mContext);
			// The folder sits directly under the external storage root, so a storage permission is
			// needed for mkDir to succeed.
			publicFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "lansatec";
			FileUtil.mkDir(publicFilePath);
		}
		return lansatecFaceSDK;
	}

	/**
	 * Applies the default living level's thresholds straight away, so CallBackFaceDetect has
	 * limits even if init is never called.
	 */
	private LansatecFaceSDK(Context mContext) {
		this.mContext = mContext;
		faceRecognize = FaceRecognize.getInstance();
		setLiveLevel(FaceRecognizeConfig.livingLevel);

	}

	/**
	 * After startStep at most one of these is true. The static callbacks read them to drop results
	 * from a step that is not running.
	 */
	static boolean isMouthOpen = false;// 张口检测进行中
	static boolean isHead = false;// 头部检测进行中
	static boolean isVerfy = false;// 比对进行中
	static boolean isEye = false;// 眨眼检测进行中

	/**
	 * Resets the per-step counters and sets only the flag that matches step; an unknown step value
	 * clears all four flags, like stopStep, but still resets the counters.
	 */
	private void startStep(int step) {
		shakeCount = 0;// 抖动清零
		continueFrameMiss = 0;// 失败计数清零

		if (step == STEP_HEAD) {
			isHead = true;
		} else {
			isHead = false;
		}
		if (step == STEP_MOUTH) {
			isMouthOpen = true;
		} else {
			isMouthOpen = false;
		}
		if (step == STEP_VERFY) {
			isVerfy = true;
		} else {
			isVerfy = false;
		}
		if (step == STEP_EYE) {
			isEye = true;
		} else {
			isEye = false;
		}

	}

	/**
	 * Clears the flags only; neither the counters nor the engine are touched, so the engine must
	 * be stopped separately.
	 */
	public static void stopStep() {
		isMouthOpen = false;
		isHead = false;
		isVerfy = false;
		isEye = false;
	}

	/**
	 * 此接口用于发送图像数据到引擎内部
	 * 
	 * @param type        图像数据类型
	 * @param imgData     图像数据内容
	 * @param imgLen      图像数据长度
	 * @param width       图像宽
	 * @param height      图像高
	 * @param isTranspose 图像变换方式
	 * @return 引擎返回值
	 */
	public int pushFrame(final int type, final byte[] imgData, final int imgLen, int width, int height,
			int isTranspose) {
		// Passes straight to the engine, bypassing the worker thread, the rotation and the 80 ms
		// throttle in processVideoFrame.
		return faceRecognize.PushFrame(type, imgData, imgLen, width, height, isTranspose);
	}

	/**
	 * 销毁内部引擎，释放资源
	 * 
	 * @return 引擎返回值
	 */
	public int destroy() {
		// Flags are cleared before the engine is destroyed, so step-filtered callbacks that arrive
		// during teardown are dropped.
		stopStep();
		LogUtils.LOGI(TAG, "destroy");
		return faceRecognize.Destroy();
	}

	/********* 张口检测接口begin ********************/

	/**
	 * 此接口用于启动嘴巴张开检测功能，在没有人脸推入的情况下，该接口不具备功能
	 * 
	 * @param timeOut 超时时间
	 * @return 引擎返回值
	 */
	public int startOpenMouthDetect(int timeOut) {
		LogUtils.LOGI(TAG, "startOpenMouthDetect");
		// The flag is set before the engine starts, so a result delivered as soon as the engine
		// begins is not dropped by the isMouthOpen check in CallbackMouthDetectResult.
		startStep(STEP_MOUTH);
		return faceRecognize.StartMouthOpenDetect(timeOut);
	}

	/**
	 * 此接口用于停止嘴巴张开检测功能
	 */
	public void stopMouthOpenDetect() {
		LogUtils.LOGI(TAG, "stopMouthOpenDetect");
		// Clearing the flag first makes any result that arrives while the engine stops get
		// ignored.
		stopStep();
		faceRecognize.StopMouthOpenDetect();
	}

	/******** end ****************************************/

	/********* 眨眼检测接口接口begin ********************/

	/**
	 * 此接口用于启动眨眼检测功能，在没有人脸推入的情况下，该接口不具备功能
	 * 
	 * @param timeOut 超时时间
	 * @return 引擎返回值
	 */
	public int startEyeDetect(int timeOut) {
		LogUtils.LOGI(TAG, "startEyeDetect");
		// Same order as for the mouth step: the flag first, so CallbackEyeDetectResult accepts
		// results from the moment the engine starts.
		startStep(STEP_EYE);
		return faceRecognize.StartBlinkEyeDetect(timeOut);
	}

	/**
	 * 此接口用于停止眨眼检测功能
	 */
	public void stopEyeDetect() {
		LogUtils.LOGI(TAG, "stopEyeDetect");
		stopStep();
		faceRecognize.StopBlinkEyeDetect();
	}

	/******** end ****************************************/

	/********* 头部活体检测接口接口begin ********************/

	static boolean isbig30 = false;

	/**
	 * 此接口用于启动头部摇摆检测功能，在没有人脸推入的情况下，该接口将不具备功能
	 * 
	 * @param direct  头部摇摆方向（1--左右，2--上下，3--向左，4--向右）
	 * @param angle   角度
	 * @param timeOut 活体检测超时时间，单位ms
	 * @return 引擎返回值
	 */
	public int startHeadRotateDetect(int direct, double angle, int timeOut) {
		LogUtils.LOGI(TAG, "");
		startStep(STEP_HEAD);
		headDirect = direct;

		// A new head step must reset the pass flag, or CallbackHeadRotateDetectResult would keep
		// ignoring every result after the first pass.
		isHeadPass = false;

		isbig30 = false;// 等待大于30度

		return faceRecognize.StartHeadRotateDetect(direct, angle, timeOut);
	}

	/**
	 * 停止头部摇摆检测功能
	 */
	public void stopHeadRotateDetect() {
		LogUtils.LOGI(TAG, "stopHeadRotateDetect");
		stopStep();
		faceRecognize.StopHeadRotateDetect();
	}


	/**
	 * Only arms the verify flag so that a later CallBackFaceVerifyResult is delivered; the engine
	 * is not called and the value is always 1.
	 */
	public int defineFaceVerify() {
		startStep(STEP_VERFY);

		return 1;
	}
/**
 * 根据URL验证人脸
 * @param url
 */
	public void faceVerifyByUrl(final String url) {
		// Compares the best ID image the engine kept during detection with the face at url.
		// Without such an image it reports -1 at once, on the calling thread, through
		// OnFaceVerifyResult.
		LogUtils.LOGI(TAG, "faceVerifyByUrl");
		startStep(STEP_VERFY);
		final byte[] jpgDataA = getBestIdImageBuf();
		if (jpgDataA == null || jpgDataA.length == 0) {
			callOnVerifyFaceImgResult(-1, 0, "");
			return;
		}

		new AsyncTask<String, Integer, Integer>() {
			FaceInfo faceInfo = null;

			@Override
			protected Integer doInBackground(String... params) {
				// Runs the blocking engine call off the main thread and keeps the result in the
				// task's field, where onPostExecute reads it on the main thread.
				faceInfo = faceRecognize.StartFaceVerifySyn(url, jpgDataA);
				return 0;
			}
			// 后台操作结束后，在主线程回调比对结果
			protected void onPostExecute(Integer result) {
				if (faceInfo == null) {
					callOnVerifyFaceImgResult(-1, 0, "");
					return;
				}

				// Rounds to two decimals, e.g. 0.8765 * 100 = 87.65, which rounds to 88 and gives
				// 0.88.
				double score = Math.round(faceInfo.FaceVerifyScore * 100.0) / 100.0;//保留两位小数

				// Decoded as GBK. The id stays null when the engine gives none or the charset is
				// missing, while the early failure paths pass "" instead.
				String sessionID = null;
				try {
					if(faceInfo.sessionID != null && faceInfo.sessionID.length>0){
						sessionID = new String(faceInfo.sessionID, "gbk");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				callOnVerifyFaceImgResult(faceInfo.result, score, sessionID);

			}

		}.execute();
	}

	/**
	 * 传入两张图片给外部接口
	 */
	public void faceVerifyByTwoImages(byte[] jpgDataA, byte[] jpgDataB) {
		LogUtils.LOGI(TAG, "faceVerifyByTwoImages");
		// The step is armed first so that callOnVerifyTwoImgResult's stopStep always ends it,
		// including on the early -1 returns; results go to OnVerifyTwoImgResult, not
		// OnFaceVerifyResult.
		startStep(STEP_VERFY);
		if(jpgDataA == null || jpgDataA.length == 0) {
			callOnVerifyTwoImgResult(-1, 0, "");
			return;
		}

		if(jpgDataB == null || jpgDataB.length == 0) {
			callOnVerifyTwoImgResult(-1, 0, "");
			return;
		}
		new AsyncTask<String, Integer, Integer>() {
			FaceInfo faceInfo = null;

			@Override
			protected Integer doInBackground(String... params) {
				faceInfo = faceRecognize.VerifyByImgsSyn(jpgDataA, jpgDataA.length, jpgDataB, jpgDataB.length);
				return 0;
			}
			// 后台操作结束后，在主线程回调比对结果
			protected void onPostExecute(Integer result) {
				if (faceInfo == null) {
					callOnVerifyTwoImgResult(-1, 0, "");
					return;
				}
				double score = Math.round(faceInfo.FaceVerifyScore * 100.0) / 100.0;//保留两位小数
				String sessionID = null;
				try {
					if(faceInfo.sessionID != null && faceInfo.sessionID.length>0){
						sessionID = new String(faceInfo.sessionID, "gbk");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				callOnVerifyTwoImgResult(faceInfo.result, score, sessionID);

			}

		}.execute();
	}

	/**
	 * 传入两张图片路径给外部接口
	 * @param imgPathA 图片1文件路径(需转成二进制数据传入接口检测)
	 * @param imgPathB 图片2文件路径(需转成二进制数据传入接口检测)
	 */
	public void faceVerifyByTwoImages(String imgPathA, String imgPathB) {
		LogUtils.LOGI(TAG, "faceVerifyByTwoImages");
		byte[] jpgDataA = null;
		byte[] jpgDataB = null;
		// If reading either file throws, the byte overload still runs with what was read; the null
		// image then makes it report -1. For example, when file B is missing, jpgDataA is filled,
		// jpgDataB stays null, and the -1 result is reported.
		try {
			jpgDataA = FileUtil.file2byte(new File(imgPathA));
			jpgDataB = FileUtil.file2byte(new File(imgPathB));
			faceVerifyByTwoImages(jpgDataA, jpgDataB);
		} catch (IOException e) {
			faceVerifyByTwoImages(jpgDataA, jpgDataB);
			e.printStackTrace();
		}

	}

	/**
	 * 传入两张图BItmap给外部接口
	 * @param bitmapA 图片1
	 * @param bitmapB 图片2
	 */
	public void faceVerifyByTwoImages(Bitmap bitmapA, Bitmap bitmapB) {
		// The bitmaps are JPEG-encoded at their own size; unlike getIDFaceImage(Bitmap), nothing
		// is scaled down first.
		byte[] jpgDataA = ImgUtil.bitmapToByte(bitmapA, Bitmap.CompressFormat.JPEG);
		byte[] jpgDataB = ImgUtil.bitmapToByte(bitmapB, Bitmap.CompressFormat.JPEG);
		faceVerifyByTwoImages(jpgDataA, jpgDataB);
	}


	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		return "1.1";
	}

	/********** end ****************************************/
	/**
	 * 此接口用于启动摄像头采集功能
	 * 
	 * @param iCameraIdx： 0表示启动后置摄像头，1表示启动前置摄像头
	 * @return 0 表示启动摄像头成功 -1表示打开摄像头失败
	 */
	public int startCapture(int iCameraIdx, TextureView textureView) {
		// Uses the current CameraInterface preview size, so the private overload writes the same
		// values back.
		return startCapture(iCameraIdx, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h, textureView);
	}

	@SuppressLint("InlinedApi")
	private int startCapture(int iCameraIdx, int w, int h, TextureView textureView) {
		LogUtils.LOGI(TAG, "startCapture");
		CameraInterface.camera_preview_w = w;
		CameraInterface.camera_preview_h = h;
		Camera mCamera;
		int ret = -1;
		if (1 == iCameraIdx) {

			mCamera = CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_FRONT);
			CameraInterface.FACING_FRONT = true;

		} else {

			mCamera = CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_BACK);
			CameraInterface.FACING_FRONT = false;

		}

		if (mCamera != null) {
			ret = 0;
		}

		mTextureView = textureView;


		isScreenPortrait = Util.isScreenPortrait(mTextureView.getContext());

		return ret;

	}


	/**
	 * SurfaceView twin of the TextureView startCapture; it stores mSurfaceView, which
	 * CallBackFaceDetect then prefers for scaling.
	 */
	public int startCapture(int iCameraIdx, SurfaceView surfaceView) {
		return startCapture(iCameraIdx, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h, surfaceView);
	}

	@SuppressLint("InlinedApi")
	private int startCapture(int iCameraIdx, int w, int h, SurfaceView surfaceView) {
		LogUtils.LOGI(TAG, "startCapture");
		CameraInterface.camera_preview_w = w;
		CameraInterface.camera_preview_h = h;
		Camera mCamera;
		int ret = -1;
		if (1 == iCameraIdx) {

			mCamera = CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_FRONT);
			CameraInterface.FACING_FRONT = true;

		} else {

			mCamera = CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_BACK);
			CameraInterface.FACING_FRONT = false;

		}
		if (mCamera != null) {
			ret = 0;
		}

		mSurfaceView = surfaceView;


		isScreenPortrait = Util.isScreenPortrait(mSurfaceView.getContext());

		return ret;
	}



	/**
	 * 关闭摄像头
	 * 
	 * @return 0
	 */
	public int stopCapture() {
		// Always returns 0, whatever doStopCamera does.
		LogUtils.LOGI(TAG, "stopCapture");
		CameraInterface.getInstance().doStopCamera();
		return 0;
	}

	/**
	 * 启动预览
	 * 
	 * @param degree 旋转角度,0,90,180,270
	 */
	public void startPreview(int degree) {
		// Needs a view from setPreview or startCapture; the TextureView wins when both are set,
		// and the SurfaceView is used otherwise.
		LogUtils.LOGI(TAG, "startPreview");
		if (mTextureView != null) {
			CameraInterface.getInstance().doStartPreview(mTextureView.getSurfaceTexture(), degree, true, mTextureView.getContext());
		} else {
			CameraInterface.getInstance().doStartPreview(mSurfaceView.getHolder(), degree, true, mSurfaceView.getContext());
		}

	}

	public void stopPreview() {
		LogUtils.LOGI(TAG, "stopPreview");
		CameraInterface.getInstance().doStopPreview();
	}

	/**
	 * 开始录制
	 * 
	 * @param strPath 保存的路径
	 * @return 0 表示开始录制
	 */

	public int recordStart(String strPath) {
		// Feeds the engine recorder with the rotated size at 25 fps, mono 16-bit audio at
		// rateAudioSample. It returns -1 while a recording is running, otherwise the engine's
		// code. Only on 0 are the flag, the time base and the worker set up; frames then reach the
		// recorder through processVideoFrame.
		LogUtils.LOGI(TAG, "recordStart(" + strPath + ")");
		int ret = -1;
		int iImgWidth = CameraInterface.camera_preview_afterR_w;
		int iImgHeight = CameraInterface.camera_preview_afterR_h;
		int iSampleRate = rateAudioSample;
		int iChannelNum = 1;
		int iBytesPerSample = 16;
		int iFPS = 25;
		int iVbitRate = 512;
		if (bRecording)
			return ret;
		ret = faceRecognize.RecordStart(strPath, iImgWidth, iImgHeight, iFPS, iVbitRate, iSampleRate,
				iChannelNum, iBytesPerSample);
		if (ret != 0)
			return ret;
		bRecording = true;
		recordTimeStamp = System.currentTimeMillis();
		startVideo();
		return ret;
	}

	/**
	 * 停止录制
	 * 
	 * @return 0 表示停止录制
	 */
	public int recordStop() {
		// Returns -1 when nothing is recording. The worker is not joined here; it leaves its loop
		// after the next frame once detection and snapshots are idle too.
		LogUtils.LOGI(TAG, "recordStop");
		int ret = -1;
		synchronized (lockRecord) {
			if (bRecording) {
				// The flag is cleared under lockRecord, so no frame reaches the recorder once it stops.
				bRecording = false;
				ret = faceRecognize.RecordStop();
			}
		}
		return ret;
	}

	/**
	 * Set by startDetectFace and cleared by stopDetectFace; it gates pushing frames to the engine
	 * and keeps the worker alive.
	 */
	private boolean bDetecting = false;

	public boolean isbDetecting() {
		return bDetecting;
	}

	private boolean bRecording = false;
	private long recordTimeStamp = 0;
	private int rateAudioSample = 16000;

	private Thread videoThread = null;

	public Thread getVideoThread() {
		return videoThread;
	}

	/**
	 * lockRecord pairs the bRecording check with RecordStop. lockPreview guards the mFrame handoff
	 * and the wait/notify between setmFrame and the worker.
	 */
	private Object lockRecord = new Object();

	private Object lockPreview = new Object();

	protected void processVideoFrame(byte[] yuv_data) {


		if (yuv_data == null) {
			return;
		}

		// The clock starts before rotation, so the 80 ms throttle below counts rotation time as
		// well.
		TimeUtil.timeSpanStart();

		// Frames smaller than the buffer sized at construction are skipped, for example after
		// startCapture picked a smaller preview size.
		if (yuv_data.length < dest.length) {//承载大小不足

			LogUtils.LOGI(TAG, "processFrame()::yuv_data.length =" + yuv_data.length + "dest.length=" + dest.length);

			return;
		}


		// Passed as the engine's transpose argument only for front-camera landscape frames; all
		// other pushes use 0.
		int horizontalPushTag = 0;

		// Only portrait frames are written into dest; in landscape dest keeps older contents, yet
		// the recorder below still reads it.
		if (CameraInterface.FACING_FRONT) {//前置摄像头

			if (isScreenPortrait) {//如果竖屏 进行次此方法
				ImageUtil.rotateYUV420SP_90R_Mirror(dest, yuv_data, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h);//前置镜像旋转
			} else {
				horizontalPushTag = 5;
			}
		} else {//后置摄像头

			if (isScreenPortrait) {//如果竖屏 进行次此方法
				ImageUtil.nv21Rotate(yuv_data, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h, dest, 90);//后置顺旋转
			}

		}
		// Portrait frames go to the engine at the rotated size, landscape frames at the raw camera
		// size.
		if (bDetecting) {
			if (isScreenPortrait) {//如果竖屏 使用旋转图像
				faceRecognize.PushFrame(0, dest, dest.length, CameraInterface.camera_preview_afterR_w, CameraInterface.camera_preview_afterR_h, 0);
			} else {//如果横屏 使用原图像
				faceRecognize.PushFrame(0, yuv_data, yuv_data.length, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h, horizontalPushTag);
			}
			long time = TimeUtil.timeSpanEnd();

			// Pads each detection cycle to at least 80 ms, so at most about 12 frames a second are
			// pushed; a cycle that took 30 ms sleeps the remaining 50 ms.
			if (time < 80) {
				try {
					Thread.sleep(80 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		if (bRecording) {

			try {
				// Each recorded frame adds 20 ms to the worker's cycle, on top of any detection
				// padding.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}



			synchronized (lockRecord) {
				// The timestamp is in milliseconds since recordStart. The rotated buffer is pushed
				// even in landscape, and only while recordStop has not run.
				if (bRecording)
					faceRecognize.RecordPushFrame(dest, dest.length, (int) (System.currentTimeMillis() - recordTimeStamp));
			}

		}
		// The first frame processed after a request settles it. Before the deadline it saves a
		// JPEG and reports OK; after it, it reports a timeout. Either way snap_time returns to 0,
		// so each request gets one callback.
		if (snap_time > 0) {
			LogUtils.LOGI(TAG, "snapshot start");
			if (System.currentTimeMillis() <= snap_time) {
				Bitmap bmp = null;
				// Portrait snapshots come from the rotated buffer at the rotated size; landscape
				// ones come from the raw frame at the camera size.
				if (isScreenPortrait) {
					bmp = ImageUtil.yuv420p2bmp(dest, CameraInterface.camera_preview_afterR_w, CameraInterface.camera_preview_afterR_h);
				} else {
					bmp = ImageUtil.yuv420p2bmp(yuv_data, CameraInterface.camera_preview_w, CameraInterface.camera_preview_h);
				}

				ImgUtil.saveJPGE_After(bmp, snap_path, 90);

				if (snapShotCallBack != null) {
					snapShotCallBack.OnSnapShot(FaceEnumResult.EnumLocalSnapshotOk);
				}
				snap_time = 0;
			} else {
				if (snapShotCallBack != null) {
					snapShotCallBack.OnSnapShot(FaceEnumResult.EnumLocalSnapshotTimeout);
				}
				snap_time = 0;
			}
		}

	}

	/**
	 * Runs while detection, recording or a snapshot is active. Each pass waits on lockPreview
	 * until setmFrame or stopVideo calls notify, then processes mFrame while holding the lock, so
	 * setmFrame blocks while a frame is being processed. A notify sent when the worker is not
	 * waiting is lost; the newer frame is picked up only with the next notify.
	 */
	class VideoRecordRunnable implements Runnable {
		@Override
		public void run() {
			LogUtils.LOGI(
					TAG,
					"VideoRecordRunnable.run(), bDetecting = " + bDetecting + ", bRecording = "
							+ bRecording + ", snap_time = " + snap_time);
			// Lowest priority, so frame processing yields to the UI and camera threads.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			while( bDetecting || bRecording || snap_time > 0 ) {

				synchronized (lockPreview){
					try {
						lockPreview.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// mFrame can be null before the first frame arrives, and processVideoFrame
					// then returns at once. When woken by stopVideo, the last frame is processed
					// once more with detection already off.
					processVideoFrame(mFrame);
				}
			}
			// Sends -1 for all twelve values on exit so a listener can clear its face box.
			if (detectCallBack != null) {
				detectCallBack.OnDetectFaceInfo(-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);//结束时重置坐标
			}
			// Interrupts its own thread just before run returns.
			videoThread.interrupt();
		}
	}

	/**
	 * The array is kept by reference and handed to the worker under lockPreview; notify wakes the
	 * worker only if it is already waiting.
	 */
	public void setmFrame(byte[] mFrame) {
		synchronized (lockPreview) {
			this.mFrame = mFrame;
			lockPreview.notify();
		}

	}

	/**
	 * Only one worker thread exists. Later calls reuse it while it runs; once it has ended, a new
	 * one is started.
	 */
	private int startVideo() {
		LogUtils.LOGI(TAG, "startVideo");
		if (null == videoThread || !videoThread.isAlive()) {
			LogUtils.LOGI(TAG, "null == videoThread");
			videoThread = new Thread(new VideoRecordRunnable());
			videoThread.start();
		} else {
			LogUtils.LOGI("video", "null != videoThread");
		}
		return 0;
	}

	private void stopVideo() {
		LogUtils.LOGI(TAG, "stopVideo()");
		// Clearing the deadline drops a pending snapshot without any callback.
		snap_time = 0;
		Log.e("video",
				"videoThread:" + videoThread
						+ "bRecording:" + bRecording + "bDetecting:" + bDetecting
						+ "snap_time=" + snap_time);
		// Joins only when nothing else needs the worker; the notify wakes it so its loop condition
		// fails. join blocks the caller until the worker has finished its last frame. While a
		// recording runs, the thread is left alive.
		if (null != videoThread && !bRecording && !bDetecting && 0 == snap_time) {
			try {
				synchronized (lockPreview) {
					lockPreview.notify();
				}
				videoThread.join();
				videoThread = null;
				LogUtils.LOGI("video", "videoThread null");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reports the platform's native byte order, which getBytes uses to choose the byte layout.
	 */
	private boolean isBigEndian() {
		if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
			return true;
		}
		return false;
	}

	/**
	 * Splits a short into two bytes in the requested order, e.g. 0x1234 gives {0x12, 0x34} for
	 * big-endian and {0x34, 0x12} for little-endian. The sign extension from >>= never reaches the
	 * two bytes kept.
	 */
	private byte[] getBytes(short s, boolean bBigEnding) {
		byte[] buf = new byte[2];
		if (bBigEnding)
			for (int i = buf.length - 1; i >= 0; i--) {
				buf[i] = (byte) (s & 0x00ff);
				s >>= 8;
			}
		else
			for (int i = 0; i < buf.length; i++) {
				buf[i] = (byte) (s & 0x00ff);
				s >>= 8;
			}
		return buf;
	}

	private byte[] getBytes(short s) {
		return getBytes(s, isBigEndian());
	}

	/**
	 * Packs the first len shorts into 2 * len bytes in native order; len must not exceed s.length.
	 */
	private byte[] Shorts2Bytes(short[] s, int len) {
		byte bLength = 2;
		byte[] buf = new byte[len * bLength];
		for (int iLoop = 0; iLoop < len; iLoop++) {
			byte[] temp = getBytes(s[iLoop]);
			for (int jLoop = 0; jLoop < bLength; jLoop++) {
				buf[iLoop * bLength + jLoop] = temp[jLoop];
			}
		}
		return buf;
	}

	// ///////////////////////////视频活体检测部分结束////////////////////////////////////////////

	// ///////////////////////////检测、截图部分开始////////////////////////////////////////////
	public void snapShot(String path, int nTimeout, SnapShotCallBack snapShotCallBack) {
		LogUtils.LOGI(TAG, "snapShot");
		// The deadline is now plus nTimeout ms. With a timeout of 0 or less the deadline has
		// already passed when the next frame arrives, so the request always ends in a timeout
		// callback.
		snap_time = System.currentTimeMillis() + nTimeout;
		snap_path = path;
		setSnapShotCallBack(snapShotCallBack);
		startVideo();
	}

	/**
	 * Becomes true on the first frame with a face and gates the missing-face reports, so an empty
	 * frame before any face is seen is never reported.
	 */
	static boolean isFristDetectFace = false;// 是否是第一次检测到人脸

	/**
	 * Resets the first-face gate so missing-face reports start only after a face has been seen
	 * again.
	 */
	public void startDetectFace() {
		LogUtils.LOGI(TAG, "StartDetectFace");
		bDetecting = true;
		isFristDetectFace = false;
		startVideo();
	}

	/**
	 * Each active step is stopped through its own stop method, so the engine is told too. A verify
	 * step has no engine stop, so only its flag is cleared; stopVideo then joins the worker if
	 * nothing else needs it.
	 */
	public void stopDetectFace() {
		LogUtils.LOGI(TAG, "StopDetectFace");
		bDetecting = false;
		isFristDetectFace = false;

		if (isMouthOpen) {
			stopMouthOpenDetect();
		}
		if (isHead) {
			stopHeadRotateDetect();
		}
		if (isVerfy) {
			stopStep();
		}
		if (isEye) {
			stopEyeDetect();
		}

		stopVideo();
	}


    /**
     * 检测的数据回调
     * @param faces  faces[0]-x,faces[1]-y,faces[2]-width,faces[3]-height,faces[4]-yaw,faces[5]-pitch,faces[6]-roll,faces[7]-score,faces[8]-eye_dist_one,faces[9]-eye_dist_two,faces[10]-eye_dist_three,faces[11]-is_false
     */
	public static void CallBackFaceDetect(float faces[]) {
		LogUtils.LOGV(TAG, "CallBackFaceDetect isFristDetectFace=" + isFristDetectFace);
		// A zero or negative width or height means no usable face. Both are forced to 0, so the
		// listener always gets a 0-sized box, and the consecutive-miss count grows.
		if (faces[2] <= 0 || faces[3] <= 0) {//当前未检测到合格人脸
			faces[2] = 0;
			faces[3] = 0;
			continueFrameMiss++;

			if (isFristDetectFace) {
                //头部摇摆检测，
				if (isHead) {
					// Directions 3 and 4 check faces[4], directions 1 and 2 check faces[5]. Once
					// set, isbig30 stays true until the next startHeadRotateDetect.
					if (Math.abs(faces[4]) >= 30 && headDirect > 2) {//x轴摇摆，大于30度的时候才会退出
						isbig30 = true;
					}
					boolean lrHeadDirect = (headDirect == 1 || headDirect == 2);
					if (Math.abs(faces[5]) >= 30 && lrHeadDirect) {//y轴摇摆，大于30度的时候才会退出
						isbig30 = true;
					}
					LogUtils.LOGE(TAG, "isbig30=" + isbig30);
					//当已经大于超过30度，或者是摇摆，或者是x轴，y轴，摇摆超过30度
					if (isbig30) {
						// After a large turn the allowance grows by 30 frames; with a setting of
						// 10, the 41st consecutive miss and each one after it are reported.
						if (continueFrameMiss > FaceRecognizeConfig.headContinueFrameMissSetting + 30) {
							if (detectCallBack != null) {
								detectCallBack.OnActionNotStandard(FaceEnumResult.OnActionNotStandardMissFace);
							}
							LogUtils.LOGI("OnActionNotStandard", " head角度大于30");
						}
					}

					if (continueFrameMiss > FaceRecognizeConfig.headContinueFrameMissSetting && !isbig30) {
						if (detectCallBack != null) {
							detectCallBack.OnActionNotStandard(FaceEnumResult.OnActionNotStandardMissFace);
						}
						LogUtils.LOGI("OnActionNotStandard", " head角度大于30" + FaceRecognizeConfig.headContinueFrameMissSetting);
					}

				}

				// Outside a head step the report repeats on every miss from the threshold on; at
				// the standard level (2), the second, third and later consecutive misses are each
				// reported.
				if (!isHead && continueFrameMiss >= FaceRecognizeConfig.continueFrameMissSetting) {
					if (detectCallBack != null) {
						detectCallBack.OnActionNotStandard(FaceEnumResult.OnActionNotStandardMissFace);
						LogUtils.LOGI("OnActionNotStandard", "不是head " + (isMouthOpen ? "isMouthOpen" : "") + (isEye ? "isEye" : "") + FaceRecognizeConfig.continueFrameMissSetting);
					}
				}

			}
		} else {
			isFristDetectFace = true;
			continueFrameMiss = 0;
		}

		// faces[7] also carries markers: -1 counts as a shake and -2 as a fake face, except during
		// verification. Neither counter is reset when a good face is seen.
		float mouthScore = faces[7];
		if (-1 == mouthScore && !isVerfy) {
			shakeCount++;
			LogUtils.LOGV("OnActionNotStandard", "shakeCount" + (isMouthOpen ? "isMouthOpen" : "") + (isEye ? "isEye" : "") + (isHead ? "isHead" : "") + shakeCount);
		}

		if (-2 == mouthScore && !isVerfy) {//当前检测到假人脸
			fakefaceCount++;
			LogUtils.LOGV("OnActionNotStandard", "fakefaceCount" + (isMouthOpen ? "isMouthOpen" : "") + (isEye ? "isEye" : "") + fakefaceCount);
		}

		// The counter resets when it fires, so at the hard level (3) every third marked frame is
		// reported.
		if (shakeCount >= FaceRecognizeConfig.shakeCountSetting) {//当前检测到人脸摇动
			if (detectCallBack != null) {
				detectCallBack.OnActionNotStandard(FaceEnumResult.OnActionNotStandardShake);
			}
			shakeCount = 0;
			LogUtils.LOGI("OnActionNotStandard", "shakeCount 退出");
		}

		// When isHeadFakeface is false, the fake count is neither reported nor reset.
		if (fakefaceCount >= FaceRecognizeConfig.fakefaceCountSetting && FaceRecognizeConfig.isHeadFakeface) {//当前检测到假人脸
			if (detectCallBack != null) {
				detectCallBack.OnActionNotStandard(FaceEnumResult.OnActionNotStandardFackFace);
			}
			fakefaceCount = 0;
			LogUtils.LOGI("OnActionNotStandard", "fakefaceCount 退出");
		}

		if (null != mSurfaceView) {// 计算surfaceview 宽度
			previewWidth = mSurfaceView.getWidth();
			previewHight = mSurfaceView.getHeight();
		} else {

			// With no view to measure, the raw engine coordinates are passed on unscaled.
			if(mTextureView == null){
				LogUtils.LOGI(TAG, "mSurfaceView mTextureView null ");
				if (detectCallBack != null) {
					detectCallBack.OnDetectFaceInfo((int) faces[0], (int) faces[1], (int) faces[2], (int) faces[3], faces[4], faces[5], faces[6], faces[7], faces[8], faces[9], faces[10],
							faces[11]);
				}
				return;
			}

			previewWidth = mTextureView.getWidth();
			previewHight = mTextureView.getHeight();

		}

		// Portrait frames were detected at the rotated size, so scaling must use that size, not
		// the camera size.
		int w = CameraInterface.camera_preview_w;
		int h = CameraInterface.camera_preview_h;

		if (isScreenPortrait) {//判断竖屏的情况下选择新的值
			w = CameraInterface.camera_preview_afterR_w;
			h = CameraInterface.camera_preview_afterR_h;
		}

		int fixH = CameraInterface.fixH;// 当surface 是4:3 时候 高度会发生变化。

		// 摄像头预览支持的宽高需要转换到当前屏幕比例的坐标
		int left = Math.round(faces[0] * previewWidth / w);
		int top = Math.round(faces[1] * (previewHight - fixH) / h);
		int iw = Math.round(faces[2] * previewWidth / w);
		int ih = Math.round(faces[3] * (previewHight - fixH) / h);

		if (detectCallBack != null) {
			detectCallBack.OnDetectFaceInfo(left, top, iw, ih, faces[4], faces[5], faces[6], faces[7], faces[8], faces[9], faces[10], faces[11]);
		}

	}

	/**
	 * Forwards the engine's status code unchanged, with no step filtering.
	 */
	public static void CallBackFaceDetectStatus(int ret) {
		LogUtils.LOGV("CallBack", "CallBackFaceDetectStatus ret=" + ret);
		if (detectCallBack != null) {
			detectCallBack.OnDetectFaceStatus(ret);
		}

	}

	/**
	 * 张口检测回调
	 * 
	 * @param ret
	 */

	public static void CallbackMouthDetectResult(int ret) {
		// Dropped unless the mouth step is active. The step is not ended here, so further results
		// keep reaching the listener until it is stopped.
		LogUtils.LOGI("CallBack", "CallbackMouthDetectResult ret=" + ret);
		if (!isMouthOpen) {
			return;
		}

		if (liveCallBack != null) {
			liveCallBack.OnMouthDetectResult(ret);
		}
	}

	/**
	 * 眨眼检测回调
	 * 
	 * @param ret
	 */

	public static void CallbackEyeDetectResult(int ret) {
		// Filtered like the mouth result and likewise left running after a result.
		LogUtils.LOGI("CallBack", "CallbackEyeDetectResult ret=" + ret);
		if (!isEye) {
			return;
		}

		if (liveCallBack != null) {
			liveCallBack.OnEyeDetectResult(ret);
		}
	}

	/**
	 * Once true, further head results are ignored until startHeadRotateDetect clears it, so one
	 * pass is reported per step.
	 */
	static boolean isHeadPass = false;// 是否已通过活体检测

	/**
	 * 头部活体检测回调
	 * 
	 * @param ret 检测结果码，大于705时直接回调并结束当前步骤
	 */
	public static void CallbackHeadRotateDetectResult(int ret) {
		// Codes above EnumLocalHeadRotateDetectYawR are forwarded and end the step. Below that,
		// direction 1 expects YawL, 2 YawR, 3 PitchU and 4 PitchD. Level 2 silently skips other
		// codes, level 3 reports the expected code through OnActionNotStandard, and other levels
		// accept any code. Without a liveCallBack nothing is marked as passed.
		Log.e("CallBack", "CallbackHeadRotateDetectResult ret=" + ret);
		if (!isHead || isHeadPass) {
			return;
		}

		if (liveCallBack != null) {

			if (ret > FaceEnumResult.EnumLocalHeadRotateDetectYawR) {// 直接退出
				liveCallBack.OnHeadRotateDetectResult(ret);
				stopStep();
				return;
			}

			if (FaceRecognizeConfig.headLiveLevel == FaceRecognizeConfig.HEAD_LIVE_LEVEL2) {// 结果与要求的方向不一致时忽略
				if (headDirect == 1 && ret != FaceEnumResult.EnumLocalHeadRotateDetectYawL) {
					return;
				}
				if (headDirect == 2 && ret != FaceEnumResult.EnumLocalHeadRotateDetectYawR) {
					return;
				}
				if (headDirect == 3 && ret != FaceEnumResult.EnumLocalHeadRotateDetectPitchU) {
					return;
				}
				if (headDirect == 4 && ret != FaceEnumResult.EnumLocalHeadRotateDetectPitchD) {
					return;
				}
			}

			if (FaceRecognizeConfig.headLiveLevel == FaceRecognizeConfig.HEAD_LIVE_LEVEL3) {// 当活体模式为高难度时，检测当前动作与业务需求是否一致
				if (headDirect == 1 && ret != FaceEnumResult.EnumLocalHeadRotateDetectYawL) {

					if (detectCallBack != null) {
						detectCallBack.OnActionNotStandard(FaceEnumResult.EnumLocalHeadRotateDetectYawL);
					}
					return;
				}
				if (headDirect == 2 && ret != FaceEnumResult.EnumLocalHeadRotateDetectYawR) {

					if (detectCallBack != null) {
						detectCallBack.OnActionNotStandard(FaceEnumResult.EnumLocalHeadRotateDetectYawR);
					}
					return;
				}

				if (headDirect == 3 && ret != FaceEnumResult.EnumLocalHeadRotateDetectPitchU) {

					if (detectCallBack != null) {
						detectCallBack.OnActionNotStandard(FaceEnumResult.EnumLocalHeadRotateDetectPitchU);
					}
					return;
				}
				if (headDirect == 4 && ret != FaceEnumResult.EnumLocalHeadRotateDetectPitchD) {

					if (detectCallBack != null) {
						detectCallBack.OnActionNotStandard(FaceEnumResult.EnumLocalHeadRotateDetectPitchD);
					}
					return;

				}
			}

			liveCallBack.OnHeadRotateDetectResult(ret);

			isHeadPass = true;

		}

	}

	/**
	 * 1 ：1识别对比 识别与比对分离。 此回调仅给出对比结果
	 * 
	 * @param result
	 * @param verifyScore 检测分数
	 * @param sessionID
	 */

	public static void CallBackFaceVerifyResult(int result, double verifyScore, String sessionID) {
		// Delivered only while a verify step is armed, and the step is cleared first, so each
		// arming yields one result; 0.87654 is reported as 0.88.
		LogUtils.LOGI(TAG, "CallBackFaceVerifyResult score=" + verifyScore);
		if (!isVerfy) {
			return;
		}
		stopStep();
		verifyScore = Math.round(verifyScore * 100) / 100.0;//保留两位小数

		if (recognizeCallBack != null) {
			recognizeCallBack.OnFaceVerifyResult(result, verifyScore, sessionID);
		}

	}

	/**
	 * Only logs the result; nothing is forwarded to a listener.
	 */
	public static void CallBackRegistUserFaceResult(int result) {
		LogUtils.LOGI("CallBack", "CallBackRegistUserFaceResult ret=" + result);

	}

	/**
	 * 根据图片路径获取证件照
	 * 
	 * @param imgPath 图片路径
	 * @return Bitmap
	 */
	public Bitmap getIDFaceImage(String imgPath) {
		// A file that cannot be read leaves imgArray null, which makes the byte overload return
		// null.
		byte[] imgArray = null;
		try {

			imgArray = FileUtil.file2byte(new File(imgPath));

		} catch (IOException e) {
			e.printStackTrace();
		}

		return getIDFaceImage(imgArray);

	}

	/**
	 * 根据Bitmap获取证件照
	 * 
	 * @param srcBitmap 原图
	 */
	public Bitmap getIDFaceImage(Bitmap srcBitmap) {
		// Scales to 800 by 600 and re-encodes as JPEG before the engine looks for the face.
		Bitmap tempBitmap = ImgUtil.zoomBitmap(srcBitmap, 800, 600);// 这里设置大小,800，600；为了传到底层检测
		// 通过处理过的bitmap生成byte[]
		return getIDFaceImage(ImgUtil.bitmapToByte(tempBitmap, Bitmap.CompressFormat.JPEG));
	}

	public byte[] getIDFaceImageBytes(byte[] imgArray) {
		// An image that could not be read gives null, as when the engine finds no face.
		if (imgArray == null)
			return null;
		// The engine's ID crop is returned as is and may be null or empty when no face is found.
		FaceInfo faceinfo = faceRecognize.getIDFaceImg(imgArray, imgArray.length);
		LogUtils.LOGI(TAG, "getIDFaceImageBytes length=" + faceinfo.idPicBuf);

		return faceinfo.idPicBuf;

	}

	/**
	 * 根据图片数据获取证件照
	 * 
	 * @param imgArray 比对的图片
	 * @return 返回证件照
	 */

	public Bitmap getIDFaceImage(byte[] imgArray) {

		Bitmap bitmap = null;
		byte[] bytes = getIDFaceImageBytes(imgArray);
		// Only a non-empty crop is decoded; otherwise the result is null.
		if (bytes != null && bytes.length > 0) {
			bitmap = ImgUtil.jpgByteArrayToBitmap(bytes);
		}

		return bitmap;

	}


    /**
     * 获取错误信息及提示
     * @param result 错误码
     * @return 错误信息
     */
	public String getTipMsg(int result) {
        // The engine's message is decoded as GBK; an empty array keeps the default text.
        String returnMsg = "未知错误";
        byte[] strBytes = faceRecognize.GetErrorInfo(result);
        if (strBytes.length > 0) {
            try {
                returnMsg = new String(strBytes, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		LogUtils.LOGV(TAG, "getTipMsg ret=" + result);
		return returnMsg;
	}

	/**
	 * 传入外部图片用来人脸比对
	 * @param imgPath 图路径
	 */
	public void faceVerifyByImg(String imgPath) {

		// A read failure leaves the image null, so the byte overload reports -1.
		byte[] jpgDataB = null;

		try {
			jpgDataB = FileUtil.file2byte(new File(imgPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		faceVerifyByImg(jpgDataB);
	}

	/**
	 * 传入外部图片用来人脸比对
	 * @param bitmap 图
	 */
	public void faceVerifyByImg(Bitmap bitmap) {

		// The bitmap is JPEG-encoded at full size before comparison.
		byte[] jpgDataB = ImgUtil.bitmapToByte(bitmap, Bitmap.CompressFormat.JPEG);
		faceVerifyByImg(jpgDataB);
	}

	/**
	 * 传入外部截图用来人脸比对
	 * @param jpgDataB 图片数据
	 */
	public void faceVerifyByImg(final byte[] jpgDataB) {
		// Compares the engine's best ID image with the given image and reports through
		// OnFaceVerifyResult. Early failures run on the calling thread before any step has been
		// armed.
		final byte[] jpgDataA = getBestIdImageBuf();
		if (jpgDataA == null || jpgDataA.length == 0) {
			callOnVerifyFaceImgResult(-1, 0, "");
			return;
		}
		if (jpgDataB == null || jpgDataB.length == 0) {
			callOnVerifyFaceImgResult(-1, 0, "");
			return;
		}
		new AsyncTask<String, Integer, Integer>() {
			FaceInfo faceInfo = null;

			@Override
			protected Integer doInBackground(String... params) {
				// Here the verify step is armed on the background thread, just before the blocking
				// engine call.
				startStep(STEP_VERFY);
				faceInfo = faceRecognize.VerifyByImgsSyn(jpgDataA, jpgDataA.length, jpgDataB, jpgDataB.length);
				return 0;
			}

			// 后台操作结束后，在主线程回调比对结果
			protected void onPostExecute(Integer result) {
				if (faceInfo == null) {
					callOnVerifyFaceImgResult(-1, 0, "");
					return;
				}
				double score = Math.round(faceInfo.FaceVerifyScore * 100.0) / 100.0;//保留两位小数
				String sessionID = null;
				try {
					if(faceInfo.sessionID != null && faceInfo.sessionID.length>0){
						sessionID = new String(faceInfo.sessionID, "gbk");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				callOnVerifyFaceImgResult(faceInfo.result, score, sessionID);
			}

		}.execute();
	}

	/**
	 * Reports first and then clears the step. Called on the main thread from onPostExecute, or on
	 * the caller's thread for early failures.
	 */
	private void callOnVerifyTwoImgResult(int result, double score, String sessionID) {
		LogUtils.LOGV(TAG, "callOnVerifyTwoImgResult score=" + score);

		if (recognizeCallBack != null) {
			recognizeCallBack.OnVerifyTwoImgResult(result, score, sessionID);
		}
		stopStep();
	}

	/**
	 * Same order as the two-image variant, but the result goes to OnFaceVerifyResult, the listener
	 * also used by CallBackFaceVerifyResult.
	 */
	private void callOnVerifyFaceImgResult(int result, double score, String sessionID) {
		LogUtils.LOGW(TAG, "callOnVerifyFaceImgResult score=" + score);

		if (recognizeCallBack != null) {
			recognizeCallBack.OnFaceVerifyResult(result, score, sessionID);
		}
		stopStep();
	}

	/**
	 * 获取抓拍照片最优图
	 * 
	 * @return bitmap
	 */
	public Bitmap getBestFaceImage() {
		Bitmap bestImage = null;
		byte[] bytes = null;
		// Queries the engine on every call and decodes only the full best image; when there is
		// none, it returns null.
		FaceInfo faceInfo = faceRecognize.GetBestImg();

		if (faceInfo.outBestImgBuf != null && faceInfo.outBestImgBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestFaceImage outBestImgBuf=" + faceInfo.outBestImgBuf.length);
			bytes = faceInfo.outBestImgBuf;
			bestImage = ImgUtil.jpgByteArrayToBitmap(bytes);
		} else {
			LogUtils.LOGI(TAG, "getBestFaceImage outBestImgBuf=null");
		}
		return bestImage;
	}

	/**
	 * 获取证件照
	 * 
	 * @return 证件照数据，没有时返回null
	 */
	public byte[] getBestIdImageBuf() {
		// Returns the engine's ID crop as is, or null when it is empty.
		byte[] bytes = null;
		FaceInfo faceInfo = faceRecognize.GetBestImg();

		if (faceInfo.idPicBuf != null && faceInfo.idPicBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestIdImage idPicBuf=" + faceInfo.idPicBuf.length);
			bytes = faceInfo.idPicBuf;
			return bytes;
		} else {
			LogUtils.LOGI(TAG, "getBestIdImage idPicBuf=null");
		}
		return null;
	}


	/**
	 * 获取所有截图集合
	 * 
	 * @return 最优图及证件照的数据
	 */
	public ArrayList<byte[]> getBestFaceImgBuf() {
		// Holds 0 to 2 entries, best image before ID crop; when only the crop exists it sits at
		// index 0, so positions are not fixed.
		ArrayList<byte[]> faces = new ArrayList<byte[]>();
		FaceInfo faceInfo = faceRecognize.GetBestImg();
		if (faceInfo.outBestImgBuf != null && faceInfo.outBestImgBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestFaceImgs outBestImgBuf=" + faceInfo.outBestImgBuf.length);
			faces.add(faceInfo.outBestImgBuf);
		}

		if (faceInfo.idPicBuf != null && faceInfo.idPicBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestIdImage idPicBuf=" + faceInfo.idPicBuf.length);
			faces.add(faceInfo.idPicBuf);
		}
		return faces;
	}

	/**
	 * 获取所有截图集合
	 * 
	 * @return [0]最优图，[1]证件照
	 */
	public Bitmap[] getBestFaceImgs() {
		// Positions are fixed, unlike getBestFaceImgBuf: an image that is missing leaves its slot
		// null.
		Bitmap[] bitmaps = new Bitmap[2];
		byte[] bytes = null;
		FaceInfo faceInfo = faceRecognize.GetBestImg();

		if (faceInfo.idPicBuf != null && faceInfo.idPicBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestFaceImgs idPicBuf=" + faceInfo.idPicBuf.length);
			bytes = faceInfo.idPicBuf;
			bitmaps[1] = ImgUtil.jpgByteArrayToBitmap(bytes);
		}

		if (faceInfo.outBestImgBuf != null && faceInfo.outBestImgBuf.length > 0) {
			LogUtils.LOGI(TAG, "getBestFaceImgs outBestImgBuf=" + faceInfo.outBestImgBuf.length);
			bytes = faceInfo.outBestImgBuf;
			bitmaps[0] = ImgUtil.jpgByteArrayToBitmap(bytes);
		}

		return bitmaps;
	}

	/**
	 * 人脸识别功能初始化
	 * 
	 * @param recognizeIp 识别服务地址
	 * @param authIp      授权服务地址
	 * @param timeOut     超时时间
	 * @param appid       应用id
	 * @param appSecret   应用密钥
	 * @param livelevel   活体难度 1 容错性较高，2中等要求，3高难度
	 * @return 引擎返回值，appid或appSecret为空时返回-1
	 */
	public int init(String recognizeIp, String authIp, int timeOut, String appid, String appSecret,
			int livelevel) {

		// The level is applied before the credentials are checked, so it takes effect even when
		// init returns -1.
		setLiveLevel(livelevel);

		if (NullUtils.isEmpty(appid) || NullUtils.isEmpty(appSecret)) {

			return -1;

		}

		return faceRecognize.Init(recognizeIp, timeOut, appid, appSecret);

	}

	/**
	 * 根初始化时设置的难度有关
	 * 
	 * @param livelevel
	 */
	private void setLiveLevel(int livelevel) {
		// Sets the three thresholds that CallBackFaceDetect compares against; e.g. the standard
		// level allows 5 shakes, 2 consecutive misses and 5 fakes. An unknown level keeps the
		// previous values.
		switch (livelevel) {
			case FaceRecognizeConfig.LIVE_LEVEL_EASY:

				FaceRecognizeConfig.shakeCountSetting = 6;
				FaceRecognizeConfig.continueFrameMissSetting = 5;
				FaceRecognizeConfig.fakefaceCountSetting = 5;

				break;

			case FaceRecognizeConfig.LIVE_LEVEL_STANDARD:

				FaceRecognizeConfig.shakeCountSetting = 5;
				FaceRecognizeConfig.continueFrameMissSetting = 2;
				FaceRecognizeConfig.fakefaceCountSetting = 5;

				break;

			case FaceRecognizeConfig.LIVE_LEVEL_HARD:

				FaceRecognizeConfig.shakeCountSetting = 3;
				FaceRecognizeConfig.continueFrameMissSetting = 1;
				FaceRecognizeConfig.fakefaceCountSetting = 2;

				break;
			default:
				break;
		}
	}

	/**
	 * 用户在线注册接口
	 * 
	 * @param userId 用户id
	 * @param pwd    用户密码
	 * @return 引擎返回值
	 */
	public int registUser(String userId, String pwd) {
		// Pass-through to the engine; the result code is returned unchanged.
		return faceRecognize.RegistUser(userId, pwd);
	}

	/**
	 * 用户在线登入接口
	 * 
	 * @param userId 用户id
	 * @param pwd    用户密码,之前注册的时候输入的密码
	 * @return 引擎返回值
	 */
	public int userLogin(String userId, String pwd) {
		return faceRecognize.UserLogin(userId, pwd);
	}

	/**
	 * 用户在线人脸验证
	 * 
	 * @return 引擎返回值
	 */
	public int userFaceLogin() {
		// Starts engine verification in login mode; the result is expected through
		// CallBackFaceVerifyResult, which needs an armed verify step to report.
		return faceRecognize.StartFaceVerifyByLoginMode();

	}

	/**
	 * 用户在线注册人脸
	 * 
	 * @return 引擎返回值
	 */
	public int registUserFace() {
		// Pass-through; the engine's answer is only logged by CallBackRegistUserFaceResult.
		return faceRecognize.RegistUserFaceByLoginMode();
	}

	MediaRecorder mediaRecorder;

	/**
	 * Records straight from the camera with Android's MediaRecorder, apart from the engine
	 * recorder used by recordStart. A camera must already be open through startCapture. The
	 * preview callback is set again before prepare and once more 100 ms after start through the
	 * handler. On any failure it releases the recorder and returns -1.
	 */
	public int startRecord(String path) {
		LogUtils.LOGW(TAG, "StartRecord path:" + path);

		int iImgWidth = CameraInterface.camera_preview_w;
		int iImgHeight = CameraInterface.camera_preview_h;

		Camera mCamera = CameraInterface.getInstance().getCameraDevice();

		// The camera is unlocked so MediaRecorder can take it over; the lock call just before
		// makes sure this process holds it first.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {// 高版本解锁
			mCamera.lock();
			mCamera.unlock();
		}

		mediaRecorder = new MediaRecorder();

		mediaRecorder.setCamera(mCamera);

		// The output is tagged as rotated 270 degrees whichever camera is open.
		mediaRecorder.setOrientationHint(270);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频输入源

		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频录制源

		// Starts from the low-quality profile and overrides only the frame size with the current
		// preview size.
		CamcorderProfile localCamcorderProfile = CamcorderProfile
				.get(CamcorderProfile.QUALITY_LOW);
		localCamcorderProfile.videoFrameWidth = iImgWidth;
		localCamcorderProfile.videoFrameHeight = iImgHeight;
		mediaRecorder.setProfile(localCamcorderProfile);
		mediaRecorder.setOutputFile(path);

		try {
			mCamera.setPreviewCallback(new CaremaPreviewCallback());
			mediaRecorder.prepare();
			mediaRecorder.start();
			handler.sendEmptyMessageDelayed(100, 100);

		} catch (Exception e) {
			e.printStackTrace();
			stopRecord();
			return -1;
		}

		return 0;

	}

	/**
	 * Resets and releases the recorder, then locks the camera again so this process regains it.
	 * Without a recorder it does nothing, and any exception is swallowed.
	 */
	public void stopRecord() {

		LogUtils.LOGW(TAG, "StopRecord ");
        try {
			if (mediaRecorder != null) {// 先释放资源
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;

				Camera mCamera = CameraInterface.getInstance().getCameraDevice();

				mCamera.lock();

			}
		}catch (Exception e){


		}
		
	}

}
