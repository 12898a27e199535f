/*
 * Lists server endpoints as string constants, one per remote call, covering accounts and SMS
 * codes, motors and their commands, trips and rankings, tourism content and app versions. Most are
 * paths with no host, so a base address must go in front before a request; three are complete
 * external URLs used as they are. Some paths begin with a slash and some do not, so the joining
 * code must yield one separator either way. With a base ending in /,
 * api/motor/Set_motorCommandAndAnswer joins cleanly, while /api/trip/Get_JsonPage_TripRanking
 * gives a double slash.
 */
package wang.lvbu.mobile.constants;

/**
 * Every member is a public static final String with a literal value, so it is a compile-time
 * constant copied into each class that uses it; callers must be recompiled after a value changes.
 * API_GET_USER_AREA_BY_USERID and API_GET_USERAREA_BY_USERID hold the same path, one with a
 * leading slash and one without.
 */
public class RouteConstant {
    /**
     * 用户登陆
     */
    public static final String API_GET_JSON_USER_LOGIN_USER_STATUS = "api/user/Get_JsonUser_LoginUserStatus";

    /**
     * 验证码注册、更换手机号、找回密码
     */
    public static final String API_SET_SMSSEND_REGISTER_VERIFY = "api/sms/Set_smsSend_registerVerify";
    /**
     * Like the register-verify route under the comment above, these two SMS routes sit under
     * api/sms with no leading slash and differ only in their final segment.
     */
    public static final String API_SET_SMSSEND_FORGET_PWD = "api/sms/Set_smsSend_userForgetPassword";
    public static final String API_SET_SMSSEND_USER_CHANGEPHONE = "api/sms/Set_smsSend_userChangePhone";


    /**
     * 注册
     */
    public static final String API_SET_USERINFO_REGISTER_WITHRESERVE = "api/user/Set_userInfo_register_withReserve";
    /**
     * 忘记密码
     */
    public static final String API_SET_UPDATE_PWD = "api/user/Set_userInfo_update_password_forgetPassword";

    /**
     * 更换手机号
     */
    public static final String API_SET_USERINFO_UPDATE_PHONE = "api/user/Set_userInfo_update_phone";


    /**
     * 我的  注解 （个性签名） 男/女
     */
    public static final String API_SET_USERINFO_UPDATE_SIGNATURE = "api/user/Set_userInfo_update_signature";
    /**
     * Sex update, grouped under the signature comment above; both use the api/user prefix with no
     * leading slash.
     */
    public static final String API_SET_SEX_UPDATE = "api/user/Set_userInfo_update_sex";
    /**
     * 获取 足迹
     */
    public static final String API_GET_USER_TRIP_BY_USERID = "/api/user/Get_JsonUser_UserTrip_byUserId";
    /**
     * 获取 地区区
     */
    public static final String API_GET_USER_AREA_BY_USERID = "/api/user/Get_JsonUser_UserArea_byUserId";

    /**
     * 车辆绑定
     */
    public static final String API_SET_BIND_BY_TRANSFER = "/api/motor/Set_bindByTransfer";

    /**
     * 通过用户ID修改密码
     */
    public static final String API_SET_USERINFO_UPDATE_PASSWORD_BY_USER_ID = "api/user/Set_userInfo_update_password_byUserId";

    /**
     * Nickname update, with no doc comment of its own; it is relative with no leading slash, like
     * the other api/user setters here.
     */
    public static final String API_SET_USERINFO_UPDATE_NICKNAME = "api/user/Set_userInfo_update_nickname";

    /**
     * 检查用户名和密码是否正确
     */
    public static final String API_CHECK_USERINFO_PWD = "api/user/Check_userInfo_password";

    /**
     * 设置车辆名称
     */
    public static final String API_SET_MOTORNAME_UPDATE = "api/motor/Set_motorInfo_motorName_update";

    /**
     * 获取用户id
     */
    public static final String API_GET_USERID_BY_TOKEN = "api/user/Get_userId_byToken";

    /**
     * 获取车辆信息
     */
    public static final String API_GET_MOTORINFO_BY_MOTORID = "api/motor/Get_JsonMotor_MotorInfo20181215_byMotorId";

    /**
     * 获取车辆易变信息
     */
    public static final String API_GET_MOTORINFO2VOLATILE_BY_ID = "api/motor/Get_JsonMotor_MotorInfo2Volatile_byMotorId";

