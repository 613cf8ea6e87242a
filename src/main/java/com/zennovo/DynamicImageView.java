/*
 * Downloads and decodes a picture from a URL in an AsyncTask and shows it in this ImageView.
 * doInBackground opens and decodes the stream on a worker thread, and onPostExecute then sets the
 * bitmap on the UI thread.
 */
package com.zennovo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that fetches its picture from a URL off the UI thread.
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        // Each call starts its own task and nothing cancels an earlier one, so the task that
        // finishes last decides the picture.
        new LoadingImageTask().execute(url);
    }

    private class LoadingImageTask extends AsyncTask<String, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                Log.e("DynamicImageView", "cannot load " + urls[0], e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Null comes from any exception or from a stream BitmapFactory cannot decode, and the
            // view then keeps whatever picture it had.
            if (bitmap != null)
                setImageBitmap(bitmap);
        }
    }
}
