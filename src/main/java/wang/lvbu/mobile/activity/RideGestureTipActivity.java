/*
 * Shows a two-step riding tip over the whole window. Step one shows the gesture panel with two
 * hand images playing left and right move animations. The button's current label holds the step:
 * while it reads the next-step text, a tap swaps to the offline panel and relabels the button. A
 * tap on any other label closes the screen. The activity is registered with CoreUtil on create and
 * removed on destroy.
 */
package wang.lvbu.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.velvelix.library.utils.CoreUtil;

import wang.lvbu.mobile.R;

public class RideGestureTipActivity extends Activity {
    private LinearLayout mLlOffLine;
    private LinearLayout mLlGesture;
    private ImageView mImgLeftGesture;
    private ImageView mImgRightGesture;
    private Button mBtnOperate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeAppActivity in onDestroy, so CoreUtil's activity list holds this
        // screen only while it exists.
        CoreUtil.addAppActivity(this);
        setContentView(R.layout.activity_ride_gesture_tip);
        Window window = this.getWindow();
        // Stretches the window to full width and height whatever size its theme would give it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLlOffLine = (LinearLayout) findViewById(R.id.ll_offLine);
        mLlGesture = (LinearLayout) findViewById(R.id.ll_gesture);
        mImgLeftGesture = (ImageView) findViewById(R.id.img_leftGesture);
        mImgRightGesture = (ImageView) findViewById(R.id.img_rightGesture);
        mBtnOperate = (Button) findViewById(R.id.btn_operate);
        // The offline panel starts hidden, so only the gesture panel shows in step one.
        mLlOffLine.setVisibility(View.GONE);

        mBtnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step is read from the button label, so the layout's initial text must equal
                // R.string.ride_btnNextStep; with any other text the first tap just closes the
                // screen.
                if (getString(R.string.ride_btnNextStep).equals(mBtnOperate.getText().toString())) {
                    mLlGesture.setVisibility(View.GONE);
                    mLlOffLine.setVisibility(View.VISIBLE);
                    mBtnOperate.setText(getString(R.string.ride_btnIKnow));
                } else {
                    RideGestureTipActivity.this.finish();
                }
                return;
            }
        });

        Animation animationLeftHand = AnimationUtils.loadAnimation(this, R.anim.left_move);
        Animation animationRightHand = AnimationUtils.loadAnimation(this, R.anim.right_move);
        // Starts the hand animations as soon as the view is created; they are cleared in
        // onDestroy.
        mImgLeftGesture.startAnimation(animationLeftHand);
        mImgRightGesture.startAnimation(animationRightHand);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtil.removeAppActivity(this);
        mImgLeftGesture.clearAnimation();
        mImgRightGesture.clearAnimation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
