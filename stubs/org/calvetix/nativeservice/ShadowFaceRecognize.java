/*
 * STAND-IN for the native face engine (libLansaTecFaceSdkForC / libLansaTecFaceSdkForNative),
 * which can't be had here. A Robolectric shadow of FaceRecognize, registered in
 * robolectric.properties; test and example code only, it never ships in the library.
 * - Init is the licence check against the auth server: it always refuses.
 * - Frames, best images, picture likeness, the recorder, error texts and accounts work from their
 *   inputs (likeness: one minus the mean grey difference of 16 x 16 samples of the two pictures).
 * - The engine's reports (face box, action passed) are not invented: they reach Java only through
 *   FaceRecognize's private static CallBack methods, called as native code would call them.
 * - Native methods not written here (the detection starts and stops, Destroy) answer 0.
 */
package org.calvetix.nativeservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.lansatec.FaceEnumResult;
import cn.lansatec.util.ImageUtil;
import cn.lansatec.util.ImgUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.calvetix.model.FaceInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceRecognize.class)
public class ShadowFaceRecognize {
	private static final int SAMPLES = 16;

	private byte[] frame;
	private int frameWidth;
	private int frameHeight;
	private OutputStream recorder;
	private final Map<String, String> users = new HashMap<String, String>();
	private String loginUser;

	@Implementation
	protected int Init(String strSn, int nOption, String strSavePath, String strPrePath) {
		return FaceEnumResult.EnumWebAccessDenied;
	}

	@Implementation
	protected synchronized int PushFrame(int nFrameCount, byte[] cFrameData, int dwDataLength, int nWidth, int nHeight,
			int nFormat) {
		frame = Arrays.copyOf(cFrameData, dwDataLength);
		frameWidth = nWidth;
		frameHeight = nHeight;
		return FaceEnumResult.EnumOK;
	}

	@Implementation
	protected synchronized FaceInfo GetBestImg() {
		FaceInfo info = new FaceInfo();
		if (frame != null) {
			Bitmap bitmap = ImageUtil.yuv420p2bmp(frame, frameWidth, frameHeight);
			info.outBestImgBuf = ImgUtil.bitmapToByte(bitmap, Bitmap.CompressFormat.JPEG);
			info.outBestImgBufLen = info.outBestImgBuf.length;
			info.idPicBuf = info.outBestImgBuf;
			info.idPicLen = info.idPicBuf.length;
		}
		return info;
	}

	@Implementation
	protected FaceInfo getIDFaceImg(byte[] imageData, int dataLength) {
		FaceInfo info = new FaceInfo();
		info.idPicBuf = Arrays.copyOf(imageData, dataLength);
		info.idPicLen = dataLength;
		return info;
	}

	@Implementation
	protected FaceInfo VerifyByImgsSyn(byte[] cImg1, int dwImg1Size, byte[] cImg2, int dwImg2Size) {
		return compare(cImg1, dwImg1Size, cImg2, dwImg2Size);
	}

	/** strIP is the reference photo's address: a file path, or a URL on this machine. */
	@Implementation
	protected FaceInfo StartFaceVerifySyn(String strIP, byte[] cProductID) {
		byte[] photo;
		try {
			if (strIP.contains("://")) {
				try (InputStream in = new URL(strIP).openStream()) {
					photo = in.readAllBytes();
				}
			} else {
				photo = Files.readAllBytes(Paths.get(strIP));
			}
		} catch (Exception e) {
			FaceInfo info = new FaceInfo();
			info.result = FaceEnumResult.EnumLocalNetErrorConSer;
			return info;
		}
		return compare(cProductID, cProductID.length, photo, photo.length);
	}

	private FaceInfo compare(byte[] a, int aLen, byte[] b, int bLen) {
		FaceInfo info = new FaceInfo();
		Bitmap first = BitmapFactory.decodeByteArray(a, 0, aLen);
		Bitmap second = BitmapFactory.decodeByteArray(b, 0, bLen);
		if (first == null || second == null) {
			info.result = FaceEnumResult.EnumLocalImgDataError;
			return info;
		}
		double diff = 0;
		for (int y = 0; y < SAMPLES; y++) {
			for (int x = 0; x < SAMPLES; x++) {
				diff += Math.abs(grey(first, x, y) - grey(second, x, y));
			}
		}
		info.FaceVerifyScore = 1 - diff / (SAMPLES * SAMPLES * 255);
		info.result = FaceEnumResult.EnumOK;
		info.sessionID = UUID.randomUUID().toString().getBytes(Charset.forName("GBK"));
		return info;
	}

	private static double grey(Bitmap bitmap, int x, int y) {
		int c = bitmap.getPixel(x * bitmap.getWidth() / SAMPLES, y * bitmap.getHeight() / SAMPLES);
		return 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
	}

	@Implementation
	protected synchronized int RecordStart(String strFullPathName, int nWidth, int nHeight, int nFPS, int nVideoBitRate,
			int nSampleRate, int nChannelConfig, int nAudioBitRate) {
		try {
			recorder = new FileOutputStream(strFullPathName);
			return FaceEnumResult.EnumOK;
		} catch (IOException e) {
			return FaceEnumResult.EnumLocalWriteFile;
		}
	}

	@Implementation
	protected synchronized int RecordPushFrame(byte[] cData, int dwDataSize, int nTimeStamp) {
		if (recorder == null) {
			return FaceEnumResult.EnumLocalUnInit;
		}
		try {
			recorder.write(cData, 0, dwDataSize);
			return FaceEnumResult.EnumOK;
		} catch (IOException e) {
			return FaceEnumResult.EnumLocalWriteFile;
		}
	}

	@Implementation
	protected synchronized int RecordStop() {
		if (recorder == null) {
			return FaceEnumResult.EnumLocalUnInit;
		}
		try {
			recorder.close();
			return FaceEnumResult.EnumOK;
		} catch (IOException e) {
			return FaceEnumResult.EnumLocalWriteFile;
		} finally {
			recorder = null;
		}
	}

	/** GBK text naming the code's FaceEnumResult constant; empty for a code it doesn't have. */
	@Implementation
	protected byte[] GetErrorInfo(int nErrorCode) {
		for (Field field : FaceEnumResult.class.getFields()) {
			try {
				if (field.getType() == int.class && field.getInt(null) == nErrorCode) {
					return ("错误码" + nErrorCode + ": " + field.getName()).getBytes(Charset.forName("GBK"));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return new byte[0];
	}

	/** Accounts: a sign-in service, kept as an in-memory table. */
	@Implementation
	protected int RegistUser(String strUserID, String strSavePath) {
		if (users.containsKey(strUserID)) {
			return FaceEnumResult.EnumEngineUserAlreadyRegistered;
		}
		users.put(strUserID, strSavePath);
		return FaceEnumResult.EnumOK;
	}

	@Implementation
	protected int UserLogin(String strUserID, String strInfo) {
		if (!users.containsKey(strUserID)) {
			return FaceEnumResult.EnumEngineUserNotExist;
		}
		if (!users.get(strUserID).equals(strInfo)) {
			return FaceEnumResult.EnumWebByDbPwdError;
		}
		loginUser = strUserID;
		return FaceEnumResult.EnumOK;
	}

	@Implementation
	protected int StartFaceVerifyByLoginMode() {
		return loginUser == null ? FaceEnumResult.EnumLocalLoginError : FaceEnumResult.EnumOK;
	}

	@Implementation
	protected int RegistUserFaceByLoginMode() {
		return loginUser == null ? FaceEnumResult.EnumLocalLoginError : FaceEnumResult.EnumOK;
	}
}
