/*
 * TextView whose three constructors each load the number_style.TTF asset as a Typeface and apply
 * it, replacing any typeface set during construction.
 */
package wang.lvbu.mobile.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewFont_096CAI978 extends TextView {

   private Context context;

    private Typeface typeFace;

    public MyTextViewFont_096CAI978(Context context) {
        super(context);
        this.context = context;
        setFonts();
    }

    public MyTextViewFont_096CAI978(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFonts();
    }

    public MyTextViewFont_096CAI978(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFonts();
    }

    /**
     * 设置字体
     */
    private void setFonts() {
        // A new Typeface is created for each instance. If the asset is missing, createFromAsset
        // throws and the view cannot be built.
        typeFace = Typeface.createFromAsset(context.getAssets(), "number_style.TTF");
        setTypeface(typeFace);
    }

}
