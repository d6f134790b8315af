/*
 * Loads url once through Glide at the picture's original size on the calling thread. It reports
 * the bitmap, or failure for any exception.
 */
package com.example.administrator.dxuser.utlis;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/** Fetches a picture at its own size through Glide; run it off the main thread. */
public class DownLoadImageService implements Runnable {
    private final Context context;
    private final String url;
    private final ImageDownLoadCallBack callBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        Bitmap bitmap;
        try {
            // get() waits until the load is done, so this thread blocks until then.
            bitmap = Glide.with(context).load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            callBack.onDownLoadFailed();
            return;
        }
        // This call sits outside the try, so an exception from the callback itself is not turned
        // into onDownLoadFailed.
        callBack.onDownLoadSuccess(bitmap);
    }
}
