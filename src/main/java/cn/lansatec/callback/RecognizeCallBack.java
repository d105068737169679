package cn.lansatec.callback;

/**
 * The interface Recognize call back.
 */
public interface RecognizeCallBack {

    /**
     * On face verify result.
     *
     * @param flag    the flag
     * @param result  the result
     * @param message the message
     */
    void OnFaceVerifyResult(int flag, double result, String message);

    /**
     * On verify two img result.
     *
     * @param flag    the flag
     * @param score   the score
     * @param message the message
     */
    void OnVerifyTwoImgResult(int flag, double score, String message);

}
