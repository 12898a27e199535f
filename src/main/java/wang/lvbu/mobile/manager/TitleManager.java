/*
 * Sets up the shared top bar of an activity layout from a list of style codes, and owns a
 * device-info dialog opened by long-pressing a text title. showTitle first resets the bar (bar
 * shown, both sides hidden), then applies the title, the side texts and each style code in order,
 * so later codes override earlier ones. The dialog and the last activity passed to showTitle are
 * kept in static fields. A TitleManager instance registered with EventBus at class load uses them
 * to refresh the dialog text when a refresh_device_info event arrives. The dialog buttons ask
 * BluetoothLEService for fresh device info or start an MQTT connection.
 */
package wang.lvbu.mobile.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.velvelix.library.utils.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.event.BaseEvent;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.services.BluetoothLEService;

public class TitleManager {
    /**
     * 骑行
     */
    public static final int MAIN_RIDE = 1;
    /**
     * 自己
     */
    public static final int MAIN_ME = 2;
    /**
     * 发现
     */
    public static final int MAIN_PLAY = 3;
    /**
     * 骑行记录
     */
    public static final int RIDE_RECORD = 4;
    /**
     * 通用
     */
    public static final int COMMON = 5;
    /**
     * 修改电子车卡
     */
    public static final int MY_VISITING_CARD = 6;
    /**
     * 选择图片 1 或多张
     */
    public static final int PIC_BROWSE = 7;
    /**
     * 风景区详情
     */
    public static final int SCENIC_SPOT_DETAIL = 8;
    /**
     * 地图中选择位置
     */
    public static final int SELECT_LOCATION = 9;
    /**
     * 赞助详情(活动)
     */
    public static final int SPONSOR_ACTIVITY = 10;
    /**
     * 离线地图管理
     */
    public static final int OFF_MAP_MANAGE = 12;
    /**
     * 离线地图下载
     */
    public static final int OFF_MAP_DOWN = 11;
    /**
     * 设置
     */
    public static final int SETTING = 13;

    /**
     * Holds the last device-info dialog built; it stays set after the dialog is dismissed, so
     * onMessageEvent may still update it.
     */
    private static MessageDialog mDialog;

    static {
        // Registers an instance so EventBus delivers onMessageEvent; this runs once, when the
        // class is first used, and the handler reads only static state.
        EventBus.getDefault().register(new TitleManager());
    }


