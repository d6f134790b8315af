/*
 * Receives the outcome of an image download: a bitmap or file, or a failure.
 */
package com.example.administrator.dxuser.utlis;

import android.graphics.Bitmap;

import java.io.File;

/** Result of a DownLoadImageService. */
public interface ImageDownLoadCallBack {
    void onDownLoadSuccess(File file);

    void onDownLoadSuccess(Bitmap bitmap);

    void onDownLoadFailed();
}
