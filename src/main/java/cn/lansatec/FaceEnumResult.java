/*
 * Defines the integer result codes used across the face-recognition library: 0 for success and -1
 * for failure, then numbered bands that, by the grouping comments, hold local errors (100s),
 * video-frame errors (200s), key-point, registration, detection-message, busy and liveness-action
 * codes (300s to 700s), network errors (800s), engine errors (1000s to 4000s), web service errors
 * (5000s), authentication-server codes (8000s) and action codes (9000s). A caller can tell where a
 * code came from by its band. The class holds only constants and maps no code to a message.
 */
package cn.lansatec;

/**
 * The codes are plain int constants, not an enum, so any int compiles where a code is expected and
 * a switch over them has no completeness check. Every value here is distinct, and a new code must
 * be kept distinct by hand, inside its band.
 */
public class FaceEnumResult {
    /**
     * 接口返回成功
     */
    public static final int EnumOK = 0;
    /**
     * 接口返回失败
     */
    public static final int EnumFail = -1;
    // 本地返回错误值
    /**
     * 错误
     */
    public static final int EnumLocalUndefine = 100;
    /**
     * 用户登录失败
     */
    public static final int EnumLocalLoginError = 101;
    /**
     * faceInfo输入参数不正确
     */
    public static final int EnumLocalfaceInfoError = 102;
    /**
     * 当前帧不是人脸
     */
    public static final int EnumLocalNoFace = 103;
    /**
     * 当前帧检测到多张人脸
     */
    public static final int EnumLocalMultiFace = 104;
    /**
     * 标准图片没有人脸
     */
    public static final int EnumLocalStdImgNoFace = 105;
    /**
     * 标准图片有多张人脸
     */
    public static final int EnumLocalStdImgMultiFace = 106;
    /**
     * 人脸太小（图像质量检测）
     */

    public static final int EnumLocalFaceIsSmall = 107;
    /**
     * 人脸太大（图像质量检测）
     */
    public static final int EnumLocalFaceIsBig = 108;
    /**
     * 图像质量太亮（图像质量检测）
     */
    public static final int EnumLocalIsBright = 109;
    /**
     * 图像质量太暗（图像质量检测）
     */
    public static final int EnumLocalIsDark = 110;
    /**
     * 图像太模糊（图像质量检测）
     */
    public static final int EnumLocalImgIsBlur = 111;
    /**
     * 戴眼镜（图像质量检测）
     */
    public static final int EnumLocalIsWearGlasses = 112;

    /**
     * Several names in the 100 band repeat engine names, for example FaceIsSmall 107 against 1102,
     * IsBright 109 against 1200 and ImgIsPoor 113 against 1300. The numbers differ, so a test
     * against the local value never matches the engine value.
     */
    public static final int EnumLocalImgIsPoor = 113;
    /**
     * 图像数据不正确
     */

    public static final int EnumLocalImgDataError = 114;
    /**
     * 图像太大，不能处理
     */
    public static final int EnumLocalImgIsLarge = 115;
    /**
     * newImg缓冲区太小 不能存缩放之后的照片
     */
    public static final int EnumLocalNewImgBufIsSmall = 116;

    /**
     * From 117 to 130 the local band goes on one by one with no gaps. A new local code fits after
     * 130 and below 200, where the video-frame band starts.
     */
    public static final int EnumLocalNoImg = 117;

    public static final int EnumLocalWriteFile = 118;

    public static final int EnumLocalImgRoi = 119;

    public static final int EnumLocalImgScale = 120;

    public static final int EnumLocalImgConvert = 121;

    public static final int EnumLocalInit = 122;

    public static final int EnumLocalInitDect = 123;

    public static final int EnumLocalInitKey = 124;

    public static final int EnumLocalInitQau = 125;

    public static final int EnumLocalUnInit = 126;

    public static final int EnumLocalHttpInit = 127;

    public static final int EnumLocalHttpUnInit = 128;

    public static final int EnumLocalNoStartA = 129;

    public static final int EnumLocalIdFindError = 130;

    // 视频转帧错误

