/*
 * An AppCompat edit text whose setShakeAnimation swings it sideways to flag bad input; both
 * constructors pass straight to the parent.
 */
package norrirel.com.ccc.View;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 输入框，输入有误时可以抖动提示
 */
public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 左右抖动
     */
    public void setShakeAnimation() {
        // CycleInterpolator(5) runs the 0 to 10 px x offset as a sine, so the field swings 10 px
        // either way five times within the one second.
        TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(5));
        animation.setDuration(1000);
        startAnimation(animation);
    }
}
