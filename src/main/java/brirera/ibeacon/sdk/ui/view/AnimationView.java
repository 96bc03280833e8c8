/*
 * Wraps a RelativeLayout that shows and hides itself with view animations loaded from resources.
 * Every constructor loads three animations (first-show, show and hide) and leaves the view GONE.
 * playAnimation cancels whatever is running, then starts the animation that matches the request
 * and whether a show was played before. The two show animations share one listener and the hide
 * animation has another, each built around this view. The four public Runnable fields are filled
 * by the setters for callers to hook into.
 */
package brirera.ibeacon.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import brirera.ibeacon.sdk.R;
import brirera.ibeacon.sdk.settings.Debug;

import unnamed.HideAnimationListener;
import unnamed.ShowAnimationListener;

public class AnimationView extends RelativeLayout {
    private final static String TAG = AnimationView.class.getSimpleName();

    /**
     * Every public constructor passes this resource for both the first-show and the later-show
     * animation, so both start out identical.
     */
    private final static int showAnimationRes = R.anim.animation_view_show;
    private final static int hideAnimationRes = R.anim.animation_view_hide;

    private Animation firstShowAnimation;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Set to false by the first show request and never set back, so only the very first show uses
     * firstShowAnimation.
     */
    private boolean firstShow = true;

    /**
     * Field initialisers run after super() and before the constructor body, so both listeners
     * exist by the time loadAnimations attaches them.
     */
    private final Animation.AnimationListener showListener = new ShowAnimationListener(this);
    private final Animation.AnimationListener hideListener = new HideAnimationListener(this);

    public Runnable onShowStart;
    public Runnable onHideStart;
    public Runnable onShowEnd;
    public Runnable onHideEnd;

    public AnimationView(Context context) {
        this(context, showAnimationRes, showAnimationRes, hideAnimationRes);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, showAnimationRes, showAnimationRes, hideAnimationRes);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, showAnimationRes, showAnimationRes, hideAnimationRes);
    }

    private AnimationView(Context context, int firstShowAnimation, int showAnimation, int hideAnimation) {
        super(context);
        loadAnimations(firstShowAnimation, showAnimation, hideAnimation);
    }

    private AnimationView(Context context, AttributeSet attrs, int firstShowAnimation, int showAnimation, int hideAnimation) {
        super(context, attrs);
        loadAnimations(firstShowAnimation, showAnimation, hideAnimation);
    }

    private AnimationView(Context context, AttributeSet attrs, int defStyle, int firstShowAnimation, int showAnimation, int hideAnimation) {
        super(context, attrs, defStyle);
        loadAnimations(firstShowAnimation, showAnimation, hideAnimation);
    }

    /**
     * Detaches and cancels any animations already held before loading new ones, then binds the
     * show listener to both show animations and the hide listener to the hide animation.
     */
    private void loadAnimations(int firstShowAnimation, int showAnimation, int hideAnimation) {
        if (this.firstShowAnimation != null) {
            this.firstShowAnimation.setAnimationListener(null);
            this.firstShowAnimation.cancel();
        }
        if (this.showAnimation != null) {
            this.showAnimation.setAnimationListener(null);
            this.showAnimation.cancel();
        }
        if (this.hideAnimation != null) {
            this.hideAnimation.setAnimationListener(null);
            this.hideAnimation.cancel();
        }

        this.firstShowAnimation = AnimationUtils.loadAnimation(getContext(), firstShowAnimation);
        this.showAnimation = AnimationUtils.loadAnimation(getContext(), showAnimation);
        this.hideAnimation = AnimationUtils.loadAnimation(getContext(), hideAnimation);

        this.firstShowAnimation.setAnimationListener(showListener);
        this.showAnimation.setAnimationListener(showListener);
        this.hideAnimation.setAnimationListener(hideListener);

        // The view starts out GONE, overriding any visibility given in the layout attributes.
        setVisibility(View.GONE);
    }

    public final void playAnimation(boolean isShow) {
        if (Debug.isLog()) {
            Log.i(TAG, "Animation: isShow = " + isShow);
        }
        // Cancelling every started animation and then calling clearAnimation lets a new request
        // replace one still running, such as a hide issued during a show.
        if (firstShowAnimation.hasStarted())
            firstShowAnimation.cancel();
        if (showAnimation.hasStarted())
            showAnimation.cancel();
        if (hideAnimation.hasStarted())
            hideAnimation.cancel();

        clearAnimation();

        if (isShow) {
            if (firstShow) {
                // reset rewinds the reused animation instance so it plays from its start.
                firstShowAnimation.reset();
                startAnimation(firstShowAnimation);
            } else {
                showAnimation.reset();
                startAnimation(showAnimation);
            }
            // Example: show, hide, show plays firstShowAnimation, then hideAnimation, then
            // showAnimation; hide requests leave the flag alone.
            firstShow = false;
        } else {
            hideAnimation.reset();
            startAnimation(hideAnimation);
        }
    }

    public void setOnShowAnimationStart(Runnable onShowListener) {
        this.onShowStart = onShowListener;
    }

    public void setOnHideAnimationStart(Runnable onHideListener) {
        this.onHideStart = onHideListener;
    }

    public void setOnShowAnimationEnd(Runnable onShowListener) {
        this.onShowEnd = onShowListener;
    }

    public void setOnHideAnimationEnd(Runnable onHideListener) {
        this.onHideEnd = onHideListener;
    }

    public static String getLogTag() {
        return TAG;
    }
}
