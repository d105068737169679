/*
 * Java binding for two native face libraries. It is a lazily created singleton whose private
 * constructor loads both libraries and which exposes native entry points for initialisation, user
 * registration and login, mouth, blink, head-rotation and lip checks, image verification, frame
 * pushing and recording. Private static callback methods, which no Java code here calls and which
 * JNI can still reach, forward their arguments unchanged to the matching static method on
 * LansatecFaceSDK.
 */
package org.calvetix.nativeservice;

import android.annotation.SuppressLint;

import cn.lansatec.LansatecFaceSDK;

import java.io.Serializable;

import org.calvetix.model.FaceInfo;

@SuppressLint("NewApi")
public class FaceRecognize implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The single shared instance, null until the first getInstance call.
	 */
	private static FaceRecognize faceRecognize = null;
	
	
	private FaceRecognize() {
		// Every native method is an instance method and the constructor is private. Getting an
		// instance through getInstance therefore always loads both libraries before any native
		// call.
		loadLibrarys();
	}

	private static void loadLibrary(String libName) {
		// System.loadLibrary maps the short name to the platform library file and throws
		// UnsatisfiedLinkError if it cannot be found or linked.
		System.loadLibrary(libName);
	}


	private static void loadLibrarys() {
		// Both libraries are loaded in a fixed order, the C library first.
		loadLibrary("LansaTecFaceSdkForC");
		loadLibrary("LansaTecFaceSdkForNative");
	}

	public static FaceRecognize getInstance() {
		// The first call creates the instance and loads the libraries; later calls return the same
		// object.
		if (faceRecognize == null) {
			faceRecognize = new FaceRecognize();
		}
		return faceRecognize;
	}

	/**
	 * Native results come back as int codes, doubles, byte arrays or FaceInfo objects built by
	 * native code.
	 */
	public native int Init(String strSn, int nOption, String strSavePath, String strPrePath);

	public native int Destroy();

	public native int Validate(String strSn, String strData);

	public native int RegistUser(String strUserID, String strSavePath);

	public native int UserLogin(String strUserID, String strInfo);

	public native int StartFaceVerifyByLoginMode();

	public native int RegistUserFaceByLoginMode();

	public native int StartMouthOpenDetect(int nMaxTime);

	public native int StopMouthOpenDetect();

	public native int StartBlinkEyeDetect(int nMaxTime);

	public native int StopBlinkEyeDetect();

	public native int StartHeadRotateDetect(int nMaxTime, double dAngle, int nDirection);

	public native int StopHeadRotateDetect();

	public native FaceInfo StartFaceVerifySyn(String strIP, byte[] cProductID);


	public native int FaceDetect(byte[] cData, int dwDataSize, String picName);
	public native int IdAndFaceVerify(String idCard,byte[] imageData, int dataLength);
	public native int PushFrame(int nFrameCount, byte[] cFrameData, int dwDataLength, int nWidth, int nHeight, int nFormat);

	public native byte[] IMG_Detect(byte[] cData, int dwDataSize);

	public native double VerifyByImgs(byte[] cImg1, int dwImg1Size, byte[] cImg2, int dwImg2Size);

	public native FaceInfo VerifyByImgsSyn(byte[] cImg1, int dwImg1Size, byte[] cImg2, int dwImg2Size);

	public native int RecordStart(String strFullPathName, int nWidth, int nHeight, int nFPS, int nVideoBitRate, int nSampleRate, int nChannelConfig, int nAudioBitRate);

	public native int RecordPushFrame(byte[] cData, int dwDataSize, int nTimeStamp);

	public native int RecordPushPcm(byte[] cData, int dwDataSize, int nTimeStamp);

	public native int RecordStop();

	public native int DetectImage(byte[] cData, int nSrcWidth, int nSrcHeight, int nWriteBitmap, int nUseMouthfeature, int nMaxTime, byte[] cLipSource, int nLipWidth, int nLipHeight);

	public native int StartLipDetect(String lipText);

	public native double StopLipDetect();

	public native FaceInfo getIDFaceImg(byte[] imageData, int dataLength);

	/**
	 * Takes an int code and returns its description as raw bytes, with no charset applied.
	 */
	public native byte[] GetErrorInfo(int nErrorCode);

	public native FaceInfo GetBestImg();
	 
	/**
	 * 异步回调人脸检测
	 */
	private static void CallBackFaceDetect(float[] faceInfo) {
		// Being static, each callback needs no instance reference on the native side; this one
		// hands the float array straight to LansatecFaceSDK.
		LansatecFaceSDK.CallBackFaceDetect(faceInfo);
	}

	/**
	 * 异步回调人脸检测状态
	 */
	private static void CallBackFaceDetectStatus(int status) {
		LansatecFaceSDK.CallBackFaceDetectStatus(status);
	}

	/**
	 * 回调嘴巴状态
	 * 
	 * @param mouthStatus
	 */
	private static void CallbackMouthDetectResult(int mouthStatus) {
		LansatecFaceSDK.CallbackMouthDetectResult(mouthStatus);
	}

	/**
	 * 回调眼睛状态
	 * 
	 * @param eyesStatus
	 */
	private static void CallbackEyeDetectResult(int eyesStatus) {
		LansatecFaceSDK.CallbackEyeDetectResult(eyesStatus);
	}


	 /**
	 * 回调头部动作
	 * 
	 * @param rotateState
	 */
	 private static void CallbackHeadRotateDetectResult(int rotateState)
	 {
		 LansatecFaceSDK.CallbackHeadRotateDetectResult(rotateState);
	 }

	/**
	 * 回调比对结果
	 * 
	 * @param iResultFlag
	 * @param dVConfidence
	 * @param sessionid
	 */
	private static void CallBackFaceVerifyResult(int iResultFlag,  double dVConfidence, String sessionid) {
		// The score and session id pass through untouched, and the result flag is not checked
		// here.
		LansatecFaceSDK.CallBackFaceVerifyResult(iResultFlag,dVConfidence,sessionid);
	}
	
	 /**
	 * 回调活体注册照片检测结果
	 * 
	 * @param iResultFlag
	 */
	 private static void CallBackRegistUserFaceResult(int iResultFlag)
	 {
		 // Forwards the registration result flag as is.
		 LansatecFaceSDK.CallBackRegistUserFaceResult(iResultFlag);
	 }
}
