/*
 * Shows a camera preview beside the participant's event banner, score, category and name. The user
 * can take a photo and combine it with these race details. A capture is decoded, passed through
 * Utils.mirrorBitmap and shown in the image view, and then ShareSelfieActivity is opened. The
 * frame layout is handed over through a static field so the share screen can snapshot the whole
 * composition. Each lifecycle and permission callback is forwarded to CameraKitView. A RESULT_OK
 * from the share screen is passed on to this activity's caller, and then this screen closes.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camerakit.CameraKitView;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

public class SelfieActivity extends BaseActivity {
    private CameraKitView cameraKitView;
    /**
     * The view handed to ShareSelfieActivity and captured there by takescreenshot.
     */
    RelativeLayout frameLayout;
    ImageButton takeImgBtn;
    ImageView imageView;
    ImageView eventLongImage;
    TextView resultTextView;
    TextView nameTextView;
    TextView categorieTextView;
    LineInEnrollment participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie);
        frameLayout = findViewById(R.id.frameLayout);
        takeImgBtn = findViewById(R.id.takeImgBtn);
        imageView = findViewById(R.id.imageView);
        eventLongImage = findViewById(R.id.eventLongImage);
        resultTextView = findViewById(R.id.resultTextView);
        nameTextView = findViewById(R.id.nameTextView);
        categorieTextView = findViewById(R.id.categorieTextView);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Gson gson = new Gson();
        String participantString = this.getIntent().getStringExtra("participantStr");
        participant = gson.fromJson(participantString, LineInEnrollment.class);

        topTitle.setText("Selfie Finisher");

        // Banner URL for the participant's competition, loaded by URL into eventLongImage.
        String url = Utils.getEventImage(participant.comp, 0, Utils.EventImageType.longg);
        UrlImageViewHelper.setUrlDrawable(eventLongImage, url);
        resultTextView.setText(participant.score);
        categorieTextView.setText(participant.sectionName);
        // The name is shown as Pname followed by Fname.
        nameTextView.setText(participant.Pname + " " + participant.Fname);


        cameraKitView = findViewById(R.id.camera);

        takeImgBtn.setOnClickListener( (view) ->
                cameraKitView.captureImage(new CameraKitView.ImageCallback() {
            @Override
            public void onImage(CameraKitView cameraKitView, final byte[] capturedImage) {
                // The photo is made visible before the share screen opens, so the snapshot taken
                // there includes it.
                Bitmap bitmap = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);
                bitmap = Utils.mirrorBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                moveToShareActivity();
            }
        }));
    }

    /**
     * The static frameLayout must be set before the activity starts, because ShareSelfieActivity
     * reads it in onCreate. Request code 1 is not checked when the result comes back.
     */
    final void moveToShareActivity() {
        Intent i = new Intent(this, ShareSelfieActivity.class);
        i.putExtra("participantStr", new Gson().toJson(participant));
        ShareSelfieActivity.frameLayout = frameLayout;
        startActivityForResult(i, 1);
    }


    /**
     * Builds the view's drawing cache and copies it into a new Bitmap before the cache is turned
     * off. The view must already be laid out so the cache exists.
     */
    public static Bitmap takescreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, with its data; any other result leaves the camera screen
        // open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onStart(){
        super.onStart();
        cameraKitView.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
        cameraKitView.onResume();
        // Hides the previous capture, so returning from the share screen shows the live preview
        // again.
        imageView.setVisibility(View.GONE);
    }
    @Override
    protected void onPause(){
        // The camera is paused and stopped before the superclass call, mirroring the start order.
        cameraKitView.onPause();
        super.onPause();
    }
    @Override
    protected void onStop(){
        cameraKitView.onStop();
        super.onStop();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
