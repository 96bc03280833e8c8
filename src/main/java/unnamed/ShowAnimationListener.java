/*
 * Listens to the animation that shows an AnimationView. The view is made visible when the
 * animation starts, and the optional onShowStart and onShowEnd callbacks run at the start and the
 * end. Unlike the hide listener, nothing changes the visibility at the end, so the view stays
 * shown.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import brirera.ibeacon.sdk.settings.Debug;
import brirera.ibeacon.sdk.ui.view.AnimationView;

public final class ShowAnimationListener implements Animation.AnimationListener {
    private AnimationView view;

    public ShowAnimationListener(AnimationView view){
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (Debug.isLog()) {
            Log.d(AnimationView.getLogTag(), "AnimationShow Start");
        }
        view.setVisibility(View.VISIBLE);
        if(view.onShowStart != null) view.onShowStart.run();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (Debug.isLog()) {
            Log.d(AnimationView.getLogTag(), "AnimationShow End");
        }
        if(view.onShowEnd != null) view.onShowEnd.run();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
