/*
 * Downloads the diploma template image for the competition and the participant's roll, draws the
 * participant's name, category, result and position onto it, and shows the result. Text placement
 * and font come from the competition line. The right button shares whatever the image view
 * currently renders.
 */
package com.dravitro.ilank.raanana.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.interfaces.ImageDownloadTaskInterface;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ImageDownloadTask;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.activities.WithRightButtonActivity;

public class DiplomaActivity extends WithRightButtonActivity implements ImageDownloadTaskInterface {

    LineInMain compLine;
    LineInEnrollment participant;
    ImageView diplomaImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diploma);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        diplomaImageView = findViewById(R.id.diplomaImageView);
        progressBar = findViewById(R.id.progressBar);

        Gson gson = new Gson();
        String compLineStr = this.getIntent().getStringExtra("compLineStr");
        String participantStr = this.getIntent().getStringExtra("participantStr");

        compLine = gson.fromJson(compLineStr, LineInMain.class);
        participant = gson.fromJson(participantStr, LineInEnrollment.class);

        // The template path depends on both the competition number and participant.Rolls, so each
        // roll can have its own diploma image.
        String url = "https://www.racetiming.example/static/img/races_imges/"+compLine.comp+"/diploma"+participant.Rolls+".jpg";

        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);

        // The spinner is stopped in bitMapDownloaded only when an image arrives; on failure the
        // activity finishes instead.
        startAnimate();
        imageDownloadTask.execute(url);
    }



    @Override
    public void bitMapDownloaded(Bitmap bitmap) {
        // A failed or missing download closes the screen after a short toast.
        if (bitmap == null)
        {
            Toast.makeText(this,"diploma not found",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String drawedStr = "name: "+participant.getFullNAme()+"\ncatrgory: "+participant.sectionName+"\nresult: "+participant.score+"\nposition: "+participant.RollPlaceSex;
        // The text block is drawn at compLine.getDiplomaPoint() with compLine.diplomaFont onto the
        // downloaded image.
        Bitmap bitmap2 = Utils.drawStringonBitmap(bitmap,drawedStr,compLine.getDiplomaPoint(),compLine.diplomaFont);

        diplomaImageView.setImageBitmap(bitmap2);
        stopAnimate();

    }

    @Override
    protected void rightBtnClicked() {
        try {
            // Enabling the drawing cache makes getDrawingCache return the view as rendered,
            // including the drawn text.
            diplomaImageView.setDrawingCacheEnabled(true);

            Bitmap bitmap = diplomaImageView.getDrawingCache();

            // If no rendering exists yet, such as before the image loads, nothing is shared.
            if (bitmap == null) return;

            ShareManager.shareImageBitMap(bitmap, this);
        }
        catch (Exception e)
        {
            Toast.makeText(this,"share failed",Toast.LENGTH_SHORT).show();
        }
    }
}
