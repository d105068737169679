package cn.lansatec.callback;

import org.json.JSONObject;

/**
 * The interface OCR call back.
 */
public interface OCRCallBack {

    /**
     * On idCard ocr result.
     *
     * @param flag    the flag
     * @param faceimg the faceimg
     */
    void onIDCardOCRResult(int flag, JSONObject faceimg);

}
