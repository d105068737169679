/*
 * Holds one process-wide android.hardware.Camera behind a lazily created singleton and drives its
 * lifecycle. doOpenCamera opens a device and attaches CaremaPreviewCallback. A doStartPreview
 * variant sets parameters and starts preview on a SurfaceHolder or SurfaceTexture, and
 * doStopPreview then doStopCamera tear it down. The chosen preview size is published through
 * public static fields, with a swapped copy for rotated frames, so other code can read the size of
 * the frames handed to the callback. isPreviewing gates start and stop, so calls are expected in
 * the order open, start, stop preview, release.
 */
package cn.lansatec.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import cn.lansatec.util.CameraUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 这个核心类，是把相机操作都抽像出来的核心类
 */
@SuppressLint("NewApi")
public class CameraInterface {

    private static final String TAG = "CameraInterface";
    private Camera mCamera;
    private Camera.Parameters mParams;
    private boolean isPreviewing = false;
    private static CameraInterface mCameraInterface;
    /**
     * Static, and -1 until the first successful Camera.open.
     */
    public static int mCameraId = -1;
    /**
     * Defaults match the 640x480 target used by getOptimalPreviewSize and are overwritten when a
     * start call picks a size; the afterR pair always holds the same size with width and height
     * swapped.
     */
    public static int camera_preview_w = 640;
    public static int camera_preview_h = 480;
    public static int camera_preview_afterR_w = 480;
    public static int camera_preview_afterR_h = 640;
    public static int fixH = 0;
    public static boolean FACING_FRONT = false;
    public static int draw_delay = 600;
    public static boolean delay_start_camera = true;

    private CameraInterface() {

    }

    public interface CamOpenOverCallback {
        /**
         * The Cam open over.
         */
        void cameraHasOpened();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; with the private
     * constructor, this is the only way to get one.
     */
    static synchronized public CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * Any camera already held is detached and released first, because the device cannot be opened
     * twice. Open errors are only logged, and null is returned then.
     */
    @SuppressLint("NewApi")
    public Camera doOpenCamera(CamOpenOverCallback callback, int camera_id) {
        Log.i(TAG, "Camera open....");
        try {
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            // If open throws, mCamera stays null from the release above and mCameraId keeps its
            // previous value.
            mCamera = Camera.open(camera_id);
            mCameraId = camera_id;
            if (callback != null) {
                // The callback runs before the preview callback is attached, so anything it does
                // to the camera happens with no frame callback in place yet.
                callback.cameraHasOpened();
            }
            if (mCamera != null) {
                mCamera.setPreviewCallback(new CaremaPreviewCallback());
            }
        } catch (Exception e) {
            Log.d("TAG", "Error is " + e.getMessage());
        }
        return mCamera;
    }