    /**
     * 没有检测到人脸
     */
    public static final int EnumLocalVideoBufNoFace = 200;
    /**
     * 输入图像数据太大，不能处理
     */
    public static final int EnumLocalVideoImgIsLarge = 201;
    /**
     * 输入图像数据不正确
     */
    public static final int EnumLocalDataError = 202;

    // 标准照提取关键点
    /**
     * 图像数据不正确
     */
    public static final int EnumLocalKeyPoint = 300;
    // 本地注册/验证
    /**
     * 用户ID或密码有错误
     */
    public static final int EnumLocalRegUserIDorPwd = 400;

    //--设置人脸检测信息接口的错误信息
    public static final int EnumLocalMsgFaceIsSmall = 500;
    /**
     * Codes 500 to 503 reuse names from the 100 band, such as FaceIsSmall and WearGlasses, but
     * under their own numbers.
     */
    public static final int EnumLocalMsgFaceStand = 501;
    public static final int EnumLocalMsgSymScore = 502;
    /**
     * The 600 band holds a single value.
     */
    public static final int EnumLocalMsgWearGlasses = 503;

    //算法正忙
    public static final int EnumLocalProcessBusy = 600;
    //检测嘴巴张开
    public static final int EnumLocalDetectMouthOpen = 700;
    //检测嘴巴张开超时错误
    public static final int EnumLocalDetectMouthOpenTimeOut = 701;
    //上摇头
    public static final int EnumLocalHeadRotateDetectPitchU = 702;
    //低头检测
    public static final int EnumLocalHeadRotateDetectPitchD = 703;
    //左摇头
    public static final int EnumLocalHeadRotateDetectYawL = 704;
    //右摇头
    public static final int EnumLocalHeadRotateDetectYawR = 705;
    //左侧头
    public static final int EnumLocalHeadRotateDetectRollL = 706;
    //右侧头
    public static final int EnumLocalHeadRotateDetectRollR = 707;
    //摇头未完成错误
    public static final int EnumLocalHeadRotateDetect = 708;
    //摇头错误超时
    public static final int EnumLocalHeadRotateDetectTimeOut = 709;
    //检测闭眼眨眼
    public static final int EnumLocalDetectBlinkEye = 710;
    //闭眼眨眼超时
    public static final int EnumLocalBlinkEyeDetectTimeOut = 711;

    //抓拍成功
    public static final int EnumLocalSnapshotOk = 712;
    //抓拍超时
    public static final int EnumLocalSnapshotTimeout = 713;
    //OCR识别证件失败
    public static final int EnumLocalOCRFail = 714;

    // 网络连接
    public static final int EnumLocalNetError = 800;

    /**
     * The network band is sparse: only 800, 803, 806, 807, 828 and 890 are defined. A range test
     * such as 800 to 899 catches all six, while a switch must list each one.
     */
    public static final int EnumLocalNetErrorUrl = 803;

    public static final int EnumLocalNetErrorSerAddr = 806;

    public static final int EnumLocalNetErrorConSer = 807;

    /**
     * Code 828 sits well apart from the 800 to 807 group and is still inside the same band.
     */
    public static final int EnumLocalNetErrorTimeOut = 828;

    public static final int EnumLocalNetErrorActData = 890;

