/*
 * Stand-in for the Xplosion library's XplosionView, which no registry here serves: an image view
 * whose likeAnimation pops it and tells the listener when the animation ends.
 */
package uk.bandev.xplosion;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XplosionView extends ImageView {
    public XplosionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void likeAnimation(Animator.AnimatorListener listener) {
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(listener);
    }
}
