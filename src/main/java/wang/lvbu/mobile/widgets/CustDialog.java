package wang.lvbu.mobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import wang.lvbu.mobile.R;

/**
 * 自定义对话框: shows a caller's view in a dialog. The view's R.id.btn_ok and R.id.btn_cancel
 * buttons call the listeners given to the Builder; dismissing is left to those listeners, so a
 * listener that finds bad input can keep the dialog open. A button without a listener closes it.
 */
public class CustDialog extends Dialog {

    public CustDialog(Context context) {
        super(context, R.style.ShareDialog);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context, View contentView) {
            this.context = context;
            this.contentView = contentView;
        }

        public Builder setOKDialogButton(DialogInterface.OnClickListener listener) {
            okListener = listener;
            return this;
        }

        public Builder setCancelDialogButton(DialogInterface.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        public CustDialog create() {
            final CustDialog dialog = new CustDialog(context);
            dialog.setContentView(contentView);
            bindButton(dialog, R.id.btn_ok, okListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.btn_cancel, cancelListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustDialog dialog, int id, final DialogInterface.OnClickListener listener, final int which) {
            View button = contentView.findViewById(id);
            if (button == null) {
                return;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
