package brirera.ibeacon.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Indeterminate progress indicator that is visible only while active.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
        // Both constructors force indeterminate mode, which overrides any indeterminate attribute
        // set in layout XML.
        setIndeterminate(true);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Shows the indicator (VISIBLE) while active and hides it (GONE) otherwise.
     */
    public void setActive(boolean active) {
        // GONE rather than INVISIBLE, so a hidden indicator takes no layout space.
        setVisibility(active ? View.VISIBLE : View.GONE);
    }
}
