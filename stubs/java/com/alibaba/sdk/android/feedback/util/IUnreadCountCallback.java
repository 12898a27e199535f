/*
 * Stand-in for the Alibaba feedback SDK's IUnreadCountCallback (the SDK can't be had here).
 * Receives the unread feedback count from FeedbackAPI.getFeedbackUnreadCount.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int unreadCount);

    void onError(int code, String message);
}
