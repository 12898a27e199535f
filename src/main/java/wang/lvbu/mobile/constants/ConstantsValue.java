/*
 * Gathers shared string keys, action names and small integer codes that other code matches by
 * exact value: stored-file and preference names, action strings, bundle keys, map download states
 * and request codes. Nothing is computed here, so renaming a value changes what any stored data or
 * listener keyed on the old text will see.
 */
package wang.lvbu.mobile.constants;

public class ConstantsValue {
    /**
     * These keys are public static but not final, so any code can reassign them at runtime and
     * every later reader sees the new value; the final constants further down cannot change.
     */
    public static String FILENAME_PLAY_LIST = "filename_play_list";
    public static String FILENAME_SCENIC_LIST = "filename_scenic_list";
    public static String FILENAME_RIDERECORD = "ride_record";
    public static String FILENAME_STATISTICS_DAY = "filename_statistics_day";
    public static String FILENAME_STATISTICS_WEEK = "filename_statistics_week";
    public static String FILENAME_STATISTICS_MONTH = "filename_statistics_month";

    public static String TOKEN = "token";
    public static String USERID = "userId";
    public static String USERPHONE = "userPhone";
    public static String FEEDBACK_UNREAD_NUM = "feedback_unread_num";
    /**
     * An int, not final, so it can be reassigned like the keys above; this class attaches no unit
     * to the number.
     */
    public static int HttpTransportSETimeout = 30000;

    public static String AUTHCODE_KEY = "AUTHCODE_KEY_PLACEHOLDER";


    /**
     * Carries the package-style wang.lvbu.mobile prefix, unlike most actions here, so anything
     * matching it must use the full text.
     */
    public final static String ACTION_RENEW_ASSISTANT_PROGRESS = "wang.lvbu.mobile.REFRESH_PROGRESS";
    public final static String ACTION_UNREAD_INFO_COUNT = "action_unread_info_count";

    //蓝牙连接相关
    public static final String ACTION_BLE_SCAN_FAIL = "action_ble_SCAN_FAIL";
    /**
     * Most Bluetooth actions are action_ble_ followed by an upper-case state, but
     * ACTION_BLUETOOTH_CONNECT_STATE_CHANGED and ACTION_BLUETOOTH_VALUE use action_bluetooth_ in
     * lower case, so a test on the action_ble_ prefix misses those two.
     */
    public static final String ACTION_BLE_START_SCAN = "action_ble_START_SCAN";
    public static final String ACTION_BLE_PREPARE_CONNECT = "action_ble_PREPARE_CONNECT";
    public static final String ACTION_BLE_CONNECTING_DEVICE = "action_ble_CONNECTING_DEVICE";
    public static final String ACTION_BLE_CONNECT_SUCCESS = "action_ble_CONNECT_SUCCESS";
    public static final String ACTION_BLE_CONNECT_FAIL = "action_ble_CONNECT_FAIL";
    public static final String ACTION_BLE_CAN_NOT_GET_RREMOTE_DEVICE = "action_ble_CAN_NOT_GET_RREMOTE_DEVICE";
    public static final String ACTION_BLE_BLUETOOTH_ADAPTER_CANNOT_USE = "action_ble_BLUETOOTH_ADAPTER_CANNOT_USE";
    public static final String ACTION_BLUETOOTH_CONNECT_STATE_CHANGED = "action_bluetooth_connect_state_changed";
    public static final String ACTION_BLUETOOTH_VALUE = "action_bluetooth_value";
    public static final String ACTION_BLE_SCAN_SUCCESS = "action_ble_SCAN_SUCCESS";
    public static final String ACTION_BLE_SIGNAL_STRENGTH = "action_ble_signal_strength";

    public static final String SP_Firmware_Version = "SP_Firmware_Version";
    public static final String SHARE_APP_VERSION = "SHARE_APP_VERSION";




    public static final String ACTION_CONNECT_BLUETOOTH = "wang.lvbu.mobile.ACTION_CONNECT_BLUETOOTH";


    // SharedPreferences
    public static final String SP_SHANGHAI = "SP_SHANGHAI";
    public static final String IS_OPEN_SHAKE_LOCK = "is_open_shake_lock";

    // 号码类型
    public final static String NUM_TYPE_SIM = "sim";
    public final static String NUM_TYPE_IMSI = "imsi";
    public final static String NUM_TYPE_ICCID = "iccid";


    public static final String ACTION_TRANSFER_BIKE = "action_transfer_bike";

    // 地图下载状态
    public static final int MAP_UNDEFINED = 0; // 未定义的状态
    /**
     * States 0 to 4 are consecutive, while MAP_UNSTART is -999, far outside that range. For
     * example, the test state >= MAP_DOWNLOADING is true for 1 to 4 and false for both 0 and -999.
     */
    public static final int MAP_DOWNLOADING = 1; // 地图下载中
    public static final int MAP_WAITING = 2; // 地图等待下载
    public static final int MAP_SUSPENDED = 3; // 地图下载暂停
    public static final int MAP_FINISHED = 4; // 地图下载完成
    public static final int MAP_UNSTART = -999; // 未开始下载地图


    public final static String ACTION_RENEW_PORTRAIT = "action_renew_portrait";

    // 修改车辆名称
    public final static String ACTION_ALERT_MOTOR_NAME = "action_alert_motor_name";
    // 修改车辆图片
    public final static String ACTION_RENEW_BIKE_PORTRAIT = "action_renew_bike_portrait";

    // 蓝牙连接
    public final static String BLUETOOTH_CONNECT_STATE = "bluetooth_connect_state";

    // 车辆默认信息
    public final static String MOTOR_INFO = "motor_info";

    //车辆到期时间
    public final static String EXPIRE_DATE = "expire_date";

    // 传递数据的bundle name
    public final static String BUNDLE = "bundle";
    // UserId
    public static final String USER_ID = "USER_ID_PLACEHOLDER";
    // UserKey
    public static final String USER_KEY = "USER_KEY_PLACEHOLDER";

    //骑行页是否显示提示
    public static final String Ride_Is_Show_Tip = "Ride_Is_Show_Tip";
    /**
     * The default is the text "no" rather than a boolean, so readers compare strings;
     * SimpleOperator_Is_Show_Tip_default below uses the same value.
     */
    public static final String Ride_Is_Show_Tip_default = "no";

    //向车辆设置页 传递数据
    public static String ACTIVITY_SETTING = "activity_setting";
    public static String ACTIVITY_FROM = "activity_from";
    public static String ACTIVITY_PERSONALDETAIL = "activity_personaldetail";


    //个人中心
    public static String FRAGMENT_ME = "fragment_me";

    public final static String ACTION_REFRESH_DESKTOP = "wang.lvbu.mobile.REFRESH_DESKTOP";
    public final static String ACTION_REFRESH_LOCKSTATUS = "wang.lvbu.mobile.REFRESH_LOCKSTATUS";



    //车辆操作页是否显示提示
    public static final String SimpleOperator_Is_Show_Tip = "SimpleOperator_Is_Show_Tip_default";
    public static final String SimpleOperator_Is_Show_Tip_default = "no";

    //骑行界面跳转车辆操作界面
    public static final int INTENT_FROM_RIDE_TO_BINDBIKE = 100;
    /**
     * The two request codes, 100 and 101, must stay distinct so that a returned code identifies
     * which screen was opened.
     */
    public static final int INTENT_FROM_RIDE_TO_SimpleOperator = 101;

    public static final String ACTION_UNLOCK_SUCCESS = "action_unlock_success";
}
