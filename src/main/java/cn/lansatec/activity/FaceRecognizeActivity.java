/*
 * Hosts the face-recognition screen. On creation it asks for camera permission and, once
 * permission is granted, puts a FaceRecognizeFragment into the container and passes its own
 * resume, stop and destroy callbacks on to that fragment. The result held in the public fields
 * goes back either through FaceRecognizeResultActivity, started with request code 23, or straight
 * to the caller as an Intent with the RETURN_* keys. When the result page comes back with result
 * code 31, the same extras go to the caller and this activity finishes. A static field exposes the
 * latest instance.
 */
package cn.lansatec.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import cn.lansatec.FaceRecognizeConfig;
import cn.lansatec.R;

@SuppressLint("NewApi")
public class FaceRecognizeActivity extends Activity {
	/** 无验证模式*/
	public static final int FACE_VERIFY_TYPE_NONE = 0;
	/** 本地验证模式*/
	public static final int FACE_VERIFY_TYPE_LOCAL = 1;
	/** 远程验证模式*/
	public static final int FACE_VERIFY_TYPE_REMOTE = 2;
	/** 自定义配置模式*/
	public static final int FACE_VERIFY_TYPE_DEFINE = 3;

	/** 返回值key是否活体*/
	public static final String RETURN_IS_LIVING = "return_is_living";
	/** 返回值key是否人证比对成功*/
	public static final String RETURN_IS_FACE_RECOGNIZE = "return_is_face_recognize";
	/** 返回值key检测反馈消息id*/
	public static final String RETURN_TIP_MSG = "return_tip_msg";
	/** 返回值key比对sessionId*/
	public static final String RETURN_FACE_SESSION_ID = "return_face_session_id";
	/** 返回值key人证比对分数*/
	public static final String RETURN_FACE_SCORE = "return_face_score";
	/** 返回值key最优录制图片*/
	public static final String RETURN_BESTFACE_IMG = "return_best_face";
	/** 返回值key最优照片*/
	public static final String RETURN_BESTIDFACE_IMG = "return_bestidface_img";
	/** 返回值key是否用户取消*/
	public static final String RETURN_IS_USER_CANCEL = "return_is_user_cancel";


	/**
	 * 是否活体
	 */
	public boolean is_living = false;

	/**
	 * 是否人证比对成功
	 */
	public boolean is_face_pass = false;

	/**
	 * 比对sessionId
	 */
	public String face_session_id = "";
	/**
	 * 录制照片
	 */
	public String best_face = null;

	/** 权限校验 */
	public static final int REQUEST_CODE_ASK_CAMERA = 123;
	/**
	 * 最优证件照片
	 */
	public String best_idface = null;

	/**
	 * 人证比对分数
	 */
	public double face_score =0;
	/**
	 * 检测反馈消息id
	 */
	public int resultType;
	/**
	 * 是否已经返回了结果
	 */
	public boolean isSetResult;

	/**
	 * Holds the most recently created instance. onCreate overwrites it and onDestroy clears it
	 * while it is still this instance.
	 */
	static FaceRecognizeActivity faceRecognizeActivity;

	/**
	 * Returns the most recently created instance. It is null before any onCreate and after that
	 * instance is destroyed.
	 */
	public static FaceRecognizeActivity getFaceRecognize() {
		return faceRecognizeActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout containing recognize_container is set before requestCarama, which may add the
		// fragment into it immediately.
		setContentView(R.layout.activity_facereconize);
		requestCarama();
		faceRecognizeActivity =this;
		super.onCreate(savedInstanceState);

	}

