/*
 * Times a self-run virtual race for one participant. A start/stop button toggles between running
 * and stopped, storing start and end clock times in the local database while GPS locations are
 * sampled. The constructor restores state from any stored VirtualResult, and a result with no
 * endTime resumes as running. setDelegate must be called before onResume or the button handlers,
 * because it also registers this object with TimerManager to receive tick and syncTick. Uploading
 * sends the score and the stored locations.
 */
package com.dravitro.ilank.raanana.viewmodels;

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

    private boolean locationServiceRuning = false;
    private long lastGpsSampleTime = 0;
    /**
     * Minimum gap in milliseconds between stored location samples.
     */
    private final long gpsSampleThresh = 10_000;

    private RaceState state;

    private VirtualResult virtualResult;
    /**
     * Seconds shown on the clock. tick adds one per second, and syncClock resets it from the
     * stored start time.
     */
    private int counter = 0;
    /**
     * Time of the last counted tick, used to hold tick to at most once a second; set also at
     * start.
     */
    private long lastUpdate = 0;

    /**
     * With no stored result the race starts stopped with a blank result; a stored result without
     * endTime means a race still in progress.
     */
    public VirtualViewModel(LineInEnrollment participant, LineInMain compline) {
        this.participant = participant;
        this.compline = compline;
        virtualResult = SqliteDB.getInstance().getVirtualResult(compline.comp, participant.number);

        if (virtualResult == null) {
            state = RaceState.stoping;
            virtualResult = new VirtualResult(compline.comp, participant.number, null, null);
        } else {
            state = virtualResult.endTime == null ? RaceState.runing : RaceState.stoping;
        }
    }

    public void onResume() {
        delegate.updateStartBtnUI(state);

        if (state == RaceState.runing) {
            delegate.upateResultLabel("");
            syncClock();
            // The flag is false on a new instance, so a restored running race restarts the
            // location service here.
            if (!locationServiceRuning) delegate.startLocationService();
        } else {
            String score = virtualResult.score();
            if (score == null) score = "";
            delegate.upateResultLabel(score);
            // The same flag used when a new race starts is passed only when there is no score.
            delegate.setUploadBtnUI(score.isEmpty());
            if (!score.isEmpty()) {
                delegate.setClockLabel(score);
                delegate.showMapBtn();
            }
        }
    }

    public void startBtnClicked() {
        // State is toggled first, so the branches below act on the new state.
        toggleState();
        delegate.updateStartBtnUI(state);

        if (state == RaceState.runing) {
            delegate.startLocationService();
            locationServiceRuning = true;
            lastUpdate = System.currentTimeMillis();
            delegate.setClockLabel("00:00:00");

            // Start time is now reduced to the time of day, stored as an 8-character clock string;
            // syncClock parses it back.
            String startTime = Culculator.millsToString8(Culculator.reduce24(lastUpdate));
            virtualResult.startTime = startTime;
            virtualResult.endTime = null;
            SqliteDB.getInstance().replaceVirtualResult(compline.comp, participant.number, startTime);
            // Locations from any earlier attempt are deleted, so an upload sends only this run's
            // track.
            SqliteDB.getInstance().deleteLocations(compline.comp, participant.number);
            delegate.upateResultLabel("");
            delegate.setUploadBtnUI(true);
            delegate.hideMapBtn();
        } else if (state == RaceState.stoping) {
            delegate.stopLocationService();
            locationServiceRuning = false;

            String endTime = Culculator.millsToString8(Culculator.reduce24(System.currentTimeMillis()));
            virtualResult.endTime = endTime;
            SqliteDB.getInstance().updateVirtualResult(compline.comp, participant.number, endTime);

            String score = virtualResult.score();
            // Without a score the end time is still saved, but the result UI and upload prompt are
            // skipped.
            if (score == null) return;
            delegate.upateResultLabel(score);
            delegate.setClockLabel(score);
            delegate.setUploadBtnUI(false);
            delegate.showMapBtn();

            counter = 0;
            delegate.askUserForUploadResult();
        }
    }

    /**
     * Any reply other than "ok", including null, shows the failure alert. Locations are sent right
     * after the upload request is made, whatever its outcome.
     */
    public void uploadResult() {
        String score = virtualResult.score();
        if (score == null) return;
        delegate.startAnimate();

        ApiManager.uploadVirtualResult(compline.comp, participant.number, score, s -> {
            delegate.stopAnimate();

            if (s == null) {
                delegate.displayAlert("upload failed", "try again later using the upload result button");
            } else if (s.equals("ok")) {
                delegate.displayAlert("result ulploaded successfully!", "");
            } else {
                delegate.displayAlert("upload failed", "try again later using the upload result button");
            }
            return null;
        });

        ApiManager.sendLocations(SqliteDB.getInstance().getLocations(compline.comp, participant.number), compline.comp, participant.number);
    }

    public void setDelegate(VirtualViewModelDelegate virtualViewModelDelegate) {
        delegate = virtualViewModelDelegate;
        TimerManager.factory().setDelegate(this);
    }

    /**
     * States other than runing and stoping are left unchanged.
     */
    private void toggleState() {
        switch (state) {
            case runing:
                state = RaceState.stoping;
                break;

            case stoping:
                state = RaceState.runing;
                break;

            default:
                break;
        }
    }

    private void syncClock() {
        if (state != RaceState.runing) return;
        if (virtualResult.startTime == null) return;

        long start = Culculator.StringToMills8(virtualResult.startTime);
        // floorMod over one day handles races that cross midnight: starting at 23:50:00 and
        // reading at 00:10:00 gives −23h40m mod 24h = 20 minutes.
        long mills = Math.floorMod(Culculator.reduce24(System.currentTimeMillis()) - start, Culculator.dayMills);

        String label = Culculator.millsToString6(mills);
        // Whole seconds, so tick continues counting from the synced value.
        counter = (int) (mills / 1000);
        delegate.setClockLabel(label);
    }

    //Start TimerManager delegation
    @Override
    public void syncTick() {
        if (state != RaceState.runing) return;
        syncClock();
    }

    @Override
    public void tick() {
        if (state != RaceState.runing) return;

        long now = System.currentTimeMillis();
        // Ticks that arrive less than a second after the last counted one are ignored.
        if (now - lastUpdate < 1_000) return;
        lastUpdate = now;

        counter++;
        delegate.setClockLabel(Culculator.secondsToString(counter));
    }
    //End TimerManager delegation

    public void locationRecieved(double latitude, double longtitude) {
        long now = System.currentTimeMillis();
        // Samples arriving within 10 s of the last stored one are dropped.
        if (now - lastGpsSampleTime < gpsSampleThresh) return;
        lastGpsSampleTime = now;

        SqliteDB.getInstance().insertLocation(compline.comp, participant.number, latitude, longtitude, System.currentTimeMillis());
    }

}
