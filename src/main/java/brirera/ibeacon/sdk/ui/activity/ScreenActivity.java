/*
 * Binds a NearbyContent to the title, body and image views and ties the activity's lifetime to
 * AnimationView. onCreate looks up every view before it checks the extra, so the public fields are
 * set even when the activity finishes early. The image is loaded by ImageLoadTask, which reaches
 * the loading indicator and image view through those public fields. Without an image URL, both are
 * hidden at once. Leaving goes through the hide animation, whose end callback calls finish.
 */
package brirera.ibeacon.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import brirera.ibeacon.sdk.R;
import brirera.ibeacon.sdk.content.data.Image;
import brirera.ibeacon.sdk.content.data.NearbyContent;
import brirera.ibeacon.sdk.settings.Debug;
import brirera.ibeacon.sdk.ui.view.AnimationView;
import brirera.ibeacon.sdk.ui.view.LoadingView;

import unnamed.ImageLoadTask;

/**
 * Shows a nearby content (title, body and optional image) that arrives as the intent extra
 * "nearbyContentItem". The content slides in when the screen opens and out on back.
 */
public class ScreenActivity extends Activity {
    private final static String TAG = ScreenActivity.class.getSimpleName();

    // Used by ImageLoadTask.
    public LoadingView loadingIndicator;
    public ImageView contentImageView;

    private AnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);

        animationView = findViewById(R.id.screen_animation_view);
        TextView titleView = findViewById(R.id.screen_title);
        TextView bodyView = findViewById(R.id.screen_body);
        contentImageView = findViewById(R.id.screen_image);
        loadingIndicator = findViewById(R.id.screen_loading);

        NearbyContent item = getIntent().getParcelableExtra("nearbyContentItem");
        if (item == null) {
            if (Debug.isLog()) {
                Log.e(TAG, "no nearby content item");
            }
            finish();
            return;
        }

        titleView.setText(item.getTitle());
        String body = item.getBody();
        // Only content typed html is parsed as markup; other types, and a null body, are set as
        // the given text.
        if ("html".equals(item.getType()) && body != null) {
            bodyView.setText(Html.fromHtml(body));
        } else {
            bodyView.setText(body);
        }

        Image image = item.getImage();
        // Both a missing image and an image without a URL lead to the hidden branch.
        String imageUrl = image != null ? image.getUrl() : null;
        if (imageUrl != null) {
            new ImageLoadTask(this, contentImageView).execute(imageUrl);
        } else {
            contentImageView.setVisibility(View.GONE);
            // No download follows, so the indicator is hidden here at once.
            loadingIndicator.setActive(false);
        }

        // finish runs only when the hide animation ends, so the slide-out plays before the
        // activity closes.
        animationView.setOnHideAnimationEnd(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        animationView.playAnimation(true);
    }

    /**
     * Plays the hide animation; the activity finishes when it ends.
     */
    @Override
    public void onBackPressed() {
        animationView.playAnimation(false);
    }
}
