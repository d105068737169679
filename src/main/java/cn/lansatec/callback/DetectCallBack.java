package cn.lansatec.callback;

/**
 * The interface Detect call back.
 */
public interface DetectCallBack {

    /**
     * On detect face info: the face box scaled to the preview view, then the engine's angles and
     * scores. All -1 means no box is shown any more.
     */
    void OnDetectFaceInfo(int x, int y, int face_width, int face_Height, float facePitch, float faceYaw, float faceRoll, float mouthOpened, float eyeClosed, float wearGlasses, float smile, float faceQuality);

    /**
     * On detect face status.
     *
     * @param status the status
     */
    void OnDetectFaceStatus(int status);

    /**
     * On action not standard: 9001 face missed, 9002 shaking, 9003 fake face, or the expected head
     * code at head live level 3.
     *
     * @param code the code
     */
    void OnActionNotStandard(int code);

}
