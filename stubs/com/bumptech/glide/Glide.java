// Stand-in for the Glide image loader: with(context) then load("file:///path") or load(resource
// id) start a request; centerCrop() crops to fill the view, fitCenter() fits it inside,
// dontAnimate() skips the fade-in (there is none here), placeholder(int) sets the placeholder, and
// into(ImageView) decodes the file (scaled down to the view, at most 1024 px) or the resource into
// the view, showing the placeholder when it can't.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class Glide {
    private final Context context;

    private Glide(Context context) { this.context = context; }

    public static Glide with(Context context) { return new Glide(context); }

    public Request load(String uri) { return new Request(context, uri, 0); }

    public Request load(Integer resId) { return new Request(context, null, resId); }

    public static class Request {
        private final Context context;
        private final String uri;
        private final int resId;
        private int placeholder;
        private ImageView.ScaleType scaleType;

        Request(Context context, String uri, int resId) {
            this.context = context;
            this.uri = uri;
            this.resId = resId;
        }

        public Request centerCrop() {
            scaleType = ImageView.ScaleType.CENTER_CROP;
            return this;
        }

        public Request fitCenter() {
            scaleType = ImageView.ScaleType.FIT_CENTER;
            return this;
        }

        public Request dontAnimate() { return this; }

        public Request placeholder(int placeholderId) {
            placeholder = placeholderId;
            return this;
        }

        public void into(ImageView view) {
            if (scaleType != null) view.setScaleType(scaleType);
            if (uri == null) {
                view.setImageResource(resId);
                return;
            }
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int limit = Math.max(Math.max(view.getWidth(), view.getHeight()), 256);
            limit = Math.min(limit, 1024);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= limit || options.outHeight / (options.inSampleSize * 2) >= limit) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = options.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else if (placeholder != 0) {
                view.setImageResource(placeholder);
            }
        }
    }
}
