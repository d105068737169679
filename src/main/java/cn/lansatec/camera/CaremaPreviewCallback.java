/*
 * Hands each camera preview frame to the LansatecFaceSDK singleton through setmFrame, dropping
 * frames while the SDK reports no video thread.
 */
package cn.lansatec.camera;

import android.hardware.Camera;

import cn.lansatec.LansatecFaceSDK;
import cn.lansatec.util.LogUtils;

public class CaremaPreviewCallback implements Camera.PreviewCallback {
	private static final String TAG = LogUtils.makeLogTag("CaremaPreviewCallback");

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		LogUtils.LOGV(TAG, "CaremaPreviewCallback");
		if(LansatecFaceSDK.getInstance(null).getVideoThread() != null){
			LansatecFaceSDK.getInstance(null).setmFrame(data);
		}
	}

}
