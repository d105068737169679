package cn.lansatec.callback;

/**
 * The interface Define recognize call back.
 */
public interface DefineRecognizeCallBack {

    /**
     * On define face verify result.
     *
     * @param flag    the flag
     * @param message the message
     */
    void OnDefineFaceVerifyResult(String flag, String message);

}
