package org.calvetix.model;

/**
 * 返回人脸属性结构体
 */
public class FaceInfo {
	/** 姿态角度 pitch */
	public double facePitch;
	/** 姿态角度 yaw */
	public double faceYaw;
	/** 姿态角度 roll */
	public double faceRoll;
	/** 人脸质量分 */
	public double faceQuality;
	/** 人脸清晰度 */
	public double faceBlueMetric;
	/** 人脸所在图像矩阵的行 */
	public int facePosRow;
	/** 人脸所在图像矩阵的列 */
	public int facePosCol;
	/** 眼睛是否闭合 */
	public double dEyeClosed;
	/** 嘴是否张开 */
	public double dMouthOpened;
	/** 是否带眼镜 */
	public double dWearGlasses;
	/** 人脸亮度 */
	public double faceBrightness;
	/** 人脸宽度框(检测框) */
	public int faceWidth;
	/** 人脸高度框(检测框) */
	public int faceHeight;
	/** 最优背景人脸图像信息 */
	public byte[] outBestImgBuf;
	/** 最优背景人脸图像大小 */
	public int outBestImgBufLen;
	/** 最优人脸图像信息(剪切) */
	public byte[] outBestFaceBuf;
	/** 最优人脸图像大小(剪切) */
	public int outBestFaceBufLen;
	/** 摄像头拍照身份证人脸头像信息（JPG 图像） */
	public byte[] idPicBuf;
	/** 摄像头拍照身份证人脸头像信息大小（JPG 图像） */
	public int idPicLen;
	/** 调用不同接口返回的类型:1-比对 2-活体检测 8-证件照合成 10-证件照加摄像头补光 */
	public int contextType;
	/** 和服务器交互验证人脸(比对)时，服务器生成返回 */
	public byte[] sessionID;
	/** 人脸验证时的相似度 */
	public double FaceVerifyScore;
	/** 活体人脸结果 */
	public int result;
	/** 图像类型：1-WCI_IMG_YUV420_Blance */
	public int imgType;
	/** 背景人脸灰度图长度 */
	public int imgLen;
	/** 背景人脸灰度图宽度 */
	public int imgWidth;
	/** 背景人脸灰度图高度 */
	public int imgHeight;
	/**
	 * This static, mutable path is shared by every FaceInfo. It is not tied to any one result, and
	 * any caller that changes it affects all the others.
	 */
	public static String iDFaceImg = "/storage/emulated/0/LansaTec/IDFaceImg_out.jpg";

}
