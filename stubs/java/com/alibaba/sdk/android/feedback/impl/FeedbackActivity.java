/*
 * Stand-in for the Alibaba feedback SDK's feedback screen (the SDK can't be had here).
 * A plain screen built in code: a title TextView and an EditText for the message. Opening it
 * marks every reply as read (FeedbackAPI.unreadCount = 0).
 * Needs <activity android:name="com.alibaba.sdk.android.feedback.impl.FeedbackActivity" />.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

    TextView title;
    EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackAPI.unreadCount = 0;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText("Feedback");
        message = new EditText(this);
        message.setHint("Message");
        root.addView(title);
        root.addView(message);
        setContentView(root);
    }
}
