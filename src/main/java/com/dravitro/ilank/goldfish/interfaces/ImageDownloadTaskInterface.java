/*
 * Callback that receives the Bitmap of a finished image download.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.graphics.Bitmap;

public interface ImageDownloadTaskInterface {
    void bitMapDownloaded(Bitmap bitmap);
}
