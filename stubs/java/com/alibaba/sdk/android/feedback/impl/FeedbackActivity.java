/*
 * Stand-in for the Alibaba feedback SDK's feedback screen (the SDK can't be had here).
 * A plain screen built in code: a title, an EditText for the message and a Send button, which keeps
 * a message that is not blank in FeedbackAPI.sent and empties the field. Opening it marks every
 * reply as read (the feedback.unread setting becomes 0).
 * Needs <activity android:name="com.alibaba.sdk.android.feedback.impl.FeedbackActivity" />.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeedbackActivity extends Activity {

    TextView title;
    EditText message;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.setProperty(FeedbackAPI.UNREAD, "0");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setText("Feedback");
        message = new EditText(this);
        message.setHint("Message");
        send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = message.getText().toString().trim();
            if (!text.isEmpty()) {
                FeedbackAPI.sent.add(text);
                message.setText("");
            }
        });
        root.addView(title);
        root.addView(message);
        root.addView(send);
        setContentView(root);
    }
}
