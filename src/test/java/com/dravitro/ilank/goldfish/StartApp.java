/*
 * Launches the app's launcher activity and saves a picture of its screen. The launcher is found by
 * asking the package manager for the ACTION_MAIN / CATEGORY_LAUNCHER activity in the app's own
 * package, and exactly one must match. After one pass of the main looper, the window's decor view
 * is measured and laid out at 480 by 800. Native graphics mode then draws it into a bitmap that is
 * written out as a PNG.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches the manifest's launcher activity against the stand-in server and writes a
 * picture of its screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the launcher does not extend AppCompatActivity.
        Class<? extends AppCompatActivity> activityClass = Class.forName(found.get(0).activityInfo.name).asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric
                .buildActivity(activityClass, launcher.setClassName(RuntimeEnvironment.getApplication(), activityClass.getName()))
                .setup().get();
        // A single idle pass runs only what is already queued on the main looper; responses that
        // arrive later are not waited for.
        waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the view tree to 480 by 800, whatever sizes its layouts ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }
}
