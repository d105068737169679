package cn.lansatec.callback;

/**
 * The interface Snap shot call back.
 */
public interface SnapShotCallBack {

    /**
     * On face snapshot result.
     *
     * @param facesnapshot the facesnapshot
     */
    void OnSnapShot(int facesnapshot);

}
