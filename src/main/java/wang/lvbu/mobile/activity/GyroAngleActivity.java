/*
 * Reads the motor's gyroscope angle over Bluetooth LE and offers to zero it. Each query sends
 * command "BD" with the stored IMEI on the thread pool, under a blocking progress dialog.
 * answerProcess checks the reply and posts the formatted angle and any warning dialog to the UI
 * thread; transport failures go through answerError instead. When the angle is off by more than
 * 0.3° but at most 90°, the adjust dialog can send command "BE", and a reply status of "01" resets
 * the shown value to 0.000. Both dialogs are built once in initView and reused for every reading.
 */
package wang.lvbu.mobile.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvelix.library.Util;
import com.velvelix.library.widget.CustomProgress;

import java.text.DecimalFormat;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.manager.TitleManager;
import wang.lvbu.mobile.services.BluetoothLEService;

public class GyroAngleActivity extends BaseActivity {
    private Button mBtnCorrectTyro;
    private TextView mTvGyroAngle;

    /**
     * Shown alone for readings beyond ±90°; its only button just closes it.
     */
    private AlertDialog mAlertDialogAngleOffset;//角度过大
    /**
     * Shown for readings between 0.3° and 90° in magnitude; its positive button starts the adjust
     * command and its negative button closes it.
     */
    private AlertDialog mAlertDialogAngleAdjust;//角度过大

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyro_angle);
        initView();
    }

    @Override
    protected void initView() {
        setLeftReturn();
        TitleManager.showTitle(this,new int[]{TitleManager.COMMON},getString(R.string.tyroCorrect_btnCorrect),0,0);

        mBtnCorrectTyro = (Button) findViewById(R.id.btn_correctTyro);
        mTvGyroAngle = (TextView) findViewById(R.id.tv_tyroAngle);

        // Re-reads the angle on each press; getGyroAngle clears the text first so an old value
        // never shows while the query runs.
        mBtnCorrectTyro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGyroAngle();
            }
        });

        // Created once here; answerProcess only replaces the message before each show.
        mAlertDialogAngleOffset = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.comm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        mAlertDialogAngleAdjust = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.setting_dialogAngleOffsetTitle))
                .setPositiveButton(getString(R.string.setting_dialogAngleAdjustPosBtnTxt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //执行调整指令
                        CustomProgress.show(GyroAngleActivity.this, getString(R.string.setting_cDialogAdjustIng), false, null);
                        ThreadPool.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a pool thread because sendCommand waits for the device's
                                // answer; the progress dialog is closed whatever the outcome.
                                final SendCommandResult result = BluetoothLEService.sendCommand("BE", "BE" + "F" + App.getInstance().getMotorInfo().getImei());
                                CustomProgress.dissMiss(GyroAngleActivity.this);
                                if (result.isResult()) {
                                    // Characters 18 and 19 of the reply carry the status, the same
                                    // layout answerProcess reads for the query.
                                    if (result.getAnswerContent().substring(18, 20).equals("01")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTvGyroAngle.setText("0.000");
                                            }
                                        });
                                    } else {
                                        showToastMsg(getString(R.string.toast_setting_adjustGyroFail));
                                    }
                                } else {
                                    showToastMsg(getString(R.string.toast_setting_adjustGyroFail)+result.getErrorMessage());
                                }
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.setting_dialogAngleAdjustNegBtnTxt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        // Reads the angle once on open, after both dialogs exist, since answerProcess may show
        // either of them.
        getGyroAngle();
    }

    //获取陀螺仪信息
    private void getGyroAngle() {
        // Clears the last reading and blocks input with a progress dialog until the pool task
        // finishes.
        mTvGyroAngle.setText("");
        CustomProgress.show(GyroAngleActivity.this, "", false, null);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final SendCommandResult result = BluetoothLEService.sendCommand("BD", "BD" + "F" + App.getInstance().getMotorInfo().getImei());
                CustomProgress.dissMiss(GyroAngleActivity.this);
                if (result.isResult()) {
                    answerProcess(result.getAnswerContent());
                } else {
                    answerError("BD", result.getErrorMessage());
                }
            }
        });
    }

    /**
     * The reply is laid out as the command in characters 0–1, the IMEI in 3–17, a two-character
     * status in 18–19 and, for "BD", a six-digit value from 20, so 26 characters in all. Replies
     * shorter than 20 characters, replies for another IMEI, and "BD" replies of any other length
     * are dropped without touching the UI.
     */
    private void answerProcess(final String answerContent) {
        int length = answerContent.length();
        if (length < 20) {
            return;
        }
        String imei = answerContent.substring(3, 18);
        if (!imei.equals(App.getInstance().getMotorInfo().getImei())) {
            return;
        }
        final String command = answerContent.substring(0, 2);
        String result = answerContent.substring(18, 20);
        if (command.equals("BD")) {
            if (length != 26) {
                return;
            }
            if (result.equals("01")) {//查询成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The six digits are thousandths of a degree, and values from 100000 up
                        // mark a negative angle: "000450" gives 450 and shows 0.450°, while
                        // "100250" gives 100000 − 100250 = −250 and shows −0.250°.
                        int angle = Integer.parseInt(answerContent.substring(20));
                        if (angle >= 100000) {
                            angle = 100000 - angle;
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.000°");
                        double degrees = angle;
                        degrees /= 1000;
                        String angleText = decimalFormat.format(degrees);
                        mTvGyroAngle.setText(angleText);
                        // The two ranges don't overlap: above 90° only warns, 0.450° falls in the
                        // second range and offers the adjust, and 0.3° or less shows no dialog.
                        if ( Math.abs(degrees) > 90) {
                            mAlertDialogAngleOffset.setMessage(Util.getS(R.string.ztemp99) + angleText + Util.getS(R.string.ztemp110));
                            mAlertDialogAngleOffset.show();
                        }
                        if ( Math.abs(degrees) > 0.3f && Math.abs(degrees) <= 90) {
                            mAlertDialogAngleAdjust.setMessage(Util.getS(R.string.ztemp99) + angleText + Util.getS(R.string.ztemp111));
                            mAlertDialogAngleAdjust.show();
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastMsg(getString(R.string.toast_setting_getGyroFail_));
                        mTvGyroAngle.setText("");
                    }
                });
            }
        }
    }

    /**
     * Only "BD" failures are reported; any other command is ignored.
     */
    private void answerError(String command, final String errorMessage) {
        if (command.equals("BD")) {//查询陀螺仪角度失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastMsg(getString(R.string.toast_setting_getGyroFail) + errorMessage);
                    mTvGyroAngle.setText("");
                }
            });
        }
    }
}
