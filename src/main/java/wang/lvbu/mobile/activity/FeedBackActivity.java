package wang.lvbu.mobile.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * 意见反馈: opened from the Ride tab and the bike settings; hands over to the feedback SDK's own
 * conversation screen and closes, so back from there returns to the opener.
 */
public class FeedBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackAPI.openFeedbackActivity(this);
        finish();
    }
}
