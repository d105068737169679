/*
 * Shows the camera preview on a SurfaceView and drives the shared LansatecFaceSDK instance from
 * the surface lifecycle. surfaceCreated opens a camera, surfaceChanged starts the preview with the
 * rotation captured at construction, and surfaceDestroyed stops recording, then the preview and
 * the capture. The bCapturing flag guards both start and stop, so repeated callbacks do not open
 * or release the camera twice.
 */
package cn.lansatec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.lansatec.LansatecFaceSDK;
import cn.lansatec.camera.CameraInterface;
import cn.lansatec.util.CameraUtil;
import cn.lansatec.util.LogUtils;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = LogUtils.makeLogTag("CameraSurfaceView");
    SurfaceHolder mSurfaceHolder;
    CameraInterface mCameraInterface;
    private boolean bCapturing = false;
    Activity act;
    LansatecFaceSDK lansatecFaceSDK;
    int rotation;

    private 
    void startCapture(){
        LogUtils.LOGI(TAG,"startCapture()::bCapturing = " + bCapturing);
        // Capture starts at most once, and only while the holder's surface is valid. Otherwise
        // nothing happens and bCapturing stays false.
        if(!bCapturing&&mSurfaceHolder.getSurface().isValid()){
        	int iCameraID = CameraUtil.getCameraId(CameraInfo.CAMERA_FACING_FRONT);
    		// The front camera is preferred, and a -1 from its lookup makes the code try the back
    		// camera. A -2 from either lookup aborts with a RuntimeException.
    		if (iCameraID == -1)
    		{
    			iCameraID = CameraUtil.getCameraId(CameraInfo.CAMERA_FACING_BACK);
    		}
    		if(iCameraID==-2){
    			throw new RuntimeException("不支持android2.3以下系统");
    		}else{
    			lansatecFaceSDK.startCapture(iCameraID,this);
    			bCapturing = true;
    		}
        }
    }

    private 
    void stopCapture(){
        LogUtils.LOGI(TAG,"stopCapture()::bCapturing = " + bCapturing);
        if(bCapturing){
            // The preview is stopped before the capture is released, and only when a capture was
            // started.
            lansatecFaceSDK.stopPreview();
            lansatecFaceSDK.stopCapture();
            bCapturing = false;
        }
    }

    private 
    void initPaint(){

    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other Context throws ClassCastException here.
        act=(Activity)context; 
        // Rotation is read only once, here, so later display rotation never reaches startPreview.
        rotation = act.getWindowManager().getDefaultDisplay().getRotation();
        
        mSurfaceHolder=getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        bCapturing = false;
        
        lansatecFaceSDK=LansatecFaceSDK.getInstance(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	LogUtils.LOGI(TAG, "surfaceCreated");
    	startCapture();
        setWillNotDraw(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    	LogUtils.LOGI(TAG, "surfaceChanged");
    	
    	lansatecFaceSDK.startPreview(rotation);
    
        // The shared static CameraInterface.fixH is reset to 0 on every surface change.
        CameraInterface.fixH = 0;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// Recording is stopped on every destroy, even when bCapturing is false.
    	lansatecFaceSDK.stopRecord();
    	LogUtils.LOGI(TAG, "surfaceDestroyed");
        stopCapture();
    }

    public SurfaceHolder getSurfaceHolder(){
    	
    	return mSurfaceHolder;
    }


}
