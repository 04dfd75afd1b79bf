/*
 * Builds a participant's diploma: it downloads the competition's diploma image, writes the
 * participant's details onto it and shows the result. onCreate decodes the competition line and
 * participant from JSON extras and starts ImageDownloadTask with this activity as callback. The
 * task reports back through bitMapDownloaded. The right button shares what the image view
 * currently displays.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.interfaces.ImageDownloadTaskInterface;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.ImageDownloadTask;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

public class DiplomaActivity extends WithRightButtonActivity implements ImageDownloadTaskInterface {
    LineInEnrollment participant;
    LineInMain compLine;
    ImageView diplomaImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diploma);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        diplomaImageView = findViewById(R.id.diplomaImageView);
        progressBar = findViewById(R.id.progressBar);

        Gson mGson = new Gson();
        Intent mIntent = getIntent();
        String _compline = mIntent.getStringExtra("compLineStr");
        String _participant = mIntent.getStringExtra("participantStr");

        compLine = mGson.fromJson(_compline, LineInMain.class);
        participant = mGson.fromJson(_participant, LineInEnrollment.class);

        String comp = ""+compLine.comp;
        String prefix = "https://www.raceboard.example/static/img/races_imges/";
        // The image is chosen per competition and per roll; for example, comp 12 and Rolls 3 give
        // a path ending in "12/diploma3.jpg".
        String diplomaURL = prefix+comp+"/diploma"+participant.Rolls+".jpg";

        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this);
        // Progress starts here and is stopped in bitMapDownloaded only after a bitmap arrives; on
        // failure the activity closes instead.
        startAnimate();
        imageDownloadTask.execute(diplomaURL);
    }

    public void bitMapDownloaded(Bitmap bm) {
        // A null bitmap means the image could not be fetched, so the user gets a toast and the
        // page closes.
        if (bm == null) {
            Toast.makeText(this, "diploma not found", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        String topText = "name: "+participant.getFullNAme()+"\n"+
                "catrgory: "+participant.sectionName+"\n"+
                "result: "+participant.score+"\n"+
                "position: "+participant.RollPlaceSex;

        // The competition line supplies both the position and the font used for the four text
        // lines.
        bm = Utils.drawStringonBitmap(bm, topText, compLine.getDiplomaPoint(), compLine.diplomaFont);
        diplomaImageView.setImageBitmap(bm);

        stopAnimate();
    }

    /**
     * Shares the ImageView's drawing cache, which is what is on screen, not the bitmap held by the
     * download callback.
     */
    protected void rightBtnClicked()
    {
        try
        {
            diplomaImageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = diplomaImageView.getDrawingCache();
            // Before an image has been set, the cache can be null, and nothing is shared.
            if(bitmap == null) return;
            ShareManager.shareImageBitMap(bitmap, this);
        }
        catch (Exception e){
            Toast.makeText(this, "share failed", Toast.LENGTH_SHORT).show();
        }
    }
}
