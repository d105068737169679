/*
 * Shows the outcome of a face detection or verification step as a dialog-styled screen and plays a
 * matching voice prompt, chosen by an int type read from the launching Intent. onCreate sets the
 * title and message texts for that type and wires both buttons to finish with result code 31 or
 * 32. It then builds the SoundPool, picks a loaded sound ID from poolMap by type, and plays it.
 * The chosen ID is kept in currentStreamID, which the delayed Handler retry and onStop both reuse.
 */
package cn.lansatec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lansatec.R;
import cn.lansatec.util.NullUtils;

import java.util.HashMap;
import java.util.Map;

public class FaceRecognizeResultActivity extends Activity{

	/**
	 * Result types the caller puts under FACEDECT_RESULT_TYPE; each one selects the texts, buttons
	 * and sound set up in onCreate.
	 */
	public static final int FACEDECT_FAIL = 1;
	public static final int FACEDECTFAIL_TIMEOUT = 3;
	public static final int FACEDEC_OK = 4;
	public static final int FACE_VERFY_OK = 5;
	public static final int FACE_VERFY_FAIL = 6;
	public static final int NET_FAIL = 7;
	public static final int FACEDECTFAIL_NOFACE = 8;
	public static final int FACEDECTFAIL_MISSFACE = 9001;
	public static final int FACEDECTFAIL_SHAKE = 9002;
	public static final int FACEDECTFAIL_FACKFACE = 9003;
	/**
	 * Intent extra keys: the int type, and an optional message that replaces the text and
	 * suppresses the sound.
	 */
	public static final String FACEDECT_RESULT_TYPE = "facedect_result_type";
	public static final String FACEDECT_RESULT_MSG = "facedect_result_msg";
	public static final int FACEDECTFAIL_APPID = 9;
	Button face_result_cancel, face_result_ok;
	TextView face_result_des, face_result_tv;
	int type;
	SoundPool sndPool;
	/**
	 * Holds the sound ID returned by SoundPool.load for the chosen prompt, not a value returned by
	 * play; it stays 0 when no branch matches the type.
	 */
	int currentStreamID;
	private Map<String, Integer> poolMap;// 音频存放集合
	
	/**
	 * Retries playback once, 1000 ms after onCreate, when the first play returned 0; the result of
	 * this retry is not checked.
	 */
	Handler mHandler = new Handler() {  
		public void handleMessage(Message msg) {  
			
			sndPool.play(currentStreamID, 1, 1, 0, 0, 1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facedect_dialog);
		// A missing extra falls back to FACEDECT_FAIL. The type checks below are separate ifs on
		// one value, so at most one text block runs. FACEDECTFAIL_FACKFACE has no text block and
		// keeps the layout's texts.
		type = getIntent().getIntExtra(FACEDECT_RESULT_TYPE, FACEDECT_FAIL);
		face_result_cancel = findViewById(R.id.face_result_cancel);
		face_result_ok = findViewById(R.id.face_result_ok);
		face_result_des = findViewById(R.id.face_result_des);
		face_result_tv = findViewById(R.id.face_result_tv);

		if (type == FACEDECT_FAIL) {
			face_result_des.setText("检测失败");
			face_result_tv.setText("抱歉,人脸检测失败");
		}
		if (type == FACEDECTFAIL_MISSFACE) {
			face_result_des.setText("检测失败");
			face_result_tv.setText("请保持人脸在取景框中!");
		}
		if (type == FACEDECTFAIL_SHAKE) {
			face_result_des.setText("检测失败");
			face_result_tv.setText("请不要晃动!");
		}
		if (type == FACEDECTFAIL_TIMEOUT) {
			face_result_des.setText("检测失败");
			face_result_tv.setText("检测超时");
		}
		if (type == FACEDECTFAIL_NOFACE) {
			face_result_des.setText("检测失败");
			face_result_tv.setText("抱歉,您未按图示将人脸放入取景框中!");
		}

		// Success hides the cancel button, leaving one confirm button, and shows an icon above the
		// message.
		if (type == FACEDEC_OK) {
			face_result_des.setText("检测成功");
			face_result_tv.setText("检测成功,感谢您的配合!");
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_regist_success);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			face_result_tv.setCompoundDrawables(null, drawable, null, null);
			face_result_cancel.setVisibility(View.INVISIBLE);
			face_result_ok.setText("确定");
		}
		if (type == NET_FAIL) {
			face_result_des.setText("验证失败");
			face_result_tv.setText("网络连接失败,请检查网络后再试!");
		}
		// Among the failure types, only this one uses the single-button layout, and its confirm
		// click returns 31 like the success types.
		if (type == FACEDECTFAIL_APPID) {
			face_result_tv.setText("appid/appSecret认证不成功");
			face_result_des.setText("检测失败");
			face_result_cancel.setVisibility(View.INVISIBLE);
			face_result_ok.setText("确定");
		}
		if (type == FACE_VERFY_OK) {
			face_result_tv.setText("验证成功,感谢您的配合!");
			face_result_des.setText("验证成功");
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_regist_success);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			face_result_tv.setCompoundDrawables(null, drawable, null, null);
			face_result_cancel.setVisibility(View.INVISIBLE);

			face_result_ok.setText("确定");
		}
		if (type == FACE_VERFY_FAIL) {
			face_result_des.setText("验证失败");
			face_result_tv.setText("抱歉,人脸验证失败!");
		}

