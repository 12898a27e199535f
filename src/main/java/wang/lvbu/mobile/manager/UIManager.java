package wang.lvbu.mobile.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Screen helpers: dialogs holding a given view in the middle of the screen or as a sheet along
 * the bottom.
 */
public class UIManager {

    /**
     * A title-less dialog showing view in the centre; not shown yet.
     */
    public static Dialog getCenterShowDialog(Context context, View view) {
        return makeDialog(context, view, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A title-less dialog showing view across the bottom of the screen; not shown yet.
     */
    public static Dialog getActionSheet(Context context, View view) {
        return makeDialog(context, view, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static Dialog makeDialog(Context context, View view, int gravity, int width) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
