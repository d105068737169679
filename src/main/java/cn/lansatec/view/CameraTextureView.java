/*
 * Runs the same camera lifecycle on a TextureView. When the SurfaceTexture becomes available, the
 * view opens the front camera (falling back to the back one) once, passes itself to startCapture,
 * starts the preview with the rotation read at construction and resets CameraInterface.fixH. On
 * destruction it stops recording and, if a capture is open, stops the preview and capture before
 * clearing bCapturing.
 */
package cn.lansatec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.TextureView;

import cn.lansatec.LansatecFaceSDK;
import cn.lansatec.camera.CameraInterface;
import cn.lansatec.util.CameraUtil;
import cn.lansatec.util.LogUtils;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener{

    private static final String TAG = LogUtils.makeLogTag("CameraTextureView");
    SurfaceTexture mSurface;

    LansatecFaceSDK lansatecFaceSDK;
    private boolean bCapturing = false;
    Activity act;
    int rotation;
    
    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An Activity context is required: the cast throws ClassCastException for any other
        // Context.
        act=(Activity)context; 
        rotation = act.getWindowManager().getDefaultDisplay().getRotation();
        
        setSurfaceTextureListener(this);
        
        lansatecFaceSDK=LansatecFaceSDK.getInstance(act);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                            int height) {
    	LogUtils.LOGV(TAG, "onSurfaceTextureAvailable");
        // Surface 已经创建好,打开摄像机
        mSurface = surface;
        // The camera opens only while bCapturing is false. startPreview below still runs on every
        // availability callback.
        if(!bCapturing){
        	
        	int iCameraID = CameraUtil.getCameraId(CameraInfo.CAMERA_FACING_FRONT);
    		if (iCameraID == -1)
    		{
    			iCameraID = CameraUtil.getCameraId(CameraInfo.CAMERA_FACING_BACK);
    		}
    		// A -2 id throws a RuntimeException out of the listener callback, so the preview is
    		// never started.
    		if(iCameraID==-2){
    			throw new RuntimeException("不支持android2.3以下系统");
    		}else{
    			
    			lansatecFaceSDK.startCapture(iCameraID,this);
    			bCapturing = true;
    		}
        }
        
        lansatecFaceSDK.startPreview(rotation);
        CameraInterface.fixH = 0;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
        // 同一个Surface，图片宽度或者高度发生变化
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.LOGV(TAG, "onSurfaceTextureDestroyed");
        // Recording stops unconditionally; preview and capture are stopped only if this view
        // opened them.
        lansatecFaceSDK.stopRecord();
         if(bCapturing){
        	 lansatecFaceSDK.stopPreview();
             lansatecFaceSDK.stopCapture();
             bCapturing = false;
         }
        // Returning true lets TextureView release the SurfaceTexture, which nothing here keeps
        // using once the camera is released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // TextureView 调用updateTexImage，自身会回调该函数

    }



}
