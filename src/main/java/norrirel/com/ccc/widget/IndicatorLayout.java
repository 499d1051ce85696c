/*
 * Horizontal row of page-indicator dots, centred, one ImageView per page. create adds the dots
 * with the first one marked as selected, and setCurrent later repaints every child so that only
 * the given index shows the selected image. The two calls share the view's child list, so create
 * must run before setCurrent has anything to update.
 */
package norrirel.com.ccc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import norrirel.com.ccc.R;
import norrirel.com.ccc.utils.ScreenUtils;

public class IndicatorLayout extends LinearLayout {
    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from each constructor, because the shorter ones delegate to the three-argument form.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Appends num dots without removing old ones, so calling it twice doubles the row; zero or a
     * negative num adds nothing.
     */
    public void create(int num) {
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            // Converts 3dp to pixels, giving about a 6dp gap between neighbouring dots.
            int padding = ScreenUtils.dp2px(3.0F);
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setImageResource(i == 0 ? R.drawable.ic_play_page_indicator_selected : R.drawable.ic_play_page_indicator_unselected);
            addView(imageView);
        }
    }

    /**
     * An index outside 0 to count minus one leaves every dot unselected; each child is cast to
     * ImageView, so any other child type makes this throw.
     */
    public void setCurrent(int current) {
        int num = getChildCount();
        for (int i = 0; i < num; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (i == current) {
                imageView.setImageResource(R.drawable.ic_play_page_indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.ic_play_page_indicator_unselected);
            }
        }
    }
}
