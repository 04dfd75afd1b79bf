/*
 * Shows a screenshot of the selfie frame handed over by SelfieActivity and lets the user share it
 * or post it with a description. Posting uploads the compressed image, records it with the
 * participant's comp and number through a second request, caches it locally and returns a new
 * SelfieImg to the caller with RESULT_OK. Any result from an activity this screen starts also ends
 * it with RESULT_OK.
 */
package com.dravitro.ilank.raanana.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShareSelfieActivity extends BaseActivity  {
    ImageView snapShot;
    Button shareBtn;
    Button postBtn;

    /**
     * Set by SelfieActivity just before this activity starts and read once in onCreate; cleared in
     * onDestroy so the other activity's view is not held.
     */
    static RelativeLayout frameLayout;

    LineInEnrollment participant;

    private static String tag = "ShareSelfieActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_selfie);

        Gson gson = new Gson();
        String participantStr = getIntent().getStringExtra("participantStr");
        participant = gson.fromJson(participantStr, LineInEnrollment.class);

        snapShot = findViewById(R.id.snapShot);
        postBtn = findViewById(R.id.postBtn);
        shareBtn = findViewById(R.id.shareBtn);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);


        // Taken in onCreate, so it shows frameLayout as it was when this screen opened.
        Bitmap bitmap = SelfieActivity.takescreenshot(frameLayout);
        snapShot.setImageBitmap(bitmap);

        shareBtn.setOnClickListener((view)->{
            ShareManager.shareImageBitMap(Utils.getBitmapFromImageView(snapShot), this);
        });

        postBtn.setOnClickListener((view)->{
            // The entered description goes to postImage, which treats null as an empty
            // description.
            Utils.displayInputAlertQuestion(this, "Image Description", "you can add image description",
                    InputType.TYPE_CLASS_TEXT, (description)->{
                        postImage(description);
                        return null;
                    });
        });

        topTitle.setText("Selfie Finisher");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns RESULT_OK without data, so SelfieActivity also finishes but passes on no
        // selfieImg extra.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        frameLayout = null;
    }

    private void postImage(String description) {
        if(description == null)
            description = "";

        Bitmap bitmap = Utils.getBitmapFromImageView(snapShot);
        if(bitmap == null)
            return;

        startAnimate();
        // The compressed bitmap is the one uploaded and later cached; finalBitmap and
        // finalDescription are the effectively final copies the lambdas need.
        bitmap = Utils.compressBitmap(bitmap);
        Bitmap finalBitmap = bitmap;
        String finalDescription = description;
        ApiManager.uploadImage("https://www.images.example/uploadImage.php", bitmap, (imageName)->{
            // On a null image name the spinner stops and the screen stays open.
            if(imageName == null) {
                stopAnimate();
                return null;
            }

            // imageName and description are URL-encoded; comp and number are appended as they are.
            String url = "https://api.example/apis/inserSelfieImgRecord.php?comp="+participant.comp+
                    "&number="+participant.number+"&imageName="+encodeParam(imageName)+"&description="+ encodeParam(finalDescription);

            ApiManager.performRequest(url, 0, ApiManager.RequestType.noResponse, (res)->{
                if(res == null) {
                    stopAnimate();
                    return null;
                }

                // Cached under the image name returned by the upload, matching the imageName
                // stored in the SelfieImg below.
                CacheManager.writeBitmap(finalBitmap, imageName);

                SelfieImg selfieImg = new SelfieImg(0, participant.comp, participant.number, finalDescription,
                        imageName, null);

                stopAnimate();

                Intent data = new Intent();
                // SelfieImg must be Parcelable or Serializable to go into this extra.
                data.putExtra("selfieImg", selfieImg);
                setResult(RESULT_OK, data);

                finish();

                return null;
            });

            return null;
        });
    }

    /**
     * Encodes with UTF-8, which every Java platform must support, so the checked exception does
     * not occur; for example, "my run!" becomes "my+run%21".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