    // 以下错误值从引擎中传出
    public static final int EnumEngineUndefine = 1000;
    // 人脸检测
    /**
     * 图像中没有检测到人脸
     */
    public static final int EnumEngineNoFace = 1100;
    /**
     * 检测到多张人脸
     */
    public static final int EnumEngineMultiFace = 1101;
    /**
     * 人脸太小
     */
    public static final int EnumEngineFaceIsSmall = 1102;
    /**
     * 人脸太大
     */
    public static final int EnumEngineFaceIsBig = 1103;
    // 图像质量
    /**
     * 图像质量太亮
     */
    public static final int EnumEngineIsBright = 1200;
    /**
     * 图像质量太暗
     */
    public static final int EnumEngineIsDark = 1201;
    /**
     * 图像太模糊
     */
    public static final int EnumEngineImgIsBlur = 1202;
    /**
     * 戴眼镜
     */
    public static final int EnumEngineIsWearGlasses = 1203;
    // 图像输入错误
    /**
     * 图像质量差
     */
    public static final int EnumEngineImgIsPoor = 1300;
    /**
     * 图像数据不正确
     */
    public static final int EnumEngineImgDataError = 1301;
    /**
     * 图像大小太大
     */
    public static final int EnumEngineImgIsLarge = 1302;
    /**
     * 图像大小太小
     */
    public static final int EnumEngineImgIsSmall = 1303;
    /**
     * 输入的* pbyBuffer中空间太小
     */
    public static final int EnumEngineBufferTooSmall = 1304;
    // 提取关键点
    /**
     * 提取原始特征时失败
     */
    public static final int EnumEngineGetOrigFeatureError = 2000;
    /**
     * 输出的原始特征不正确
     */
    public static final int EnumEngineOrigFeatureSizeError = 2001;
    /**
     * 提取关键点时失败
     */
    public static final int EnumEngineGetKeyPtError = 2002;
    /**
     * 提取PCA特征时失败
     */
    public static final int EnumEngineGetPCAError = 2003;
    /**
     * pcaFeature大小不正确
     */
    public static final int EnumEnginePCAFeatureSizeError = 2004;
    // 识别
    /**
     * 特征提取时出错
     */
    public static final int EnumEngineRecogError = 2005;
    /**
     * 计算相似度时出错
     */
    public static final int EnumEngineSimilarityError = 2006;
    // SDK用户管理
    /**
     * 用户已经注册
     */
    public static final int EnumEngineUserAlreadyRegistered = 2100;
    /**
     * 用户不存在
     */
    public static final int EnumEngineUserNotExist = 2101;
    /**
     * 用户注册时失败
     */
    public static final int EnumEngineUserRegisterError = 2102;
    /**
     * 用户注销时失败
     */
    public static final int EnumEngineUserCancellationError = 2103;
    // 服务器协议
    /**
     * 协议错误
     */
    public static final int EnumEngineProtocolError = 3000;
    /**
     * 协议信息不完整
     */
    public static final int EnumEngineInfoIncomplete = 3001;
    /**
     * 上传图像出错
     */
    public static final int EnumEngineImgUploadError = 3002;
    /**
     * 上传的图像在服务器上不存在
     */
    public static final int EnumEngineImgNotExist = 3003;
    // 通用错误
    /**
     * 操作超时
     */
    public static final int EnumEngineTimeout = 4000;
    /**
     * 引擎未初始化
     */
    public static final int EnumEngineUnInitialized = 4001;
    /**
     * 引擎正忙
     */
    public static final int EnumEngineBusy = 4002;
    /**
     * 输入参数缓冲区太小
     */
    public static final int EnumEngineParamBufferIsSmall = 4003;
    /**
     * 请求URL错误
     */
    public static final int EnumWebQuestPic = 5000;
    /**
     * 拒绝访问
     */
    public static final int EnumWebAccessDenied = 5001;
    /**
     * 数据库出错
     */
    public static final int EnumWebDatabaseError = 5002;
    /**
     * 系统繁忙
     */
    public static final int EnumSystemBusy = 5003;
    /**
     * 算法分析失败
     */
    public static final int EnumAlgorithmFailed = 5004;
    /**
     * grpc连接超时
     */
    public static final int EnumWebGrpcTimeOut = 5005;
    /**
     * 不合法的URL参数
     */
    public static final int EnumWebInvalidURLParameters = 5006;
    /**
     * URL下载失败
     */
    public static final int EnumWebURLDownloadFailed = 5007;
    /**
     * BASE64转码失败
     */
    public static final int EnumWebBase64Error = 5008;

    // 认证服务器
    public static final int EnumWebByDbIdUserd = 8000;

    /**
     * The authentication-server codes run from 8000 to 8004 with no gaps.
     */
    public static final int EnumWebByDbWriteDb = 8001;

    public static final int EnumWebByDbNoIdUserd = 8002;

    public static final int EnumWebByDbPwdError = 8003;

    public static final int EnumWebByDbSessionError = 8004;

    /**
     * This band starts at 9001, and no constant holds 9000.
     */
    public static final int OnActionNotStandardMissFace = 9001;

    public static final int OnActionNotStandardShake = 9002;

    public static final int OnActionNotStandardFackFace = 9003;
}
