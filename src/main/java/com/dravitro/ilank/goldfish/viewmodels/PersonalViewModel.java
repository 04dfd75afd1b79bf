/*
 * Holds the data behind one participant's personal page and works out values from it: race and leg
 * times for each chip marking, the meters reached at each marking, an estimated finish time, and
 * the list of selfie images. Chip markings and estimation lines are filled from outside or fetched
 * over the network. requestEstimationLines then runs setSplitsMeters before
 * culcEstimatedFinishTime, because the estimate reads each marking's meters and the raceTime that
 * setSplitsTimes writes. Results go back through the delegate, which also supplies the competition
 * line. selfieImgs is what the slider shows; ownedSelfieImgs is the subset kept in the local
 * database.
 */
package com.dravitro.ilank.goldfish.viewmodels;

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

    /**
     * Images shown in the slider, in the order they arrived. getSelfieImages and imgPosted append
     * to it, and trashClicked uses its positions, so the list must match the slider's indexes.
     */
    public LinkedList<SelfieImg> selfieImgs = new LinkedList<>();
    /**
     * setSplitsTimes treats index i-1 as the marking just before i. Both estimators take the last
     * element as the latest marking.
     */
    public LineInChipAllTimes[] lineInChipAllTimes;
    public LineInEnrollment Participant;
    public LineInEstimation[] lineInEstimation; //lines of Estimation for meters on position
    /**
     * Loaded from the local database in the constructor, then kept in step by imgPosted and
     * trashClicked; issOwned checks names against it.
     */
    public LinkedList<SelfieImg> ownedSelfieImgs;
    public UnionRoll[] unionRolls;
    public LineInComproll[] lineInComproll; //lines of comproll


    /**
     * Receives every UI callback and is the only source of the competition line (getCompline).
     */
    private PersonalViewModelInterface delegate;


    /**
     * line must be non-null, since its comp and number are read at once to load the owned selfies
     * from SQLite.
     */
    public PersonalViewModel(PersonalViewModelInterface returnTo, LineInEnrollment line) {
        this.delegate = returnTo;
        this.Participant = line;
        this.ownedSelfieImgs = SqliteDB.getInstance().getSelfiesBy(line.comp, line.number);
    }

    //table(s)

    public void setSplitsTimes() {

        //calculate startTime
        String startTime;
        // The B start is used only when the competition sets SplitsPersonal to 1 and the
        // participant has a non-empty BstartTime. culcEstimatedFinishTime repeats this same choice
        // so both use the same start.
        if (delegate.getCompline().SplitsPersonal == 1 && !Participant.BstartTime.equals("")) {
            //calculate with BstartTime
            startTime = this.Participant.BstartTime;
        } else {
            //calculate with startTime
            startTime = this.Participant.startTime;
        }

        // Throws if lineInChipAllTimes is still null, so call this only after the markings are
        // set.
        for (int i = 0; i < lineInChipAllTimes.length; i++) {
            LineInChipAllTimes lineInChipAllTime = lineInChipAllTimes[i];
            //race time: from startTime to lineInChipAllTime.Time

            lineInChipAllTime.raceTime = Culculator.sandwich(startTime, lineInChipAllTime.Time);

            //legTime
            if (i > 0) {
                // raceTime carries no hundredths, so ".00" is added to match the format sandwich
                // gets elsewhere. For example, race times 00:20:00 then 00:45:00 give a leg of
                // 00:25:00.
                lineInChipAllTime.legTime = Culculator.sandwich(lineInChipAllTimes[i - 1].raceTime + ".00", lineInChipAllTime.raceTime + ".00");
            } else {
                // The first leg is measured from zero, so it equals that marking's race time.
                lineInChipAllTime.legTime = Culculator.sandwich("00:00:00.00", lineInChipAllTime.raceTime + ".00");
            }

            //calculate israelTime
            lineInChipAllTime.israelTime = Culculator.sandwich24("00:00:00.00", lineInChipAllTime.Time);

        }
    }

    /**
     * Each marking gets meters from the estimation lines, looked up by the participant's Rolls and
     * the marking's Step. Only after that is the delegate told to show the graphs button and
     * reload the tables.
     */
    public void setSplitsMeters() {
        //STEP 1: check we have times
        if (lineInChipAllTimes == null || lineInEstimation == null || lineInChipAllTimes.length < 1) {
            // With no data the graphs button stays hidden and the tables are not reloaded.
            return;
        }

        //STEP 2: calculate meters for chip times
        for (LineInChipAllTimes lineInChipAllTime : lineInChipAllTimes) {
            lineInChipAllTime.meters = LineInEstimation.getMetersFor(Participant.Rolls, lineInChipAllTime.Step, lineInEstimation);
        }

        //STEP 3: tell the delegate we have data - so it will show the graphs button
        delegate.showSplitsGraphBtn();

        //STEP 4: reload the splits table(s) with data
        delegate.splitsTableDataChanged();
    }

    /**
     * Estimates the finish by taking the average pace from the start to the last marking and
     * applying it over the full distance. Triathlon competitions use their own method instead.
     */
    public void culcEstimatedFinishTime() {
        if (delegate.getCompline().Type.equals("tri")) {
            culcEstimatedFinishTimeTri();
            return;
        }
        //first check the competition allows estimated finish time
        if (delegate.getCompline().estimateFinishTime != 1) {
            return;
        }

        //participant already has a place - no estimation
        if (Participant.RollPlaceSex > 0)
        {
            return;
        }

        //unfit - leaving the race
        if (this.Participant.unfit.equals("True")) {
            return;
        }

        //check we have all the data (chip times and estimation)
        if (lineInChipAllTimes == null || lineInChipAllTimes.length < 1 || lineInEstimation == null) {
            return;
        }
        // The meters for step 5 under the participant's Rolls serve as the full distance. Zero
        // means no distance is known, so nothing is estimated.
        int exMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (exMeters == 0) {
            return;
        }

        //get the last timing!
        LineInChipAllTimes lastChipMarking = lineInChipAllTimes[lineInChipAllTimes.length - 1];

        //STEP 1: calculate pace, milliseconds per meter
        int lastChipMeters = lastChipMarking.meters;
        // raceTime comes from setSplitsTimes; zero means it is not set or could not be read.
        long lastChipTimeMills = Culculator.StringToMills6(lastChipMarking.raceTime);
        if (lastChipTimeMills == 0) {
            return;
        }
        if (lastChipMeters == 0) {
            return;
        }
        // Milliseconds per meter. For example, 3,000,000 ms over 10,000 m gives 300 ms/m, and with
        // exMeters 21,097 the estimate is 6,329,100 ms (about 1:45:29).
        float millsPerMeter = (float) lastChipTimeMills / (float) lastChipMeters;

        //STEP 2: calculate time for exMeters(first calculate mills)
        long estimatedTimeMills = Math.round(millsPerMeter * exMeters);

        //participant start time as mills of the day: the start the race times count from (see setSplitsTimes)
        String startTime = delegate.getCompline().SplitsPersonal == 1 && !Participant.BstartTime.equals("") ? Participant.BstartTime : Participant.startTime;
        // The start as milliseconds of the day, so adding the race duration gives the finish time
        // of day.
        long compTimeMillsFrom24 = Culculator.StringToMills6(Culculator.string8To6(startTime));

        //STEP 3: now lets convert to string that will be the "universal" string we will work with
        String estimatedFinishTime = Culculator.millsToString6(compTimeMillsFrom24 + estimatedTimeMills);
        //race date in mills
        long raceDate = delegate.getCompline().dateToMills();

        // Without a race date the finish can't be placed in absolute time for the staleness check
        // below.
        if (raceDate == 0) {
            return;
        }

        //skip when more than 30 minutes passed since the estimated finish
        if (System.currentTimeMillis() > compTimeMillsFrom24 + estimatedTimeMills + 30 * 60 * 1000 + raceDate) {
            return;
        }


        // Start plus duration can pass midnight, so the time string is reduced by 24 hours before
        // it is shown.
        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(estimatedFinishTime));
    }

    /**
     * The reference marking is the last step-4 marking, or else the last step-3 marking. Pace is
     * measured only from the reference to the last marking, then applied to the meters still left
     * after the reference, and added to the reference's chip time of day.
     */
    public void culcEstimatedFinishTimeTri() {
        //first check the competition allows estimated finish time
        if (delegate.getCompline().estimateFinishTime != 1) {
            return;
        }

        //participant already has a place - no estimation
        if (Participant.RollPlaceSex > 0)
        {
            return;
        }

        //unfit - leaving the race
        if (this.Participant.unfit.equals("True")) {
            return;
        }

        //check we have all the data (chip times and estimation)
        if (lineInChipAllTimes == null || lineInChipAllTimes.length < 1 || lineInEstimation == null) {
            return;
        }

        //reference marking: last step 4, otherwise last step 3
        String chipTime = null;
        String raceTime = null;
        int exMetersOffset = 0;
        // No break, so the last step-4 marking in array order is the one kept.
        for (LineInChipAllTimes lineInChipAllTime : lineInChipAllTimes) {
            if (lineInChipAllTime.Step == 4) {
                chipTime = lineInChipAllTime.Time;
                raceTime = lineInChipAllTime.raceTime;
                exMetersOffset = lineInChipAllTime.meters;
            }
        }
        if (chipTime == null) {
            for (LineInChipAllTimes lineInChipAllTime : lineInChipAllTimes) {
                if (lineInChipAllTime.Step == 3) {
                    chipTime = lineInChipAllTime.Time;
                    raceTime = lineInChipAllTime.raceTime;
                    exMetersOffset = lineInChipAllTime.meters;
                }
            }
        }
        if (chipTime == null) {
            return;
        }
        // Race time from the reference marking to the last marking, both from setSplitsTimes.
        String finishRaceTime = Culculator.sandwich(raceTime, lineInChipAllTimes[lineInChipAllTimes.length - 1].raceTime);
        long finishRaceMills = Culculator.StringToMills6(finishRaceTime);
        int trueTotalMeters = lineInChipAllTimes[lineInChipAllTimes.length - 1].meters;
        // No meters covered since the reference gives no pace.
        if (trueTotalMeters == exMetersOffset) {
            return;
        }
        int exMeters = LineInEstimation.getMetersFor(Participant.Rolls, 5, lineInEstimation);
        if (exMeters == 0) {
            return;
        }
        // Example: reference at 40,000 m, race time 2:00:00; last marking at 50,000 m, race time
        // 2:30:00. That gives 1,800,000 ms over 10,000 m = 180 ms/m. With exMeters 52,000, the
        // 12,000 m left after the reference take 2,160,000 ms, which is 36 minutes after the
        // reference chip time.
        float millsPerMeter = (float) finishRaceMills / (trueTotalMeters - exMetersOffset);
        finishRaceMills = (long) (millsPerMeter * (exMeters - exMetersOffset));
        long chipMills = Culculator.StringToMills6(Culculator.string8To6(chipTime));
        String estimatedFinishTime = Culculator.millsToString6(
                chipMills + finishRaceMills);
        //race date in mills
        long raceDate = delegate.getCompline().dateToMills();
        if (raceDate == 0) {
            return;
        }

        // The estimated finish as an epoch time: race date plus the reference's time of day plus
        // the projected duration.
        long finish = finishRaceMills + (raceDate + Culculator.StringToMills6(Culculator.string8To6(chipTime)));
        //skip when more than 30 minutes passed since the estimated finish
        if (System.currentTimeMillis() > finish + 30 * 60 * 1000) {
            return;
        }

        delegate.setEstimateFinishTime(Culculator.reduce24HorsFromTimeString6(estimatedFinishTime));
    }

    /**
     * Fetches once; if the lines are already loaded it returns without a request. The callback
     * fills meters first, then the estimate, since the estimate reads the meters.
     */
    public void requestEstimationLines() {
        if (lineInEstimation != null) {
            return;
        }
        ApiManager.performRequest("https://live.race-timing.example/apis/getEstimationByComp?comp=" + delegate.getCompline().comp,
                0,
                ApiManager.RequestType.estimation,
                new Function<BaseLine[], Void>() {
                    @Override
                    public Void apply(BaseLine[] baseLine) {

                        if (baseLine == null) {
                            return null;
                        }

                        // For the estimation request type the response array is cast to
                        // LineInEstimation[].
                        lineInEstimation = (LineInEstimation[]) baseLine;

                        setSplitsMeters();

                        culcEstimatedFinishTime();

                        return null;
                    }
                });

    }

    //slide images
    public void getSelfieImages() {
        // For each image the cache is tried first; otherwise it is downloaded, resized to screen
        // width, shown and cached. Downloads finish asynchronously, so the slider order can differ
        // from the response order. Each call appends and never clears selfieImgs.
        ApiManager.performRequest("https://services.race-timing.example/apis/getSelfieImages.php" + "?comp=" + Participant.comp + "&number=" + Participant.number,
                0,
                ApiManager.RequestType.selfieImg,
                new Function<BaseLine[], Void>() {
                    @Override
                    public Void apply(BaseLine[] baseLine) {

                        if (baseLine == null) {
                            return null;
                        }

                        for (SelfieImg selfieImg : (SelfieImg[]) baseLine) {

                            try {
                                Bitmap bitmap = CacheManager.readBitmap(selfieImg.name);
                                if (bitmap != null) {
                                    selfieImg.bitmap = bitmap;

                                    selfieImgs.add(selfieImg);

                                    delegate.selfieImageAdded();

                                    continue;
                                }
                            } catch (FileNotFoundException ex) {
                                //not cached - download it below
                            }

                            ApiManager.downloadImage("http://www.race-timing.example/media/" + selfieImg.name,
                                    new Function<Bitmap, Void>() {
                                        @Override
                                        public Void apply(Bitmap bitmap) {

                                            if (bitmap == null) {
                                                return null;
                                            }

                                            // Resized before writing to the cache, so later cache
                                            // hits return the resized bitmap.
                                            selfieImg.bitmap = Utils.getResizedBitmap(bitmap, Utils.getScreenWidth());

                                            selfieImgs.add(selfieImg);

                                            delegate.selfieImageAdded();

                                            CacheManager.writeBitmap(selfieImg.bitmap, selfieImg.name);

                                            return null;
                                        }
                                    });
                        }

                        return null;
                    }
                });
    }

    //deletes the selfie at the given position
    public void trashClicked(final int position) {
        // The position indexes selfieImgs. The local lists and UI update at once, but the database
        // row is deleted only when the delete request calls back.
        final SelfieImg selfieImg = selfieImgs.get(position);

        selfieImgs.remove(position);
        // Owned entries are matched by image name, not by object.
        ownedSelfieImgs.removeIf(owned -> owned.name.equals(selfieImg.name));
        delegate.selfieTableDataChanged();

        // haveSelfie follows the list that remains after removal.
        this.Participant.haveSelfie = selfieImgs.isEmpty() ? 0 : 1;

        ApiManager.performRequest("https://services.race-timing.example/apis/deleteSelfieImages.php" + "?imageName=" + selfieImg.name + "&comp=" + selfieImg.comp + "&number=" + selfieImg.number,
                0, ApiManager.RequestType.noResponse,
                s -> {
                    SqliteDB.getInstance().deleteSelfie(selfieImg.name);
                    return null;
                });
    }

    /**
     * Adds a newly posted image to the slider, the local database and the owned list, then marks
     * the participant as having a selfie and broadcasts the change.
     */
    public void imgPosted(SelfieImg selfieImg) {
        selfieImgs.add(selfieImg);
        delegate.selfieImageAdded();

        SqliteDB.getInstance().addSelfie(selfieImg);

        ownedSelfieImgs.add(selfieImg);

        this.Participant.haveSelfie = 1;
        delegate.sendSelfiesChangedBroadCast();
    }

    /**
     * Linear scan by name; name must be non-null because equals is called on it.
     */
    public boolean issOwned(String name) {
        for (SelfieImg selfieImg : ownedSelfieImgs) {
            if (name.equals(selfieImg.name)) return true;
        }
        return false;
    }

    /**
     * The caption is the image description, or the participant's full name when the description is
     * null or empty. Each item points to the image's media URL.
     */
    public SimpleSliderableItem[] getSelfieSliderableItems() {
        SimpleSliderableItem[] ret = new SimpleSliderableItem[selfieImgs.size()];

        for (int i = 0; i < selfieImgs.size(); i++) {
            SelfieImg selfieImg = selfieImgs.get(i);
            String name = selfieImg.description;
            if (name == null) {
                name = Participant.getFullNAme();
            } else if (name.isEmpty()) {
                name = Participant.getFullNAme();
            }
            ret[i] = new SimpleSliderableItem(null,
                    name,
                    "http://www.race-timing.example/media/" + selfieImg.name);
        }

        return ret;
    }

    /**
     * All four conditions must hold. unionRolls is checked last, so the competition and place
     * checks run first.
     */
    public boolean shouldSupporUnionRoll() {
        return delegate.getCompline().isSupportUnionRolls() &&
                Participant.MainPlaceSex > 0 &&
                isBelongToUnionRoll() &&
                unionRolls != null;
    }

    /**
     * False when no comproll line matches the participant's Rolls.
     */
    private boolean isBelongToUnionRoll() {
        LineInComproll line = LineInComproll.getCompRollLine(lineInComproll, Participant.Rolls);
        if (line == null) return false;
        return line.belongToUnionRoll();
    }


}
