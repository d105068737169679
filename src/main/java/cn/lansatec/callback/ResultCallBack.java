package cn.lansatec.callback;

/**
 * The interface Result call back.
 */
public interface ResultCallBack {

    /**
     * The Card compare result.
     *
     * @param cardCompareFlag  the card compare flag
     * @param liveResultFlag   the live result flag
     * @param name             the name
     * @param idcardNumber     the idcard number
     * @param serialNumber     the serial number
     * @param cardCompareScore the card compare score
     * @param liveResultCode   the live result code
     */
    void result(boolean cardCompareFlag, boolean liveResultFlag, String name, String idcardNumber, String serialNumber, double cardCompareScore, int liveResultCode);

}