		// Cancel always finishes with result code 31 through the no-argument setResult below.
		face_result_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
			}
		});
		face_result_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm returns 31 for the two success types and the credential failure; every
				// other type returns 32, so the caller sees a distinct code for them.
				if (type == FACE_VERFY_OK || type == FACEDEC_OK
						|| type == FACEDECTFAIL_APPID) {
					setResult();
				} else {
					Intent mIntent = new Intent();
					setResult(32, mIntent);
					finish();
				}
			}
		});

		// The pool must exist before the lookups below; it is built even when a custom message
		// makes onCreate return without playing.
		initSoundPool();
		
		String msg = getIntent().getStringExtra(FACEDECT_RESULT_MSG);
		// A non-empty custom message overrides the type's text and ends onCreate here, so no
		// prompt is played and currentStreamID stays 0.
		if(NullUtils.isNotEmpty(msg)){
			face_result_tv.setText(msg);
			return;
		}else if (type == FACEDECT_FAIL && sndPool!=null) {
			currentStreamID =poolMap.get("failed");
		}
		// These three failure types share one prompt. Each lookup unboxes an Integer from poolMap,
		// and every key used here is put by initSoundPool.
		if ((type == FACEDECTFAIL_MISSFACE||type == FACEDECTFAIL_SHAKE||type == FACEDECTFAIL_FACKFACE) && sndPool!=null) {
			currentStreamID =poolMap.get("failed_actionblend");
		}
		if (type == FACEDECTFAIL_TIMEOUT && sndPool!=null) {
			currentStreamID =poolMap.get("failed_timeout");
		}
		if (type == FACEDECTFAIL_NOFACE && sndPool!=null) {
			currentStreamID =poolMap.get("failed_noface");
		}
		if (type == FACEDEC_OK && sndPool!=null) {
			currentStreamID =poolMap.get("success");
		}

		if (type == NET_FAIL && sndPool!=null) {
			currentStreamID =poolMap.get("net_fail");
		}
		if (type == FACE_VERFY_OK && sndPool!=null) {
			currentStreamID =poolMap.get("verfy_suc");
		}
		if (type == FACE_VERFY_FAIL && sndPool!=null) {
			currentStreamID =poolMap.get("verfy_fail");
		}

		if (type == FACEDECT_FAIL && sndPool!=null) {
			currentStreamID =poolMap.get("failed");
		}
		
		// play returns 0 when the sample is not ready, which can happen because load decodes
		// asynchronously; the Handler then tries once more after one second.
		int playId = sndPool.play(currentStreamID, 1, 1, 0, 0, 1);
		if(playId==0){
			mHandler.sendEmptyMessageDelayed(0,1000);
		}
	}


	/**
	 * Finishes with result code 31 and an empty Intent.
	 */
	protected void setResult() {
		Intent it = new Intent();
		this.setResult(31, it);
		this.finish();
	}
	
	private void initSoundPool() {
		
		// Each load starts an asynchronous decode and returns the sound ID at once, so map entries
		// exist before the samples are playable. The pool allows one stream at a time on the music
		// stream, so a new play cuts off any prompt still sounding.
		poolMap = new HashMap<String, Integer>();
		// 初始化声音
		sndPool = new SoundPool(1,AudioManager.STREAM_MUSIC, 100);

		poolMap.put("success", sndPool.load(this, R.raw.success, 1));
		poolMap.put("failed", sndPool.load(this, R.raw.failed, 1));
		poolMap.put("failed_actionblend", sndPool.load(this, R.raw.failed_actionblend, 1));
		poolMap.put("failed_timeout", sndPool.load(this, R.raw.failed_timeout, 1));
		poolMap.put("net_fail", sndPool.load(this, R.raw.net_fail, 1));
		poolMap.put("verfy_fail", sndPool.load(this, R.raw.verfy_fail, 1));
		poolMap.put("verfy_suc",  sndPool.load(this, R.raw.verfy_suc, 1));
		poolMap.put("failed_noface",  sndPool.load(this, R.raw.failed_noface, 1));
		
	}

	@Override
	protected void onStop() {
		// Stops and releases the pool on every stop; it is not rebuilt when the screen returns,
		// since only onCreate creates it.
		sndPool.stop(currentStreamID);
		sndPool.release();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