	/**
	 * Stays null until permission is granted and showCameraPreview runs, which is why each
	 * lifecycle forward below checks it first.
	 */
	FaceRecognizeFragment faceRecognizeFragment;
	@Override
	protected void onResume() {
		if(faceRecognizeFragment !=null){
			faceRecognizeFragment.onFragmentResume();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if(faceRecognizeFragment !=null){
			faceRecognizeFragment.onFragmentStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(faceRecognizeFragment !=null){
			faceRecognizeFragment.onFragmentDestroy();
		}
		// Clears the static field only if it still points at this instance, so a newer instance
		// already stored by its own onCreate is kept.
		if(faceRecognizeActivity == this){
			faceRecognizeActivity = null;
		}
		super.onDestroy();
	}


	/**
	 * Stores the score, session id and pass flag, and sets resultType to FACE_VERFY_OK or
	 * FACE_VERFY_FAIL. Then, following FaceRecognizeConfig.isResultPage, it either opens the
	 * result page with tipMsg or returns the extras directly. This overload does not check or set
	 * isSetResult, so it acts on every call.
	 */
	public void setFaceResult(boolean result,double faceScore,String faceSessionId,String tipMsg) {
		this.face_score = faceScore;
		this.face_session_id = faceSessionId;
		this.is_face_pass = result;
		// 5: 人证比对通过, 6: 人证比对失败
		if(result){
			resultType = FaceRecognizeResultActivity.FACE_VERFY_OK;
		}else {
			resultType = FaceRecognizeResultActivity.FACE_VERFY_FAIL;
		}
		if(FaceRecognizeConfig.isResultPage){
			Intent mIntent = new Intent(this,FaceRecognizeResultActivity.class);
			mIntent.putExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, resultType);
			mIntent.putExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_MSG, tipMsg);
			startActivityForResult(mIntent, 23);
		}else{
			Intent mIntent = new Intent();
			mIntent.putExtra(RETURN_IS_LIVING, is_living);
			mIntent.putExtra(RETURN_IS_FACE_RECOGNIZE, is_face_pass);
			mIntent.putExtra(RETURN_TIP_MSG, resultType);
			mIntent.putExtra(RETURN_FACE_SESSION_ID, face_session_id);
			mIntent.putExtra(RETURN_FACE_SCORE, face_score);
			// The best-face images go into the Intent only when is_living is true. The path in
			// onActivityResult always includes them.
			if(is_living) {
				mIntent.putExtra(RETURN_BESTFACE_IMG, best_face);
			}
			if(is_living) {
				mIntent.putExtra(RETURN_BESTIDFACE_IMG, best_idface);
			}
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	/**
	 * The isSetResult guard lets only the first call act, and later calls return at once. The
	 * chosen screen depends on isPage, not on the config flag. The result page gets the result
	 * type but no message.
	 */
	void setFaceResult(int result,boolean isPage){
		if(isSetResult)return;
		isSetResult= true;
		resultType = result;
		if(isPage){
			Intent mIntent = new Intent(this,FaceRecognizeResultActivity.class);
			mIntent.putExtra(FaceRecognizeResultActivity.FACEDECT_RESULT_TYPE, result);
			startActivityForResult(mIntent, 23);
		}else{
			Intent mIntent = new Intent();
			mIntent.putExtra(RETURN_IS_LIVING, is_living);
			mIntent.putExtra(RETURN_IS_FACE_RECOGNIZE, is_face_pass);
			mIntent.putExtra(RETURN_TIP_MSG, resultType);
			mIntent.putExtra(RETURN_FACE_SESSION_ID, face_session_id);
			mIntent.putExtra(RETURN_FACE_SCORE, face_score);
			if(is_living) {
				mIntent.putExtra(RETURN_BESTFACE_IMG, best_face);
			}
			if(is_living) {
				mIntent.putExtra(RETURN_BESTIDFACE_IMG, best_idface);
			}
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 31 is handled here. Any other code, including RESULT_OK, leaves this
		// screen open and just reaches super.
		if(resultCode == 31){//取消
			Intent mIntent = new Intent();
			mIntent.putExtra(RETURN_IS_LIVING, is_living);
			mIntent.putExtra(RETURN_IS_FACE_RECOGNIZE, is_face_pass);
			mIntent.putExtra(RETURN_TIP_MSG, resultType);
			mIntent.putExtra(RETURN_FACE_SESSION_ID, face_session_id);
			mIntent.putExtra(RETURN_FACE_SCORE, face_score);
			mIntent.putExtra(RETURN_BESTFACE_IMG, best_face);
			mIntent.putExtra(RETURN_BESTIDFACE_IMG, best_idface);
			// The caller always receives RESULT_OK on this path and must read the extras to learn
			// the outcome.
			setResult(RESULT_OK, mIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void showCameraPreview() {
		// Creates a new fragment on each call and replaces whatever is in recognize_container, so
		// a second call swaps in a fresh fragment.
		faceRecognizeFragment = FaceRecognizeFragment.newInstance();
		getFragmentManager().beginTransaction()
				.replace(R.id.recognize_container,faceRecognizeFragment).commit();
	}

	/** 请先获取相机权限在进行后续操作*/
	public void requestCarama() {
		// 从API23（6.0）开始要动态获取权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 检测是否有相机权限
			int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {// 没有授权，编写申请权限代码
				// The user's answer arrives in onRequestPermissionsResult under
				// REQUEST_CODE_ASK_CAMERA.
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_ASK_CAMERA);
			} else { // 用户已经授予过权限，直接显示预览界面
				showCameraPreview();
			}
		} else {
			// Below API 23, permissions are granted at install time, so the preview opens
			// directly.
			showCameraPreview();
		}
	}

	// 系统询问后返回调用的方法
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_CAMERA:
			// An empty grantResults array, which the platform returns when the request is
			// interrupted, counts as a denial. In that case only a toast is shown and no fragment
			// is created.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户授权
				showCameraPreview();
			} else {
				Toast.makeText(this, R.string.facereconize_toast_carama_permission_deny, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
