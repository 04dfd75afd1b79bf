/*
 * Displays a screenshot of the selfie frame and lets the user share it or post it with a
 * description. Posting first uploads a compressed bitmap. With the returned image name it then
 * records the selfie through a second request, caches the bitmap under that name, and returns a
 * SelfieImg with RESULT_OK. The frame arrives through the static frameLayout, which the caller
 * sets before start and onDestroy clears.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.function.Function;

public class ShareSelfieActivity extends BaseActivity {

    /**
     * Must be non-null by onCreate, where it is screenshotted.
     */
    static RelativeLayout frameLayout;
    ImageView snapShot;
    Button postBtn;
    Button shareBtn;
    static private String tag = "ShareSelfieActivity";
    LineInEnrollment participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_selfie);

        Gson gson = new Gson();
        String participantStr = this.getIntent().getStringExtra("participantStr");
        participant = gson.fromJson(participantStr, LineInEnrollment.class);

        snapShot = findViewById(R.id.snapShot);
        postBtn = findViewById(R.id.postBtn);
        shareBtn = findViewById(R.id.shareBtn);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);

        // The snapshot is taken once, so later changes on the camera screen do not reach it.
        Bitmap bitmap = SelfieActivity.takescreenshot(frameLayout);
        snapShot.setImageBitmap(bitmap);

        shareBtn.setOnClickListener((view) -> {
            // Shares the bitmap read back from the image view.
            ShareManager.shareImageBitMap(Utils.getBitmapFromImageView(snapShot), this);
        });

        postBtn.setOnClickListener((view) -> {
            // Posting starts only from the input dialog's callback, with the text the user
            // entered.
            Utils.displayInputAlertQuestion(this, "Image Description", "you can add image description", InputType.TYPE_CLASS_TEXT, (String text) -> {
                postImage(text);
                return null;
            });
        });

        topTitle.setText("Selfie Finisher");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity, whatever its result code, makes this screen report RESULT_OK and
        // close.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        frameLayout = null;
    }

    /**
     * A null description becomes empty; if the image view yields no bitmap, nothing is posted and
     * no spinner starts.
     */
    private void postImage(String description) {
        if (description == null)
            description = "";

        Bitmap bitmap = Utils.getBitmapFromImageView(snapShot);

        if (bitmap == null) {
            return;
        }
        startAnimate();

        // The compressed bitmap is both uploaded and cached, so the cache holds exactly what the
        // server received.
        Bitmap bitmap_compress = Utils.compressBitmap(bitmap);
        String url = "https://www.images.example/uploadImage.php";
        // An effectively final copy is needed because description is reassigned above and is used
        // inside the lambdas.
        String descriptionFinal = description;

        ApiManager.uploadImage(url, bitmap_compress, (String imageName) -> {
            // A null name means the upload failed; the spinner stops and the screen stays open.
            if (imageName == null) {
                stopAnimate();
                return null;
            }
            String encodedDescription;
            // UTF-8 is always supported, so the fallback to raw text is not reached in practice.
            // Example: "Finish line!" encodes to "Finish+line%21".
            try {
                encodedDescription = URLEncoder.encode(descriptionFinal, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedDescription = descriptionFinal;
            }
            // Only the description is encoded; comp, number and the image name are added as they
            // are.
            String recordUrl = "https://www.services.example/apis/inserSelfieImgRecord.php?comp=" + participant.comp +
            "&number=" + participant.number +
            "&imageName=" + imageName +
            "&description=" + encodedDescription;

            ApiManager.performRequest(recordUrl, 0, ApiManager.RequestType.noResponse, new Function<BaseLine[], Void>() {
                @Override
                public Void apply(BaseLine[] baseLines) {
                    // A null array means the record request failed; the image is then neither
                    // cached nor returned.
                    if (baseLines == null) {
                        stopAnimate();
                        return null;
                    }
                    CacheManager.writeBitmap(bitmap_compress, imageName);
                    // The SelfieImg keeps the unencoded description.
                    SelfieImg selfieImg = new SelfieImg(0, participant.comp, participant.number, descriptionFinal, imageName, null);
                    stopAnimate();
                    Intent i = new Intent();
                    i.putExtra("selfieImg", selfieImg);
                    setResult(RESULT_OK, i);
                    // SelfieActivity receives RESULT_OK with this intent and forwards it to its
                    // own caller.
                    finish();
                    return null;
                }
            });
            return null;
        });
    }
}
