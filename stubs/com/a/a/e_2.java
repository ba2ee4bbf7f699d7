// Stand-in for the image loader the app calls as com.a.a.e_2: b(context) then a("file:///path")
// or a(resource id) start a request; a() crops to fill the view, b() fits it inside, c() skips
// the fade-in (there is none here), a(int) sets the placeholder, and a(ImageView) decodes the file
// (scaled down to the view, at most 1024 px) or the resource into the view, showing the
// placeholder when it can't.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class e_2 {
    private final Context context;

    private e_2(Context context) { this.context = context; }

    public static e_2 b(Context context) { return new e_2(context); }

    public Request a(String uri) { return new Request(context, uri, 0); }

    public Request a(Integer resId) { return new Request(context, null, resId); }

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

        public Request a() {
            scaleType = ImageView.ScaleType.CENTER_CROP;
            return this;
        }

        public Request b() {
            scaleType = ImageView.ScaleType.FIT_CENTER;
            return this;
        }

        public Request c() { return this; }

        public Request a(int placeholderId) {
            placeholder = placeholderId;
            return this;
        }

        public void a(ImageView view) {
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
