package com.dravitro.ilank.goldfish.repositories;

import com.dravitro.ilank.goldfish.interfaces.ImageDownloadTaskInterface;

/**
 * Downloads one image off the main thread and hands it to the delegate on the main thread
 * (null when the download gave nothing).
 */
public class ImageDownloadTask {
    private final ImageDownloadTaskInterface delegate;

    public ImageDownloadTask(ImageDownloadTaskInterface delegate) {
        this.delegate = delegate;
    }

    public void execute(String url) {
        ApiManager.downloadImage(url, bitmap -> {
            delegate.bitMapDownloaded(bitmap);
            return null;
        });
    }
}
