/*
 * Runs a self-timed virtual race for one participant: the start button toggles between running and
 * stopped, and start and end times are stored as time-of-day strings in the local database.
 * Because of that, a race left running is restored as running when the model is rebuilt.
 * TimerManager drives tick, which adds one second per call, and syncTick, which recomputes the
 * clock from the stored start. GPS samples are stored at most once per ten seconds and are sent
 * along with the score upload. setDelegate must be called before onResume or startBtnClicked,
 * since both call the delegate.
 */
package com.dravitro.ilank.goldfish.viewmodels;

import com.dravitro.ilank.goldfish.enums.RaceState;
import com.dravitro.ilank.goldfish.interfaces.TimerManagerDelegate;
import com.dravitro.ilank.goldfish.interfaces.VirtualViewModelDelegate;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.VirtualResult;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.repositories.TimerManager;
import com.dravitro.ilank.goldfish.utils.Culculator;

public class VirtualViewModel implements TimerManagerDelegate {

    public VirtualViewModelDelegate delegate;

    public LineInEnrollment participant;
    public LineInMain compline;

    /**
     * endTime stays null while a race is running; the constructor relies on that to restore the
     * state.
     */
    private VirtualResult virtualResult;
    private RaceState state;


    private boolean locationServiceRuning = false;
    private long lastGpsSampleTime = 0;
    private final long gpsSampleThresh = 10000; //min interval between GPS samples (ms)
    private int counter = 0;
    private long lastUpdate = 0;

    //c'tor
    public VirtualViewModel(LineInEnrollment participant, LineInMain compline) {
        this.participant = participant;
        this.compline = compline;

        // No stored result means stopped with empty times. A stored result with no end time means
        // the race is still running.
        this.virtualResult = SqliteDB.getInstance().getVirtualResult(compline.comp, participant.number);

        if (virtualResult == null) {
            this.state = RaceState.stoping;
            virtualResult = new VirtualResult(compline.comp, participant.number, null, null);
        } else {
            //if valid lets restore the state
            if (virtualResult.endTime == null) {
                //started but not stopped - the race is still running
                this.state = RaceState.runing;
            } else {
                this.state = RaceState.stoping;
            }
        }
    }

    //interface with delegate(s)
    public void onResume() {
        delegate.updateStartBtnUI(state);

        if (state == RaceState.runing) {
            delegate.upateResultLabel("");
            syncClock();
            // locationServiceRuning starts false, so resuming a restored running race starts
            // location updates again.
            if (!locationServiceRuning) delegate.startLocationService();
        } else {
            String result = virtualResult.score();
            if (result == null) { //no score yet
                result = "";
            }
            delegate.upateResultLabel(result);
            // Passes true when there is no score, the same value startBtnClicked passes when a
            // race starts.
            delegate.setUploadBtnUI(result.isEmpty());
            if (!result.isEmpty()) {
                delegate.setClockLabel(result);
            }
        }
    }

    public void startBtnClicked() {
        toggleState();
        delegate.updateStartBtnUI(state);
        if (state == RaceState.runing) {
            //STARTED

            delegate.startLocationService();
            locationServiceRuning = true;

            lastUpdate = System.currentTimeMillis();
            delegate.setClockLabel("00:00:00");

            // The start is stored as time of day, so syncClock can subtract it from the current
            // time of day.
            String startTime = Culculator.millsToString8(Culculator.reduce24(lastUpdate));
            virtualResult.startTime = startTime;
            virtualResult.endTime = null;
            SqliteDB.getInstance().replaceVirtualResult(compline.comp, participant.number, startTime);

            // The previous track is deleted, so the stored locations belong only to this run.
            SqliteDB.getInstance().deleteLocations(compline.comp, participant.number);

            delegate.upateResultLabel("");
            delegate.setUploadBtnUI(true);
            delegate.hideMapBtn();

        } else if (state == RaceState.stoping) {
            //STOPED
            delegate.stopLocationService();
            locationServiceRuning = false;
            final String endTime = Culculator.millsToString8(Culculator.reduce24(System.currentTimeMillis()));

            virtualResult.endTime = endTime;
            SqliteDB.getInstance().updateVirtualResult(compline.comp, participant.number, endTime);

            String result = virtualResult.score();
            if (result == null) {
                // With no score the stop is still saved, but the labels, map button and upload
                // prompt are skipped.
                return;
            }

            delegate.upateResultLabel(result);
            delegate.setClockLabel(result);
            delegate.setUploadBtnUI(false);
            delegate.showMapBtn();
            counter = 0;

            delegate.askUserForUploadResult();
        }

    }

    /**
     * The location upload starts right after the score upload, without waiting for its reply.
     */
    public void uploadResult() {
        //0.check the result
        String result = virtualResult.score();
        if (result == null) {
            return;
        }


        //1.show spinner - uploading
        delegate.startAnimate();

        //2. call the api
        ApiManager.uploadVirtualResult(compline.comp,
                participant.number,
                result,
                s -> {

                    delegate.stopAnimate();

                    if (s != null && s.equals("ok")) {
                        delegate.displayAlert("result ulploaded successfully!", "");
                    } else {
                        delegate.displayAlert("upload failed", "try again later using the upload result button");
                    }

                    return null;
                });

        ApiManager.sendLocations(SqliteDB.getInstance().getLocations(compline.comp, participant.number),
                compline.comp,
                participant.number);

    }

    public void setDelegate(VirtualViewModelDelegate delegate) {
        this.delegate = delegate;

        // Registering here starts tick and syncTick calls on this model.
        TimerManager.factory().setDelegate(this);
    }

    //privates
    private void toggleState() {
        // Only two states exist; each click flips between them.
        switch (state) {
            case runing:
                state = RaceState.stoping;
                break;
            case stoping:
                state = RaceState.runing;
                break;
        }
    }

    /**
     * Recomputes the clock from the stored start. Example: start 10:00:00, now 10:05:30 gives
     * 330,000 ms, so counter is reset to 330 and tick carries on from the corrected value.
     */
    private void syncClock() {
        if (state != RaceState.runing) return;
        if (virtualResult.startTime == null) return;

        long startTimeMills = Culculator.StringToMills8(virtualResult.startTime);
        long nowMills = System.currentTimeMillis();


        long now24Mills = Culculator.reduce24(nowMills);

        long elapsed = now24Mills - startTimeMills;

        String strTime = Culculator.millsToString6(elapsed);

        this.counter = (int) (elapsed / 1000);

        //set the label
        delegate.setClockLabel(strTime);
    }

    //delegate implementation (TimerManagerDelegate)
    @Override
    public void tick() {
        if (state != RaceState.runing) return;

        long now = System.currentTimeMillis();
        // tick may fire more often than once a second; this keeps counter counting whole seconds.
        if (now - lastUpdate < 1000) return;

        lastUpdate = now;

        counter++;

        String strTime = Culculator.secondsToString(counter);

        delegate.setClockLabel(strTime);
    }

    @Override
    public void syncTick() {
        if (state != RaceState.runing) return;

        syncClock();
    }

    public void locationRecieved(double lat, double lng) {
        long now = System.currentTimeMillis();
        // Samples arriving within gpsSampleThresh (10,000 ms) of the last stored one are dropped.
        if (now - lastGpsSampleTime < gpsSampleThresh) return;

        lastGpsSampleTime = now;

        SqliteDB.getInstance().insertLocation(
                compline.comp,
                participant.number,
                lat,
                lng,
                System.currentTimeMillis()
        );
    }
}