    /**
     * 获取车辆行程
     */
    public static final String API_GET_MOTORTRIP_BY_MOTORID = "api/motor/Get_JsonMotor_MotorTrip_byMotorId";

    /**
     * 更换默认车辆
     */
    public static final String API_SET_DEFAULTMOTOR_UPDATE = "api/motor/Set_MotorDefault_update";



    /**
     * 获取地区词典
     */
    public static final String API_GET_AREADICT_BY_PARENTCODE = "api/system/Get_list_areaDict_selectByParentCode";

    /**
     * 获取物联网用户信息
     */
    public static final String GET_JSONIOT_USERINFO = "iot/Get_JsonIot_UserInfo";
    /**
     * Variant of the route above with a _shanghai suffix; both sit under iot/ rather than api/, so
     * a base address that already ends in api/ cannot serve them.
     */
    public static final String GET_JSONIOT_USERINFO_SHANGHAI = "iot/Get_JsonIot_UserInfo_shanghai";

    /**
     * 获取景点列表 分页 按省/市
     */
    public static final String GET_JSONPAGE_SCENICINFO_BYAREA = "api/tour/Get_JsonPage_ScenicInfo_byArea";
    /**
     * 获取活动列表 分页 按景点
     */
    public static final String GET_JSONPAGE_TOURACTIVITYINFO_BYSCENIC = "api/tour/Get_JsonPage_ActivityInfo_byScenic";
    /**
     * 获取最新App版本
     */
    public static final String API_GET_NEW_APPVERSION = "api/app/Get_JsonApp_AppVersion_New";


    /**
     * Leading-slash form; motor routes in this class use both forms, for example
     * /api/motor/Set_bindByTransfer with a slash and api/motor/Set_motorInfo_motorName_update
     * without one.
     */
    public static final String API_GET_BIKE_INFO = "/api/motor/Get_JsonMotor_BikePhoto_byMotorId";


    /**
     * 获取景点图片列表
     */
    public static final String GET_LIST_JSONTOUR_SCENICPIC_SELECTBYSCENICID = "api/tour/Get_list_JsonTour_ScenicPic_selectByScenicId";
    /**
     * Set route for scenic page views, with no doc comment; it shares the api/tour prefix of the
     * scenic picture route above.
     */
    public static final String SET_SCENICINFO_PAGEVIEW_ADD = "api/tour/Set_scenicInfo_pageView_add";
    /**
     *  分页获取活动参与列表
     */
    public static final String GET_JSONPAGE_ACTIVITYJOIN_BYACTIVITY = "api/tour/Get_JsonPage_ActivityJoin_byActivity";
    /**
     * 获取活动评论列表
     */
    public static final String GET_JSON_PAGE_ACTIVITY_COMMENT_BY_ACTIVITY = "api/tour/Get_JsonPage_ActivityComment_byActivity";
    /**
     * 获取用户是否加入活动
     */
    public static final String GET_ACTIVITY_JOIN_STATUS = "api/tour/Get_ActivityJoin_Status";
    /**
     * 用户加入活动
     */
    public static final String SET_ACTIVITY_JOIN_JOIN = "api/tour/Set_ActivityJoin_Join";
    /**
     * 用户退出活动
     */
    public static final String SET_ACTIVITY_JOIN_QUIT = "api/tour/Set_ActivityJoin_Quit";

    /**
     * Activity comment insert, with no doc comment; a relative api/tour path like the join and
     * quit routes above it.
     */
    public static final String SET_ACTIVITY_COMMENT_INSERT = "api/tour/Set_ActivityComment_insert";


    /**
     *  用户发起活动
     */
    public static final String SET_ACTIVITY_INFO_INSERT = "api/tour/Set_ActivityInfo_insert";
    /**
     * 获取用户行程排名
     */
    public static final String API_GET_TRIPRANKING_BY_USERID = "/api/trip/Get_tripRanking_Ranking_byUserId";

    /**
     * 获取行程排名
     */
    public static final String API_GET_JSONPAGE_TRIPRANKING = "/api/trip/Get_JsonPage_TripRanking";
    /**
     * 获取行程统计
     */
    public static final String API_GET_JSONPAGE_TRIPSTATE = "/api/trip/Get_JsonPage_TripStats_";
    /**
     * 获取行程历史
     */
    public static final String API_GET_JSONPAGE_TRIP_HISTORY = "/api/trip/Get_JsonPage_TripHistroy";

