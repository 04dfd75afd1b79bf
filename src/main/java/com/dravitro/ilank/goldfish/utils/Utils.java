package com.dravitro.ilank.goldfish.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravitro.ilank.goldfish.activities.PersonalActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.Function;

public class Utils {

    // actions of the app's local broadcasts
    public enum BroadcastMessage {networkStateChanged, selfiesChanged}

    // the two pictures of an event: the long banner and the square one
    public enum EventImageType {longg, square}

    // prepares the image cache folder that CacheManager and cleancashe use
    public static void instantiate() {
        CacheManager.getFolder().mkdirs();
    }

    // empties the image cache folder
    public static void cleancashe() {
        File[] files = CacheManager.getFolder().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * True when name is made of the letters a-z, A-Z and digits only (spaces allowed too when
     * allowSpaces), so Hebrew names are not alphanumeric.
     */
    public static boolean isAlphaNumeric(String name, boolean allowSpaces) {
        if (name == null) {
            return false;
        }
        return name.matches(allowSpaces ? "[a-zA-Z0-9 ]+" : "[a-zA-Z0-9]+");
    }

    // something besides white space
    public static boolean chekStringValidity(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // opens the participant's page in the event, with the extras PersonalActivity reads
    public static void displayPersonalPage(LineInMain compline, LineInEnrollment participant, Activity activity) {
        Gson gson = new Gson();
        Intent intent = new Intent(activity, PersonalActivity.class);
        intent.putExtra("MyObjectAsString", gson.toJson(participant));
        intent.putExtra("comp", "" + compline.comp);
        intent.putExtra("compline", gson.toJson(compline));
        activity.startActivity(intent);
    }

    public static void displayAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks for a line of text (inputType as in android.text.InputType). OK hands
     * the text to cb; cancel does nothing.
     */
    public static void displayInputAlertQuestion(Activity activity, String title, String message, int inputType, Function<String, Void> cb) {
        EditText input = new EditText(activity);
        input.setInputType(inputType);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> cb.apply(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A copy of bmp with text drawn in black at fontSize px, its first line's baseline at point and
     * each "\n" line below the previous.
     */
    public static Bitmap drawStringonBitmap(Bitmap bmp, String text, Point point, int fontSize) {
        Bitmap result = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        float y = point.y;
        for (String line : text.split("\n")) {
            canvas.drawText(line, point.x, y, paint);
            y += paint.getFontSpacing();
        }
        return result;
    }

    // scaled to width, keeping the aspect ratio
    public static Bitmap getResizedBitmap(Bitmap bmp, int width) {
        if (width <= 0 || bmp.getWidth() <= 0) {
            return bmp;
        }
        int height = Math.max(1, Math.round((float) bmp.getHeight() * width / bmp.getWidth()));
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    // flipped left to right (the front camera's mirror image)
    public static Bitmap mirrorBitmap(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    // re-encoded as JPEG at quality 50, for a small upload
    public static Bitmap compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // the bitmap the ImageView shows, or null when it shows none
    public static Bitmap getBitmapFromImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    // the address of an event's picture; v is the picture's version, so a new one is fetched anew
    public static String getEventImage(int comp, int v, EventImageType type) {
        String file = type == EventImageType.longg ? "long.jpg" : "square.jpg";
        return ApiManager.route("https://www.raceboard.example/static/img/races_imges/" + comp + "/" + file + "?v=" + v);
    }
}
