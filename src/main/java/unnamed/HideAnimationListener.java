/*
 * Listens to the animation that hides an AnimationView. It makes the view visible when the
 * animation starts so the hide can be drawn, and runs the view's optional onHideStart and
 * onHideEnd callbacks. The view is set to GONE once the animation ends.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import brirera.ibeacon.sdk.settings.Debug;
import brirera.ibeacon.sdk.ui.view.AnimationView;

public final class HideAnimationListener implements Animation.AnimationListener {
    private AnimationView view;

    public HideAnimationListener(AnimationView view){
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (Debug.isLog()) {
            Log.d(AnimationView.getLogTag(), "AnimationHide Start");
        }
        view.setVisibility(View.VISIBLE);
        if(view.onHideStart != null) view.onHideStart.run();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (Debug.isLog()) {
            Log.d(AnimationView.getLogTag(), "AnimationHide End");
        }
        // onHideEnd runs while the view is still visible; the view becomes GONE only afterwards.
        if(view.onHideEnd != null) view.onHideEnd.run();
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