    @SuppressLint("NewApi")
    public void doStartPreview(SurfaceHolder holder, int rotation, Boolean mSetPreviewSize, Context mContext) {
        // While previewing, a call only stops the preview and returns, leaving isPreviewing true,
        // so it neither reconfigures nor restarts the camera.
        if (isPreviewing) {
            mCamera.stopPreview();
            return;
        }

        if (mCamera != null) {
            mParams = mCamera.getParameters();

            CameraUtil.setCameraDisplayOrientation(rotation, mCameraId, mCamera);

            // Continuous-picture focus is requested only when the device lists it, because
            // setParameters rejects an unsupported mode.
            List<String> focusModes = mParams.getSupportedFocusModes();
            //设置自动对焦
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (mSetPreviewSize) {
                // A null result, which comes when no landscape size exists, keeps the previous
                // static sizes, and those are then requested as is.
                Camera.Size bestSize = getOptimalPreviewSize(mParams.getSupportedPreviewSizes(), 640, 480);
                if (bestSize != null) {
                    camera_preview_w = bestSize.width;
                    camera_preview_h = bestSize.height;
                    camera_preview_afterR_w = camera_preview_h;
                    camera_preview_afterR_h = camera_preview_w;
                }

                mParams.setPreviewSize(camera_preview_w, camera_preview_h);
            }

            // This runs even when mSetPreviewSize is false, using the current static size. A size
            // the camera does not list for pictures is not set, since setParameters would refuse it.
            if (mParams.getSupportedPictureSizes().contains(mCamera.new Size(camera_preview_w, camera_preview_h))) {
                mParams.setPictureSize(camera_preview_w, camera_preview_h);
            }

            // NV21 is the byte layout CaremaPreviewCallback receives in onPreviewFrame.
            mParams.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(mParams);
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();//启动相机预览
                isPreviewing = true;
                // Starts a single focus pass once preview is running; its result is ignored.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });

            } catch (IOException e) {
                // An IOException from attaching the display leaves isPreviewing false, so a later
                // call can try again.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    public void doStartPreview(SurfaceTexture surface, int rotation, Boolean mSetPreviewSize, Context mContext) {
        // Same flow as the SurfaceHolder variant, but it sets no focus mode, no picture size and
        // no autofocus pass.
        if (isPreviewing) {
            mCamera.stopPreview();
            return;
        }

        if (mCamera != null) {
            mParams = mCamera.getParameters();

            CameraUtil.setCameraDisplayOrientation(rotation, mCameraId, mCamera);

            if (mSetPreviewSize) {
                Camera.Size bestSize = getOptimalPreviewSize(mParams.getSupportedPreviewSizes(), 640, 480);
                if (bestSize != null) {
                    camera_preview_w = bestSize.width;
                    camera_preview_h = bestSize.height;
                    camera_preview_afterR_w = camera_preview_h;
                    camera_preview_afterR_h = camera_preview_w;
                }

                mParams.setPreviewSize(camera_preview_w, camera_preview_h);
            }

            mParams.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(mParams);
            try {
                mCamera.setPreviewTexture(surface);
                mCamera.startPreview();//启动相机预览
                isPreviewing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据原宽和原高，选择一个适配（最接近）的预览尺寸
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Example: for a 640x480 target (307200 pixels), 640x360 is off by 76800 and 800x600 by
        // 172800, so 640x360 sorts first. An empty landscape list makes get(0) throw, which is
        // caught, so null is returned.
        Camera.Size optimalSize = null;
        try {
            //强制使用横屏尺寸
            ArrayList<Camera.Size> temp = new ArrayList<>();
            for (Camera.Size size : sizes) {
                // Portrait and square sizes are skipped, so only sizes wider than they are tall
                // are candidates.
                if (size.width > size.height) {
                    temp.add(size);
                }
            }
            Collections.sort(temp, new PreviewComparator(w, h));
            optimalSize = temp.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optimalSize;
    }

    /**
     * Restarts preview without touching isPreviewing or the preview callback, so frames reach
     * CaremaPreviewCallback only if that callback is still attached.
     */
    public void reconnectCamera() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Releases without stopping preview or clearing isPreviewing; calling doStopPreview first
     * keeps that flag correct for the next start.
     */
    public void doStopCamera() {
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 停止相机预览
     */
    public void doStopPreview() {
        // The frame callback is detached here, and only doOpenCamera attaches it again.
        if (null != mCamera) {
            if (isPreviewing) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                isPreviewing = false;
            }
        }
    }

    /**
     * Reads fresh parameters on each call and caches them in mParams; returns null when no camera
     * is open.
     */
    public Camera.Parameters getCameraParams() {
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            return mParams;
        }
        return null;
    }

    public Camera getCameraDevice() {
        return mCamera;
    }

    public int getCameraId() {

        return mCameraId;
    }


    /**
     * Orders sizes by how far their pixel area is from w*h, closest first. Aspect ratio is not
     * compared, and sizes with equal areas keep their list order because Collections.sort is
     * stable.
     */
    class PreviewComparator implements Comparator<Camera.Size> {
        int w, h;

        public PreviewComparator(int w, int h) {
            this.w = w;
            this.h = h;
        }

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int off1 = Math.abs(lhs.width * lhs.height - w * h);
            int off2 = Math.abs(rhs.width * rhs.height - w * h);
            return off1 - off2;
        }
    }
}
