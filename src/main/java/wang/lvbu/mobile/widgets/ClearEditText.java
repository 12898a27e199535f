/*
 * EditText that shows its right compound drawable as a delete icon while it holds text and is at
 * least 100dp wide. A touch that lands near the right edge clears the text. Any touch while an
 * icon exists drops focus.
 */
package wang.lvbu.mobile.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velvelix.library.utils.DensityUtil;

/**
 * 输入框
 */
public class ClearEditText extends EditText {

    private Context context;
    private Drawable rightDeleteIcon;

    public ClearEditText(Context mContext, AttributeSet mAttrs) {
        super(mContext, mAttrs);
        // Index 2 of getCompoundDrawables is the right drawable. It is captured once here, so
        // without a right drawable in the layout the clear and unfocus behaviour is off.
        rightDeleteIcon = getCompoundDrawables()[2];
        context = mContext;
    }

    /**
     * 设置删除图标的位置相应用户的事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (rightDeleteIcon != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Presses within 120 pixels of the right edge count as hitting the icon. clearFocus
            // below runs for every ACTION_DOWN once an icon exists, even outside that area.
            if (event.getX() > getWidth() - 120) {  // 点中删除图标区域
                setText(null);
            }
            clearFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 观察者
     */
    @Override
    public boolean onPreDraw() {
        if (TextUtils.isEmpty(getText())) {
            setCompoundDrawables(null, null, null, null);
        } else {
            // Below 100dp wide the icon is neither added nor removed. Returning true lets the draw
            // pass continue.
            if (this.getMeasuredWidth() >= DensityUtil.dp2px(context, 100)) {
                setCompoundDrawables(null, null, rightDeleteIcon, null);
            }
        }
        return true;

    }
}
