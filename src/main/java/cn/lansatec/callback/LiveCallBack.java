package cn.lansatec.callback;

/**
 * The interface Live call back.
 */
public interface LiveCallBack {

    /**
     * On head rotate detect result.
     *
     * @param head the head
     */
    void OnHeadRotateDetectResult(int head);

    /**
     * On mouth detect result.
     *
     * @param mouth the mouth
     */
    void OnMouthDetectResult(int mouth);

    /**
     * On eye detect result.
     *
     * @param eye the eye
     */
    void OnEyeDetectResult(int eye);

}
