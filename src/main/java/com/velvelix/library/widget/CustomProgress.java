/*
 * A modal waiting dialog with a spinner and an optional message, managed through static methods
 * that keep at most one instance registered. show dismisses any registered dialog, builds and
 * shows a new one, and records it together with the context that opened it. dissMiss closes the
 * recorded dialog, and dissMiss(Context) does so only for the context that opened it.
 */
package com.velvelix.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvelix.library.utils.DensityUtil;

/**
 * 等待进度框：全应用同一时间只显示一个，show 显示（替换正在显示的），dissMiss 关闭
 */
public class CustomProgress extends Dialog {

    /**
     * 正在显示的进度框及打开它的页面
     */
    private static CustomProgress sProgress;
    /**
     * The context passed to the latest show, kept only to compare by identity in
     * dissMiss(Context).
     */
    private static Context sContext;

    private TextView mTvMessage;

    public CustomProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the translucent black box as the only visible
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = (int) DensityUtil.dp2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        // Black with alpha 0xCC, so the content behind shows through faintly.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        mTvMessage = new TextView(context);
        mTvMessage.setTextColor(Color.WHITE);
        mTvMessage.setPadding(0, padding / 2, 0, 0);
        layout.addView(mTvMessage);
        setContentView(layout);
    }

    /**
     * 显示进度框
     *
     * @param context        页面
     * @param message        提示文字，为空时只显示转圈
     * @param cancelable     能否按返回键取消
     * @param cancelListener 取消时回调，可为 null
     */
    public static CustomProgress show(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
        // Closing the previous dialog first keeps one registered at a time. dismiss does not call
        // that dialog's cancel listener.
        dissMiss();
        CustomProgress progress = new CustomProgress(context);
        progress.mTvMessage.setText(message);
        progress.mTvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        progress.setCancelable(cancelable);
        // Taps outside never close the dialog, even when cancelable lets the back key do so.
        progress.setCanceledOnTouchOutside(false);
        progress.setOnCancelListener(cancelListener);
        progress.show();
        sProgress = progress;
        sContext = context;
        return progress;
    }

    /**
     * 关闭正在显示的进度框，没有时什么也不做；可在任意线程调用
     */
    public static void dissMiss() {
        if (sProgress != null) {
            sProgress.dismiss();
            sProgress = null;
            sContext = null;
        }
    }

    /**
     * 关闭 context 这个页面打开的进度框，其他页面的不受影响
     */
    public static void dissMiss(Context context) {
        // This is a reference comparison: another page, even one of the same class, does not
        // match.
        if (sContext == context) {
            dissMiss();
        }
    }
}
