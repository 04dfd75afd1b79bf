package com.dravitro.ilank.goldfish.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Images kept by name in the app's cache folder "images".
 */
public class CacheManager {

    public static File getFolder() {
        return new File(MyApplication.factory().getCacheDir(), "images");
    }

    /**
     * The cached image, or FileNotFoundException when nothing is cached under name (null when the
     * file cannot be decoded).
     */
    public static Bitmap readBitmap(String name) throws FileNotFoundException {
        File file = new File(getFolder(), name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    // PNG for names ending in .png, JPEG otherwise; a failed write leaves nothing cached
    public static void writeBitmap(Bitmap bmp, String name) {
        if (bmp == null || name == null) {
            return;
        }
        Bitmap.CompressFormat format = name.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File folder = getFolder();
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bmp.compress(format, 90, out);
        } catch (IOException e) {
            // not cached: the image is downloaded again next time
        }
    }

    // the event's square image (the drawer header)
    public static void setImageFromUrl(ImageView img, int comp, int v) {
        UrlImageViewHelper.setUrlDrawable(img, Utils.getEventImage(comp, v, Utils.EventImageType.square));
    }
}
