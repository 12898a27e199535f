package wang.lvbu.mobile.widgets.pathbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 扇形菜单: a hub button that opens a fan of buttons around itself (the assist modes). init puts
 * the hub at the given place and the buttons on an arc of the given radius; button i gets the id
 * 100 + i. A tap on the hub opens or closes the fan; a tap on a button closes it and is passed to
 * the listener set with setButtonsOnClickListener.
 */
public class ComposerLayout extends ViewGroup {

    /** hub at the bottom centre, buttons on the half circle above it */
    public static final int CENTERBOTTOM = 7;

    private ImageView mHub;
    private ImageView[] mButtons = new ImageView[0];
    private int mHubIcon, mHubRotatedIcon;
    private int mRadius;
    private int mDuration;
    private boolean mShow;
    private View.OnClickListener mButtonsListener;

    public ComposerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param icons          the buttons' images, in id order
     * @param hubIcon        the hub image while closed
     * @param hubRotatedIcon the hub image while open
     * @param position       where the hub sits; CENTERBOTTOM is the only place laid out
     * @param radius         distance in px from the hub centre to each button centre
     * @param duration       open and close animation time in ms
     */
    public void init(int[] icons, int hubIcon, int hubRotatedIcon, int position, int radius, int duration) {
        removeAllViews();
        mHubIcon = hubIcon;
        mHubRotatedIcon = hubRotatedIcon;
        mRadius = radius;
        mDuration = duration;
        mButtons = new ImageView[icons.length];
        for (int i = 0; i < icons.length; i++) {
            ImageView button = new ImageView(getContext());
            button.setId(100 + i);
            button.setImageResource(icons[i]);
            button.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                    if (mButtonsListener != null) {
                        mButtonsListener.onClick(v);
                    }
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mButtons[i] = button;
        }
        mHub = new ImageView(getContext());
        mHub.setImageResource(hubIcon);
        mHub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShow) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        addView(mHub, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mShow = false;
    }

    public void setButtonsOnClickListener(View.OnClickListener listener) {
        mButtonsListener = listener;
    }

    public boolean isShow() {
        return mShow;
    }

    public void expand() {
        mShow = true;
        mHub.setImageResource(mHubRotatedIcon);
        for (ImageView button : mButtons) {
            button.setVisibility(View.VISIBLE);
            button.animate().cancel();
            button.setTranslationX(hubCenterX() - centerX(button));
            button.setTranslationY(hubCenterY() - centerY(button));
            button.animate().translationX(0).translationY(0).setDuration(mDuration);
        }
    }

    public void collapse() {
        mShow = false;
        mHub.setImageResource(mHubIcon);
        for (final ImageView button : mButtons) {
            button.animate().cancel();
            button.animate().translationX(hubCenterX() - centerX(button)).translationY(hubCenterY() - centerY(button))
                    .setDuration(mDuration).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            button.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private float hubCenterX() {
        return (mHub.getLeft() + mHub.getRight()) / 2f;
    }

    private float hubCenterY() {
        return (mHub.getTop() + mHub.getBottom()) / 2f;
    }

    private float centerX(View v) {
        return (v.getLeft() + v.getRight()) / 2f;
    }

    private float centerY(View v) {
        return (v.getTop() + v.getBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mHub == null) {
            return;
        }
        // CENTERBOTTOM: the hub sits at the bottom centre and the buttons spread evenly over the
        // half circle above it, from the left (180 degrees) to the right (0 degrees).
        int cx = (r - l) / 2;
        int cy = (b - t) - mHub.getMeasuredHeight() / 2;
        place(mHub, cx, cy);
        for (int i = 0; i < mButtons.length; i++) {
            double angle = mButtons.length == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (mButtons.length - 1);
            place(mButtons[i], cx + (int) (mRadius * Math.cos(angle)), cy - (int) (mRadius * Math.sin(angle)));
        }
    }

    private void place(View v, int cx, int cy) {
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        v.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
    }
}
