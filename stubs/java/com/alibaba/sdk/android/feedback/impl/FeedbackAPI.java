/*
 * Stand-in for the Alibaba feedback SDK's FeedbackAPI (the SDK can't be had here).
 * No feedback service is contacted: it keeps the unread reply count in a static field (a test or
 * the stand-in setup may set it), reports it to the callback at once, and opens the plain
 * stand-in FeedbackActivity, which resets the count when it opens.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    /** Unread feedback replies. */
    public static volatile int unreadCount;

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) callback.onSuccess(unreadCount);
    }

    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
