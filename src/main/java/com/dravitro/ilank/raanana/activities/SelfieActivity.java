/*
 * Shows a live camera view beside the event's banner image and the participant's result, name and
 * category. On capture, the image is decoded, mirrored and shown. ShareSelfieActivity is then
 * started with the participant as JSON and with frameLayout handed over through its static field,
 * so it can take a screenshot. An OK result from the share screen is passed straight back to this
 * activity's caller, and the lifecycle and permission callbacks below are forwarded to
 * CameraKitView.
 */
package com.dravitro.ilank.raanana.activities;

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
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.utils.Utils;

public class SelfieActivity extends BaseActivity {
    private CameraKitView cameraKitView;
    ImageButton takeImgBtn;
    ImageView imageView;

    ImageView eventLongImage;
    TextView resultTextView;
    TextView nameTextView;
    TextView categorieTextView;

    LineInEnrollment participant;
    RelativeLayout frameLayout;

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
        // The participant arrives as JSON under participantStr and is encoded the same way again
        // for the share screen.
        participant = gson.fromJson(getIntent().getStringExtra("participantStr"), LineInEnrollment.class);

        topTitle.setText("Selfie Finisher");


        // Index 0 and the longg type select which event image URL Utils builds for the banner
        // view.
        String url = Utils.getEventImage(participant.comp, 0, Utils.EventImageType.longg);
        UrlImageViewHelper.setUrlDrawable(eventLongImage, url);

        resultTextView.setText(participant.score);

        categorieTextView.setText(participant.sectionName);
        nameTextView.setText(participant.Pname+" "+participant.Fname);

        cameraKitView = findViewById(R.id.camera);


        takeImgBtn.setOnClickListener((v)->{
            cameraKitView.captureImage(new CameraKitView.ImageCallback() {
                @Override
                public void onImage(CameraKitView cameraKitView, byte[] capturedImage) {
                    // The image is made visible before the share screen opens, since that screen
                    // takes its screenshot of frameLayout in its own onCreate.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);
                    bitmap = Utils.mirrorBitmap(bitmap);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                    moveToShareActivity();
                }
            });

        });
    }

    final void moveToShareActivity() {
        Intent i = new Intent(this, ShareSelfieActivity.class);
        String participantStr = new Gson().toJson(participant);
        i.putExtra("participantStr", participantStr);
        // Handed over through a static field because a View cannot travel in an intent extra; the
        // share screen clears the field in onDestroy.
        ShareSelfieActivity.frameLayout = frameLayout;

        // Request code 1 is not checked in onActivityResult; only the result code matters.
        startActivityForResult(i, 1);

    }

    public static Bitmap takescreenshot(View v) {
        v.setDrawingCacheEnabled(true);

        v.buildDrawingCache(true);
        // Copies the view's drawing cache into a Bitmap, then turns the cache off again.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result keeps the camera open, and onResume hides the last captured image so a
        // new one can be taken.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        cameraKitView.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        cameraKitView.onResume();
        imageView.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        // The camera is paused and stopped before the superclass calls, the reverse of onStart and
        // onResume, where it starts after them.
        cameraKitView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraKitView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