    /**
     * 查询行程信息接口
     */
    public static final String API_TRIP_HISTORY_BY_TRIPID = "/api/trip/Get_JsonTrip_TripHistory_byTripId";


    /**
     * Leading-slash path under /api/motor, with no doc comment; with a base ending in / it needs
     * the same separator handling as the other slash-prefixed routes.
     */
    public static final String API_GET_LONGITUDELATITUDE_BY_ANSWER_CONTENT = "/api/motor/Get_JsonTrip_LongitudeLatitude_byGPSAnswerContent";


    /**
     * 以下是 车辆操作相关
     */
    public static final String API_SET_MOTOR_COMMAND_AND_ANSWER = "api/motor/Set_motorCommandAndAnswer";


    /**
     * Differs from the command route above only by its trailing 2, so the two strings name
     * separate endpoints; both are relative with no leading slash.
     */
    public static final String API_SET_MOTOR_COMMAND_AND_ANSWER2 = "api/motor/Set_motorCommandAndAnswer2";


    /**
     * 获取 用户头像
     */
    public static final String API_GET_USERFACE_BY_USERID = "api/user/Get_JsonUser_UserFace_byUserId";
    /**
     * 获取 用户地区
     */
    public static final String API_GET_USERAREA_BY_USERID = "api/user/Get_JsonUser_UserArea_byUserId";
    /**
     * 更新用户地区
     */
    public static final String API_SET_USERAREA_UPDATE = "api/user/Set_userArea_update";
    /**
     * 获取 用户详情
     */
    public static final String API_GET_USERINFO_BY_USERID = "api/user/Get_JsonUser_UserInfo_byUserId";


    /**
     * 单车工况
     */
    public static final String API_GET_TRIPNOW_BY_MOTORID = "/api/trip/Get_JsonTrip_TripNow_byMotorId";


    /**
     * 基站信息
     */
    public static final String API_GET_TRIP_BASESTATION_BY_TRIPID = "/api/trip/Get_List_JsonTrip_TripBaseStation_byTripId";


    /**
     * 基站统计
     */
    public static final String API_GET_TRIP_BASESTATION_STATS = "/api/trip/Get_TripBaseStationUser_stats";

    /**
     * 物联网检测终端
     */
    public static final String API_EXT_OPEN_HELP_CHECK_TERMINAL = "https://api-ext.m-m10086.com/open/Help/CheckTerminal";
    /**
     * 流量套餐
     */
    public static final String API_EXT_OPEN_CMCC_PACKAGE_QRCODE = "https://api-ext.m-m10086.com/open/cmcc/PackageQrcode";
    /**
     * 获取车辆物联网套餐信息
     */
    public static final String API_EXT_OPEN_CMCC_TERMINAL_DETAIL = "http://jyt.iot1860.com:9006/selfapi/zy-api/v1.0/qu-all-pac";

    /**
     * 获取车辆到期时间
     */
    public static final String GET_MOTORIOTDEADLINE_BYMOTORID = "api/motor/Get_MotorIotDeadline_byMotorId";

    /**
     * 获取车辆默认信息
     */
    public static final String API_GET_MOTOR_DEFAULT_INFO = "api/motor/Get_JsonMotor_MotorInfo_MotorDefault_byToken";
    /**
     * 获取车辆固件升级信息
     */
    public static final String API_GET_FIRMWAREUPGRADE_BY_MOTOID = "/api/motor/Get_JsonMotor_FirmwareUpgrade_byMotorId";

    /**
     * 获取车辆固件信息
     */
    public static final String API_GET_FIREWAREINFO_BY_MOTORID = "/api/motor/Get_JsonMotor_FirmwareInfo_New_byMotorId";

    /**
     * 获取用户车辆列表
     */
    public static final String API_GET_MOTOR_INFO_BY_USERID = "api/user/Get_List_JsonMotor_MotorInfo_byUserId";

    /**
     * 获取车辆物联网人工费用
     */
    public static final String API_GET_MOTOR_IOT_MANUAL_FEE_BY_MOTOR_ID = "/api/motor/Get_motorIotManualFee_byMotorId";

    /**
     * 通过条码绑定车辆
     */
    public static final String API_SET_BIND_BY_BARCODE2 = "/api/motor/Set_bindByBarcode2";



}
