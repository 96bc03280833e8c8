/*
 * Downloads one image URL in the background and shows it. onPreExecute and onPostExecute run on
 * the UI thread and toggle the activity's loading indicator, while doInBackground fetches and
 * decodes the bitmap. The result goes to the ImageView passed in, which may differ from the
 * activity's contentImageView that is cleared at the start.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import brirera.ibeacon.sdk.settings.Debug;
import brirera.ibeacon.sdk.ui.activity.ScreenActivity;

public final class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageView imageView;
    private ScreenActivity activity;
    public ImageLoadTask(ScreenActivity activity, ImageView imageView){
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        activity.loadingIndicator.setActive(true);
        activity.contentImageView.setImageBitmap(null);
    }

    @Override
    protected Bitmap doInBackground(String... url) {
        return downloadBitmap(url);
    }

    @Override
    protected void onPostExecute(Bitmap result){
        activity.loadingIndicator.setActive(false);
        imageView.setImageBitmap(result);
    }

    /**
     * Only the first URL is used. Any failure, including an empty argument list, is caught and
     * yields null, and decodeStream also gives null for data it cannot decode, so onPostExecute
     * then clears the image.
     */
    private static Bitmap downloadBitmap(String... url) {
        Bitmap b = null;
        try {
            InputStream stream = new URL(url[0]).openStream();
            b = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            if (Debug.isLog()) {
                Log.e("Error", e.getMessage());
            }
        }
        return b;
    }
}
