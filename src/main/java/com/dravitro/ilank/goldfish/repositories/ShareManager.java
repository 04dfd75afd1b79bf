package com.dravitro.ilank.goldfish.repositories;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares an image through the system chooser. The file:// Uri works because MyApplication
 * installs an empty StrictMode VM policy.
 */
public class ShareManager {

    // nothing is shared when bmp is null or cannot be written; the chooser is started for a
    // result, so the caller's onActivityResult runs when the user comes back from it
    public static void shareImageBitMap(Bitmap bmp, Activity activity) {
        if (bmp == null) {
            return;
        }
        File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(folder, "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivityForResult(Intent.createChooser(intent, "Share"), 0);
    }
}
