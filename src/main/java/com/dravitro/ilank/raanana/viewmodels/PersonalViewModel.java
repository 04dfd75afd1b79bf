/*
 * Holds one participant's personal results page: it derives split times, split distances and an
 * estimated finish time from chip readings, and it manages that participant's selfie images. The
 * lineInChipAllTimes, lineInComproll and unionRolls arrays are filled from outside. setSplitsTimes
 * writes raceTime, legTime and israelTime on each chip line. requestEstimationLines fetches
 * estimation lines once, then runs setSplitsMeters and culcEstimatedFinishTime, which read the
 * raceTime and meters already stored on those lines. Selfies are read from the bitmap cache or
 * downloaded into selfieImgs and checked against ownedSelfieImgs from the local database, with
 * every change reported back through the delegate.
 */
package com.dravitro.ilank.raanana.viewmodels;

import android.graphics.Bitmap;

import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.SimpleSliderableItem;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Culculator;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.function.Function;

public class PersonalViewModel {
    private PersonalViewModelInterface delegate;
    public LineInEnrollment Participant;
    public LineInChipAllTimes[] lineInChipAllTimes;
    public LineInEstimation[] lineInEstimation;
    public LineInComproll[] lineInComproll;
    public UnionRoll[] unionRolls;
    /**
     * Selfies stored in the local database for this participant. issOwned matches names against
     * this list, and trashClicked and imgPosted keep it in step with selfieImgs.
     */
    public LinkedList<SelfieImg> ownedSelfieImgs;
    /**
     * Displayed images in the order they were added; trashClicked and getSelfieSliderableItems
     * index it by row.
     */
    public LinkedList<SelfieImg> selfieImgs = new LinkedList<>();

    /**
     * The owned list is loaded once here, by the participant's comp and number.
     */
    public PersonalViewModel(PersonalViewModelInterface delegate, LineInEnrollment participant){
        this.delegate = delegate;
        Participant = participant;

        ownedSelfieImgs = SqliteDB.getInstance().getSelfiesBy(participant.comp, participant.number);
    }

    public void setSplitsTimes() {
        // BstartTime is used only when the competition's SplitsPersonal is 1 and BstartTime is
        // non-empty; otherwise startTime is used.
        String intervalTime = (delegate.getCompline().SplitsPersonal == 1 && !Participant.BstartTime.equals("")) ? Participant.BstartTime : Participant.startTime;

        // Lines must be in split order, because each leg time reads the raceTime of the line
        // before it.
        for (int i = 0; i < lineInChipAllTimes.length; i++) {
            LineInChipAllTimes line = lineInChipAllTimes[i];

            line.raceTime = Culculator.sandwich(intervalTime, line.Time);
            // The first leg runs from zero; later legs run from the previous line's raceTime. Both
            // raceTime values get ".00" appended so they carry the same hundredths field as the
            // zero string.
            line.legTime = Culculator.sandwich(i>0 ? lineInChipAllTimes[i-1].raceTime + ".00" : "00:00:00.00", line.raceTime + ".00");
            line.israelTime = Culculator.sandwich24("00:00:00.00", line.Time);
        }
    }


    /**
     * Sets each line's meters from the estimation table, keyed by the participant's Rolls and the
     * line's Step. The graph button and table refresh fire only when both arrays exist and there
     * is at least one line.
     */
    public void setSplitsMeters() {
        if (lineInChipAllTimes == null || lineInEstimation == null) return;
        if (lineInChipAllTimes.length < 1) return;

        for (LineInChipAllTimes line : lineInChipAllTimes)
            line.meters = LineInEstimation.getMetersFor(Participant.Rolls, line.Step, lineInEstimation);

        delegate.showSplitsGraphBtn();
        delegate.splitsTableDataChanged();
    }


