/*
 * Stand-in for the Alibaba feedback SDK's FeedbackAPI (the SDK can't be had here).
 * No feedback service is contacted: the unread reply count is a setting, the system property
 * feedback.unread (0 when unset), reported to the callback at once; openFeedbackActivity opens the
 * plain stand-in FeedbackActivity, which marks the replies read and keeps each message sent from it.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackAPI {

    /** The setting that holds the unread feedback replies. */
    public static final String UNREAD = "feedback.unread";

    /** The messages sent from the feedback screen, oldest first. */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) callback.onSuccess(Integer.getInteger(UNREAD, 0));
    }

    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
