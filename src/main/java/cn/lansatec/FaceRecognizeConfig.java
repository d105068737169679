/*
 * Holds the library's run-time settings as mutable static fields that the recognition screen and
 * other library code read: verification mode and timeout, the six liveness-action switches, sound
 * and result-page flags, thresholds, photo paths and server endpoints. As statics they are shared
 * by every caller and keep their values until changed, so they must be set before the screen reads
 * them. The public setLive overload writes the six action flags directly. randomLive first clears
 * all six, then draws up to six action numbers and turns on the flags that match.
 */
package cn.lansatec;

import cn.lansatec.activity.FaceRecognizeActivity;
import cn.lansatec.callback.DefineRecognizeCallBack;
import cn.lansatec.util.RandomUtil;

public class FaceRecognizeConfig {
	/**
	 * 模式(无比对\本地比对\远程比对)
	 *
	 */
	public static int faceVerifyType = FaceRecognizeActivity.FACE_VERIFY_TYPE_NONE;
	/**
	 * 超时时间（单位：秒）
	 */
	public static int faceVerifyTimeout = 20;
	/**
	 * 应用id(远程比对配置专用)
	 */
	public static String appid = "";
	/**
	 * 应用接入密钥(远程比对配置专用)
	 */
	public static String appSecret = "";
	/**
	 * 是否是检测眼睛
	 */
	public static boolean isEyeOpen = false;
	/**
	 * 是否是检测嘴巴
	 */
	public static boolean isMouthOpen = false;
	/**
	 * 是否是检测摇头向左
	 */
	public static boolean isHeadLOpen = false;
	/**
	 * 是否是检测摇头向右
	 */
	public static boolean isHeadROpen = false;
	/**
	 * 是否检测点头向上
	 */
	public static boolean isHeadUOpen = false;

	/**
	 * 是否检测点头向下
	 */
	public static boolean isHeadDOpen = false;

	/** 是否开启提示音 */
	public static boolean isSound = true;

	public static boolean isSound() {
		return isSound;
	}

	public static void setSound(boolean isSound) {
		FaceRecognizeConfig.isSound = isSound;
	}

	/**
	 * When true, FaceRecognizeActivity.setFaceResult(boolean, ...) opens
	 * FaceRecognizeResultActivity. When false, it returns the result Intent straight to the caller
	 * and finishes.
	 */
	public static boolean isResultPage = true;
	/**
	 * 本地自定义比对分数阈值
	 */
	public static double scoreThreshold = 0.7;
	/**
	 * 远程参照照片URL(远程比对专用)
	 */
	public static String remotePhotoURL;
	/**
	 * 本地参照照片路径(远程比对专用)
	 */
	public static String localPhotoPath;
	/** 录制文件保存路径,如果为null库自身处理不保存 */
	public static String recordPath;
	/** Face比对服务 */
	public static String faceServer = "203.0.113.1:7000";
	/** 认证比对服务 */
	public static String authServer = "203.0.113.2:8792";

	public static DefineRecognizeCallBack defineRecognizeCallBack;
	/**
	 * 软件Debug模式中提取导出图片路径
	 */
	public static String publicFilePath;

	/**
	 * 远程活体参数设计
	 */
	public static final int LIVE_LEVEL_EASY = 1;// 简单
	public static final int LIVE_LEVEL_STANDARD = 2;// 中
	public static final int LIVE_LEVEL_HARD = 3;// 难
	/**
	 * Starts at the middle level, 2. The three LIVE_LEVEL constants are the intended values.
	 */
	public static int livingLevel = LIVE_LEVEL_STANDARD;

	/**
	 * 头部快速连续动作种类
	 */
	public static final int HEAD_LIVE_LEVEL1 = 1;// 1种
	public static final int HEAD_LIVE_LEVEL2 = 2;// 2种
	public static final int HEAD_LIVE_LEVEL3 = 3;// 3种
	/**
	 * 抖动阈值
	 */
	public static int shakeCountSetting = 5;

	/**
	 * 不连续阈值
	 */
	public static int continueFrameMissSetting = 2;

	/**
	 * Computed once, when the class is initialized, from the starting continueFrameMissSetting: 2
	 * + 2 = 4. Later changes to continueFrameMissSetting do not update it.
	 */
	public static int headContinueFrameMissSetting = continueFrameMissSetting + 2;

	public static int fakefaceCountSetting = 5;

	public static boolean isHeadFakeface = false;

	public static int headLiveLevel = HEAD_LIVE_LEVEL2;

	/**
	 * The public setLive puts this back to -1 whenever it is called with values not equal to -1.
	 */
	public static int randomLiveCount = -1;

	/**
	 * 随机开启count种活体动作,最多6种
	 *
	 * @param count 开启的动作数量
	 */
	public static void randomLive(int count) {
		// Caps count at six, the number of action flags. A count of zero or less is passed on to
		// RandomUtil unchanged.
		if (count > 6) count = 6;
		// Clearing all six flags first means only the newly drawn actions end up on, and none
		// carry over from an earlier call.
		isHeadDOpen = false;
		isHeadUOpen = false;
		isHeadROpen = false;
		isHeadLOpen = false;
		isMouthOpen = false;
		isEyeOpen = false;
		// The arguments 1 and 7 bound the draw that the private setLive maps onto flags. For
		// example, a count of 2 that returns {3, 5} turns on isHeadUOpen and isEyeOpen.
		int[] livings = RandomUtil.randomCommon(1, 7, count);//随机数范围1-6(左右晃,嘴巴,眨眼)
		setLive(livings);

	}

	public static void setLive(boolean isEye, boolean isMouth, boolean isHeadL, boolean isHeadR, boolean isHeadU,
			boolean isHeadD) {
		// The six flags below are then overwritten whatever a random draw set earlier.
		if (randomLiveCount != -1) {
			randomLiveCount = -1;
		}
		FaceRecognizeConfig.isEyeOpen = isEye;
		FaceRecognizeConfig.isMouthOpen = isMouth;
		FaceRecognizeConfig.isHeadLOpen = isHeadL;
		FaceRecognizeConfig.isHeadROpen = isHeadR;
		FaceRecognizeConfig.isHeadUOpen = isHeadU;
		FaceRecognizeConfig.isHeadDOpen = isHeadD;
	}

	/**
	 * Maps each number to a flag: 1 left, 2 right, 3 up and 4 down for the head, 5 eye, 6 mouth.
	 * Any other value is ignored and a repeated number sets the same flag again. Flags are only
	 * ever set here, never cleared, so the caller must clear them first, as randomLive does.
	 */
	private static void setLive(int[] livings) {
		int len = livings.length;
		for (int i = 0; i < len; i++) {
			switch (livings[i]) {
			case 1:
				isHeadLOpen = true;
				break;
			case 2:
				isHeadROpen = true;
				break;
			case 3:
				isHeadUOpen = true;
				break;
			case 4:
				isHeadDOpen = true;
				break;
			case 5:
				isEyeOpen = true;
				break;
			case 6:
				isMouthOpen = true;
				break;
			default:
				break;
			}
		}
	}

}