    public void culcEstimatedFinishTime() {
        // Competitions of type "tri" take the separate triathlon estimate.
        if (delegate.getCompline().Type.equals("tri")) {
            culcEstimatedFinishTimeTri();
            return;
        }

        if (delegate.getCompline().estimateFinishTime != 1) return;
        // Each guard below silently skips the estimate: the competition has it off, the
        // participant already has a RollPlaceSex place, is marked unfit, or there is no data.
        if (Participant.RollPlaceSex > 0) return;
        if (Participant.unfit.equals("True")) return;
        if (lineInChipAllTimes == null) return;
        if (lineInChipAllTimes.length < 1) return;
        if (lineInEstimation == null) return;

        // The meters for Step 5 serve as the total distance, here and in the triathlon variant.
        int totalMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (totalMeters == 0) return;

        LineInChipAllTimes lastLine = lineInChipAllTimes[lineInChipAllTimes.length-1];
        long totalRaceTime = Culculator.StringToMills6(lastLine.raceTime);
        if (totalRaceTime == 0) return;

        int metersNow = lastLine.meters;
        if (metersNow == 0) return;

        // Linear pace extrapolation. For example, 1,800,000 ms (30 min) at 5,000 m with a 10,000 m
        // total gives 1,800,000 / 5,000 × 10,000 = 3,600,000 ms.
        int estimateRaceTime = Math.round(totalRaceTime / (float) metersNow * totalMeters);
        // The start the race times count from, as in setSplitsTimes.
        String intervalTime = (delegate.getCompline().SplitsPersonal == 1 && !Participant.BstartTime.equals("")) ? Participant.BstartTime : Participant.startTime;
        long startTime = Culculator.StringToMills6(Culculator.string8To6(intervalTime));
        long raceDate = delegate.getCompline().dateToMills();
        if (raceDate == 0) return;

        // The estimate stops showing once now is more than 30 minutes past the race date plus the
        // start clock time plus the estimate.
        if (System.currentTimeMillis() > startTime + raceDate + estimateRaceTime + 30*60*1000) return;

        // Finish clock time = start clock time + estimated race time.
        String estimateFinishTime = Culculator.millsToString6(startTime + estimateRaceTime);
        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(estimateFinishTime));
    }

    /**
     * Extrapolates pace only from the Step 4 split, or from the Step 3 split when there is no Step
     * 4 line, onward. This keeps earlier legs out of the pace.
     */
    public void culcEstimatedFinishTimeTri() {
        if (delegate.getCompline().estimateFinishTime != 1) return;
        if (Participant.RollPlaceSex > 0) return;
        if (Participant.unfit.equals("True")) return;
        if (lineInChipAllTimes == null) return;
        if (lineInChipAllTimes.length < 1) return;
        if (lineInEstimation == null) return;

        String intermediateTime = null;
        String intermediateRaceTime = null;
        int intermediateMeters = 0;

        // Only the last line with a matching Step is kept, because each match overwrites the
        // previous one.
        for (LineInChipAllTimes lineInChipAllTime : lineInChipAllTimes)
            if (lineInChipAllTime.Step == 4) {
                intermediateTime = lineInChipAllTime.Time;
                intermediateRaceTime = lineInChipAllTime.raceTime;
                intermediateMeters = lineInChipAllTime.meters;
            }

        if (intermediateTime == null)
            for (LineInChipAllTimes lineInChipAllTime : lineInChipAllTimes)
                if (lineInChipAllTime.Step == 3) {
                    intermediateTime = lineInChipAllTime.Time;
                    intermediateRaceTime = lineInChipAllTime.raceTime;
                    intermediateMeters = lineInChipAllTime.meters;
                }

        if (intermediateTime == null) return;



        // Race time elapsed since the intermediate split, from its raceTime to the latest line's
        // raceTime.
        long totalRaceTimeNow = Culculator.StringToMills6(Culculator.sandwich(intermediateRaceTime, lineInChipAllTimes[lineInChipAllTimes.length - 1].raceTime));

        int metersNow = lineInChipAllTimes[lineInChipAllTimes.length - 1].meters;
        // No distance since the intermediate split gives no pace.
        if (metersNow == intermediateMeters) return;
        int totalMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (totalMeters == 0) return;

        long intermediateTimeMills = Culculator.StringToMills6(Culculator.string8To6(intermediateTime));

        // Example: 1,200,000 ms covering 50,000 − 40,000 m, with a 60,000 m total, gives 1,200,000
        // / 10,000 × 20,000 = 2,400,000 ms, which is added to the intermediate clock time.
        long estimateRaceTime = (long) (totalRaceTimeNow / (float) (metersNow - intermediateMeters) * (totalMeters - intermediateMeters));
        long estimateFinishTime = intermediateTimeMills + estimateRaceTime;
        String estimateFinishTimeString = Culculator.millsToString6(estimateFinishTime);

        long raceDate = delegate.getCompline().dateToMills();
        if (raceDate == 0) return;
        // Same 30-minute display window as the other estimate, but counted from the intermediate
        // split's clock time instead of the start.
        if (System.currentTimeMillis() > estimateRaceTime + intermediateTimeMills + raceDate + 30*60*1000) return;

        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(estimateFinishTimeString));
    }


    public void requestEstimationLines() {
        // Fetches only once; after a response arrives, later calls return here.
        if (lineInEstimation != null) return;

        String url = "https://www.race-live.example/apis/getEstimationByComp?comp=" + delegate.getCompline().comp;

        ApiManager.performRequest(url, 0, ApiManager.RequestType.estimation, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] baseLines) {
                if (baseLines == null) return null;
                // The estimation request type yields LineInEstimation elements, which this cast
                // relies on.
                lineInEstimation = (LineInEstimation[]) baseLines;

                // Meters must be set before the estimate, because culcEstimatedFinishTime reads
                // the last line's meters.
                setSplitsMeters();
                culcEstimatedFinishTime();
                return null;
            }
        });
    }

    /**
     * For each image name returned, a cached bitmap is used when one exists. Otherwise the image
     * is downloaded, resized to screen width, added and cached. Every added image triggers
     * selfieImageAdded.
     */
    public void getSelfieImages() {
        String url = "https://www.race-services.example/apis/getSelfieImages.php?comp=" + Participant.comp + "&number=" + Participant.number;

        ApiManager.performRequest(url, 0, ApiManager.RequestType.selfieImg, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] baseLines) {
                if (baseLines == null) return null;

                SelfieImg[] imgs = (SelfieImg[]) baseLines;

                for (SelfieImg selfieImg : imgs) {

                    try {
                        Bitmap img = CacheManager.readBitmap(selfieImg.name);
                        if (img != null) {
                            selfieImg.bitmap = img;
                            selfieImgs.add(selfieImg);
                            delegate.selfieImageAdded();
                            continue;
                        }
                    } catch (FileNotFoundException ignored) {}

                    String mediaUrl = "http://www.race-media.example/raceTR/media/" + selfieImg.name;

                    ApiManager.downloadImage(mediaUrl, new Function<Bitmap, Void>() {
                        @Override
                        public Void apply(Bitmap bitmap) {
                            if (bitmap == null) return null;
                            selfieImg.bitmap = Utils.getResizedBitmap(bitmap, Utils.getScreenWidth());
                            selfieImgs.add(selfieImg);
                            delegate.selfieImageAdded();

                            // The resized bitmap is what gets cached, so a cache hit later skips
                            // resizing.
                            CacheManager.writeBitmap(selfieImg.bitmap, selfieImg.name);
                            return null;
                        }
                    });
                }
                return null;
            }
        });
    }


    /**
     * Removes the row from the display and any owned entry with the same name, then asks the
     * server to delete the image. The local database row is deleted in the callback without
     * checking the response.
     */
    public void trashClicked(int row) {
        SelfieImg selfieImg = selfieImgs.get(row);
        selfieImgs.remove(row);
        ownedSelfieImgs.removeIf(owned -> owned.name.equals(selfieImg.name));
        delegate.selfieTableDataChanged();

        // For example, deleting the only remaining image sets haveSelfie to 0.
        Participant.haveSelfie = selfieImgs.isEmpty() ? 0 : 1;

        String url = "https://www.race-services.example/apis/deleteSelfieImages.php?imageName=" +
                selfieImg.name +
                "&comp=" + selfieImg.comp +
                "&number=" + selfieImg.number;


        ApiManager.performRequest(url, 0, ApiManager.RequestType.noResponse, new Function<BaseLine[], Void>() {
            @Override
            public Void apply(BaseLine[] baseLines) {
                SqliteDB.getInstance().deleteSelfie(selfieImg.name);
                return null;
            }
        });
    }


    /**
     * Records a newly posted selfie in the display list, the database and the owned list, then
     * marks the participant as having a selfie.
     */
    public void imgPosted(SelfieImg selfieImg) {
        selfieImgs.add(selfieImg);
        delegate.selfieImageAdded();

        SqliteDB.getInstance().addSelfie(selfieImg);
        ownedSelfieImgs.add(selfieImg);

        Participant.haveSelfie = 1;
        delegate.sendSelfiesChangedBroadCast();
    }

    /**
     * Linear name match over owned selfies; name must be non-null.
     */
    public boolean issOwned(String name) {
        for (SelfieImg selfieImg : ownedSelfieImgs)
            if (name.equals(selfieImg.name)) return true;
        return false;
    }

    public SimpleSliderableItem[] getSelfieSliderableItems() {
        SimpleSliderableItem[] sliderableItems = new SimpleSliderableItem[selfieImgs.size()];

        for (int i = 0; i < selfieImgs.size(); i++) {
            SelfieImg selfieImg = selfieImgs.get(i);

            String description = selfieImg.description;

            // A null or empty description falls back to the participant's full name.
            if (description == null) description = Participant.getFullNAme();
            else if (description.isEmpty()) description = Participant.getFullNAme();

            sliderableItems[i] = new SimpleSliderableItem(null, description, "http://www.race-media.example/raceTR/media/" + selfieImg.name);
        }

        return sliderableItems;
    }

    /**
     * True only when the competition supports union rolls, MainPlaceSex is positive, the
     * participant's roll line belongs to a union roll, and unionRolls has been loaded.
     */
    public boolean shouldSupporUnionRoll() {
        return delegate.getCompline().isSupportUnionRolls() && Participant.MainPlaceSex > 0 && isBelongToUnionRoll() && unionRolls != null;
    }

    private boolean isBelongToUnionRoll() {
        // No comproll line for the participant's Rolls means no union roll.
        LineInComproll compRoll = LineInComproll.getCompRollLine(lineInComproll, Participant.Rolls);
        if (compRoll == null) return false;
        return compRoll.belongToUnionRoll();
    }

}