    /**
     * 展示 title
     *
     * @param activity
     * @param types    样式
     * @param title    标题资源或内容
     * @param leftRes  左边文字资源
     * @param rightRes 右边文字资源
     */
    public static void showTitle(final AppCompatActivity activity, int[] types, Object title, int leftRes, int rightRes) {
        // Each call replaces the remembered activity, so the event handler always works against
        // the most recent caller.
        mFrom = activity;
        View topView = activity.findViewById(R.id.top);
        TextView tv_title = (TextView) activity.findViewById(R.id.top_title_tv);
        LinearLayout leftLayout = (LinearLayout) activity.findViewById(R.id.top_left_ll);
        LinearLayout rightLayout = (LinearLayout) activity.findViewById(R.id.top_right_ll);
        // Resets the bar before the options are applied, so a bar reused across calls starts with
        // both sides hidden; the title view's visibility is not reset.
        topView.setVisibility(View.VISIBLE);
        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        //标题
        if (title instanceof Integer) {
            int res = (int) title;
            // Zero or negative resource ids leave the title view untouched, so it keeps whatever
            // text and visibility it already had.
            if (res > 0) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(res);
            }
        } else if (title instanceof String) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText((CharSequence) title);
            // Only string titles get the long-press handler; returning true consumes the long
            // press.
            tv_title.setOnLongClickListener((l) -> {
                String deviceMsg = getDeviceMsg(activity);
                mDialog = MessageDialog.build()
                        .setTitle("设备信息")
                        .setMessage(deviceMsg)
                        .setCancelButton("更新设备信息", new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View v) {
                                // Asks the service for fresh device info for this user; returning
                                // true keeps the dialog open, so the refresh event can update its
                                // text in place.
                                BluetoothLEService.getDeviceInfo(String.valueOf(BaseActivity.getUserId(activity)));
                                return true;
                            }
                        })
                        .setOkButton("连接", (baseDialog, v) -> {
                            try {
                                // The SP_SHANGHAI preference, default false, picks which MQTT
                                // connect path runs; on the Shanghai path the connecting flag is
                                // cleared first.
                                boolean toShangHai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                                if (toShangHai){
                                    BluetoothLEService.isMqttConnecting = false;
                                    BluetoothLEService.connectMQTTShangHai();
                                }else {
                                    BluetoothLEService.connectMQTT();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any connect failure is shown in a short tip instead of escaping
                                // from the click handler.
                                PopTip.show("连接出错:" + e.getMessage());
                            }
                            return true;
                        })
                        .setOtherButton("关闭",(dialog1, v) -> {
                            // Returns false after dismissing, because the dialog is already closed
                            // by this point.
                            dialog1.dismiss();
                            return false;
                        })
                        .show();
                return true;
            });
        }

        //左边文字
        if (leftRes > 0) {
            // A positive leftRes shows the left layout with that string; style codes applied below
            // may replace the text.
            leftLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) activity.findViewById(R.id.top_left_tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(leftRes);
        }

        //右边文字
        if (rightRes > 0) {
            rightLayout.setVisibility(View.VISIBLE);
            TextView tv = (TextView) activity.findViewById(R.id.top_right_tv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(rightRes);
        }

        //内容
        for (int type : types) {
            // Applies each code in array order against the same views, e.g. {COMMON, MAIN_ME}
            // first shows a return icon and then hides the whole bar.
            switch (type) {
                case MAIN_ME:
                    // MAIN_ME and MAIN_PLAY hide the entire bar, including any title set above.
                    topView.setVisibility(View.GONE);
                    break;
                case MAIN_PLAY:
                    topView.setVisibility(View.GONE);
                    break;
                case MAIN_RIDE:
                    // Recolors the ride title only in debug server mode.
                    if (ServerConfig.USE_SERVER_MODE == ServerConfig.Mode.DEBUG) {
                        tv_title.setTextColor(activity.getResources().getColor(R.color.ride_present_speed));
                    }
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    ImageView iv_left = (ImageView) activity.findViewById(
                            R.id.img_top_left);
                    ImageView iv_right = (ImageView) activity.findViewById(
                            R.id.img_top_right);
                    iv_left.setVisibility(View.VISIBLE);
                    iv_right.setVisibility(View.VISIBLE);
                    break;
                case RIDE_RECORD:
                    leftLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) activity.findViewById(R.id.img_top_left);
                    imageView.setImageResource(R.drawable.ic_selector_comm_return);
                    imageView.setVisibility(View.VISIBLE);
                    break;
                case COMMON:
                    leftLayout.setVisibility(View.VISIBLE);
                    ImageView iv_left_common = (ImageView) activity.findViewById(
                            R.id.img_top_left);
                    iv_left_common.setImageResource(R.drawable.ic_selector_comm_return);
                    iv_left_common.setVisibility(View.VISIBLE);
                    break;
                case MY_VISITING_CARD:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    TextView left = (TextView) activity.findViewById(R.id.top_left_tv);
                    TextView right = (TextView) activity.findViewById(R.id.top_right_tv);
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                    // Overrides any leftRes or rightRes text with the cancel and confirm labels
                    // and their colour.
                    left.setTextColor(activity.getResources().getColor(R.color.black_33));
                    right.setTextColor(activity.getResources().getColor(R.color.black_33));
                    left.setText(activity.getString(R.string.comm_cancel));
                    right.setText(activity.getString(R.string.comm_sure));
                    break;
                case PIC_BROWSE:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    ImageView iv_left_pic = (ImageView) activity.findViewById(
                            R.id.img_top_left);
                    ImageView iv_right_pic = (ImageView) activity.findViewById(
                            R.id.img_top_right);
                    iv_left_pic.setImageResource(R.drawable.ic_selector_comm_return);
                    iv_left_pic.setVisibility(View.VISIBLE);
                    iv_right_pic.setVisibility(View.VISIBLE);
                    break;
                case SELECT_LOCATION:
                case SPONSOR_ACTIVITY:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    // iv_left was declared in the MAIN_RIDE case; Java scopes it to the whole
                    // switch, but it must be assigned again in this case before use.
                    iv_left = (ImageView) activity.findViewById(R.id.img_top_left);
                    TextView tv_rig = (TextView) activity.findViewById(R.id.top_right_tv);
                    iv_left.setVisibility(View.VISIBLE);
                    tv_rig.setVisibility(View.VISIBLE);
                    // The value 19 is in the default scaled-pixel unit of setTextSize.
                    tv_rig.setTextSize(19);
                    iv_left.setImageResource(R.drawable.ic_selector_comm_return);
                    tv_rig.setText(activity.getString(R.string.comm_sure));
                    break;
                case SCENIC_SPOT_DETAIL:
                    rightLayout.setVisibility(View.VISIBLE);
                    ImageView iv_right_scenic = (ImageView) activity.findViewById(
                            R.id.img_top_right);
                    iv_right_scenic.setImageResource(R.mipmap.ic_scenic_spot_detail_right_top);
                    iv_right_scenic.setVisibility(View.VISIBLE);
                    break;
                case OFF_MAP_DOWN:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    // Reuses iv_left and tv_rig declared in earlier cases, assigning both again
                    // here as this case requires.
                    iv_left = (ImageView) activity.findViewById(R.id.img_top_left);
                    tv_rig = (TextView) activity.findViewById(R.id.top_right_tv);
                    iv_left.setVisibility(View.VISIBLE);
                    tv_rig.setVisibility(View.VISIBLE);
                    tv_rig.setTextSize(19);
                    iv_left.setImageResource(R.drawable.ic_selector_comm_return);
                    tv_rig.setText(activity.getString(R.string.comm_manager));
                    break;
                case OFF_MAP_MANAGE:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    iv_left = (ImageView) activity.findViewById(R.id.img_top_left);
                    tv_rig = (TextView) activity.findViewById(R.id.top_right_tv);
                    iv_left.setVisibility(View.VISIBLE);
                    tv_rig.setVisibility(View.VISIBLE);
                    tv_rig.setTextSize(19);
                    iv_left.setImageResource(R.drawable.ic_selector_comm_return);
                    tv_rig.setText(activity.getString(R.string.comm_edit));
                    break;
                case SETTING:
                    leftLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.VISIBLE);
                    ImageView iv_left_setting = (ImageView) activity.findViewById(
                            R.id.img_top_left);
                    ImageView iv_right_setting = (ImageView) activity.findViewById(
                            R.id.img_top_right);
                    TextView tv_right_setting = (TextView) activity.findViewById(R.id.top_right_tv);
                    iv_left_setting.setImageResource(R.drawable.ic_selector_comm_return);
                    // SETTING shows both the right image and the help text inside the right layout
                    // at the same time.
                    iv_right_setting.setImageResource(R.mipmap.ic_setting_feedback);
                    iv_left_setting.setVisibility(View.VISIBLE);
                    iv_right_setting.setVisibility(View.VISIBLE);
                    tv_right_setting.setVisibility(View.VISIBLE);
                    tv_right_setting.setText(activity.getString(R.string.xml_setting_help));
                    tv_right_setting.setTextColor(activity.getResources().getColor(R.color.black_33));
                    tv_right_setting.setTextSize(18);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the activity from the most recent showTitle call; onMessageEvent needs it to read
     * stored device info when rebuilding the message.
     */
    private static AppCompatActivity mFrom;

    private static String getDeviceMsg(AppCompatActivity activity) {
        // Builds three newline-separated lines from the locally stored device id and name and the
        // live MQTT connection state.
        return "deviceId:" + BaseActivity.getLocalDeviceInfo(activity, DeviceInfoEnum.DEVICE_ID) + "\n" +
                "deviceName:" + BaseActivity.getLocalDeviceInfo(activity, DeviceInfoEnum.DEVICE_NAME) + "\n" +
                "isConnect:" + BluetoothLEService.isMQTTConnected() + '\n';
    }

    /**
     * Runs on the main thread because it changes the dialog; it ignores every key except
     * refresh_device_info and does nothing until both a dialog and an activity have been recorded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event.key.equals("refresh_device_info")) {
            if (mDialog != null && mFrom != null){
                String deviceMsg = getDeviceMsg(mFrom);
                mDialog.setMessage(deviceMsg);
            }
        }
    }
}
