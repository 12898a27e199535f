/*
 * Shows a gesture hint in which an image plays the top_move animation until the user taps the
 * button that closes the screen. The activity adds itself to CoreUtil's app activity list when
 * created and removes itself when destroyed.
 */
package wang.lvbu.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.velvelix.library.utils.CoreUtil;

import wang.lvbu.mobile.R;

public class SimpleOperatorGestureTipActivity extends Activity {
    /**
     * 动画图标
     */
    private ImageView mImgGuide;

    /**
     * 我知道了
     */
    private Button mBtnIKnow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加到appActivity管理
        CoreUtil.addAppActivity(SimpleOperatorGestureTipActivity.this);

        setContentView(R.layout.activity_simple_operator_gesture_tip);
        mImgGuide = (ImageView) findViewById(R.id.img_guide);
        mBtnIKnow = (Button) findViewById(R.id.btn_operate);

        mBtnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 加载动画
        Animation topMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.top_move);
        mImgGuide.startAnimation(topMoveAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoreUtil.removeAppActivity(SimpleOperatorGestureTipActivity.this);
        // Stops the looping guide animation on the image once the screen is gone.
        mImgGuide.clearAnimation();
    }
}
