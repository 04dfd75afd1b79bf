/*
 * Exercises PersonalViewModel's split, estimate and union-roll logic without any screen. The test
 * class itself is the delegate and records the estimate string and the graphs request in fields.
 * model() builds an event and a participant from short JSON fragments, fills the marking and
 * estimation arrays, and runs setSplitsTimes, setSplitsMeters and culcEstimatedFinishTime in that
 * order. Each test then reads the results from the view model or from those fields. twin() repeats
 * the three calls on the raanana package's PersonalViewModel with the same arrays, so the two
 * copies can be compared.
 */
package com.dravitro.ilank.goldfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravitro.ilank.goldfish.interfaces.PersonalViewModelInterface;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.viewmodels.PersonalViewModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * PersonalViewModel's branches, with a small delegate standing in for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalViewModelTest implements PersonalViewModelInterface {
    private static final Gson gson = new Gson();
    /**
     * The event date is set to today so the estimate branch can run, and Locale.US keeps the
     * digits fixed whatever the default locale is.
     */
    private static final String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

    /**
     * The view model reads the event through getCompline, so model() sets this before it builds
     * the model.
     */
    LineInMain compLine;
    /**
     * Both are reset before each run, so a branch that never calls the delegate leaves them null
     * and false.
     */
    String estimate;
    boolean graphs;

    public LineInMain getCompline() { return compLine; }
    public void showSplitsGraphBtn() { graphs = true; }
    public void splitsTableDataChanged() { }
    public void setEstimateFinishTime(String time) { estimate = time; }
    public void selfieImageAdded() { }
    public void selfieTableDataChanged() { }
    public void sendSelfiesChangedBroadCast() { }

    /**
     * An event of today with estimates (JSON fields added or replaced by event), a participant of
     * roll 3 on course, the markings ("step@time") and the estimation lines ("step:meters"); the
     * splits, meters and estimate are worked out as the page does.
     */
    private PersonalViewModel model(String event, String participant, String marks, String meters) {
        // Gson parses the unquoted names and single quotes leniently. The event fragment comes
        // last, so when a key repeats, as in Type:'tri' or date:'01/01/2020', the later value
        // replaces the default.
        compLine = gson.fromJson("{comp:12,date:'" + today + "',Type:'run',estimateFinishTime:1," + event + "}", LineInMain.class);
        // The defaults are roll 3, fit, a 19:00 start and an empty BstartTime; later keys in
        // participant override them.
        LineInEnrollment p = gson.fromJson("{comp:12,number:106,Rolls:3,unfit:'False',startTime:'19:00:00.00',BstartTime:'',"
                + participant + "}", LineInEnrollment.class);
        PersonalViewModel vm = new PersonalViewModel(this, p);
        // For example, "1@19:08:14.40 2@19:16:29.00" becomes
        // [{Step:1,Time:'19:08:14.40'},{Step:2,Time:'19:16:29.00'}].
        vm.lineInChipAllTimes = gson.fromJson("[{Step:" + marks.replace("@", ",Time:'").replace(" ", "'},{Step:") + "'}]",
                LineInChipAllTimes[].class);
        // For example, "1:2000 5:10000" becomes
        // [{Rolls:3,Step:1,meters:2000},{Rolls:3,Step:5,meters:10000}], in the same roll as the
        // participant.
        vm.lineInEstimation = gson.fromJson("[{Rolls:3,Step:" + meters.replace(":", ",meters:").replace(" ", "},{Rolls:3,Step:") + "}]",
                LineInEstimation[].class);
        estimate = null;
        graphs = false;
        vm.setSplitsTimes();
        vm.setSplitsMeters();
        vm.culcEstimatedFinishTime();
        return vm;
    }

    /** The same worked out by the raanana tree's twin of the model. */
    private void twin(String event, String participant, String marks, String meters) {
        PersonalViewModel vm = model(event, participant, marks, meters);
        com.dravitro.ilank.raanana.viewmodels.PersonalViewModel twin =
                new com.dravitro.ilank.raanana.viewmodels.PersonalViewModel(this, vm.Participant);
        twin.lineInChipAllTimes = vm.lineInChipAllTimes;
        twin.lineInEstimation = vm.lineInEstimation;
        // Only the estimate is reset here, so twin() is checked only through estimate.
        estimate = null;
        twin.setSplitsTimes();
        twin.setSplitsMeters();
        twin.culcEstimatedFinishTime();
    }

    @Test
    public void splitsStartFromBstartTimeOnlyWhenTheEventSplitsPersonally() {
        String marks = "1@19:08:14.40 2@19:16:29.00";
        String late = "BstartTime:'19:02:00.00',RollPlaceSex:1";
        LineInChipAllTimes[] times = model("SplitsPersonal:1", late, marks, "1:2000 2:4000 5:10000").lineInChipAllTimes;
        // With SplitsPersonal:1, times start from BstartTime: 19:08:14.40 minus 19:02:00 gives
        // 00:06:14, with the fraction dropped.
        assertEquals("00:06:14", times[0].raceTime);
        assertEquals("00:14:29", times[1].raceTime);
        assertEquals("00:08:15", times[1].legTime);
        // The time of day stays the marking's own time; only race time moves with the start.
        assertEquals("19:16:29", times[1].israelTime);
        assertEquals(4000, times[1].meters);
        assertTrue(graphs);

        // With SplitsPersonal:0, BstartTime is ignored and 19:08:14 minus 19:00 gives 00:08:14; on
        // the next line an empty BstartTime falls back to startTime.
        assertEquals("00:08:14", model("SplitsPersonal:0", late, marks, "5:10000").lineInChipAllTimes[0].raceTime);
        assertEquals("00:08:14", model("SplitsPersonal:1", "RollPlaceSex:1", marks, "5:10000").lineInChipAllTimes[0].raceTime);
    }

    @Test
    public void estimateOnlyForOneOnCourseWithMetersAndRaceTime() {
        // 1:00:00 for 1,000 m of 20,000 m: 20 hours from 12:00, shown as a time of day
        String noon = "startTime:'12:00:00.00'";
        model("SplitsPersonal:0", noon, "1@13:00:00.00", "1:1000 5:20000");
        assertEquals("08:00:00", estimate);

        // A set RollPlaceSex counts as finished.
        model("SplitsPersonal:0", noon + ",RollPlaceSex:4", "1@13:00:00.00", "1:1000 5:20000");
        assertNull("finished", estimate);
        model("SplitsPersonal:0", noon + ",unfit:'True'", "1@13:00:00.00", "1:1000 5:20000");
        assertNull("unfit", estimate);
        model("estimateFinishTime:0", noon, "1@13:00:00.00", "1:1000 5:20000");
        assertNull("not estimated in this event", estimate);
        model("date:'01/01/2020'", noon, "1@13:00:00.00", "1:1000 5:20000");
        assertNull("long past", estimate);
        // The full distance comes from the step 5 row, which is missing here.
        model("SplitsPersonal:0", noon, "1@13:00:00.00", "1:1000");
        assertNull("no full distance", estimate);
        // Step 1 was marked, but meters exist only for step 2.
        model("SplitsPersonal:0", noon, "1@13:00:00.00", "2:1000 5:20000");
        assertNull("no meters at the last marking", estimate);
        // The marking equals the start, so the race time is zero.
        model("SplitsPersonal:0", noon, "1@12:00:00.00", "1:1000 5:20000");
        assertNull("no race time", estimate);

        // splits from BstartTime 12:30: 1:00:00 for 1,000 m, so 20 hours from 12:30
        String late = noon + ",BstartTime:'12:30:00.00'";
        // 13:30 minus 12:30 is 1:00:00 for 1,000 m, so 20 hours later is 08:30 the next day.
        model("SplitsPersonal:1", late, "1@13:30:00.00", "1:1000 5:20000");
        assertEquals("08:30:00", estimate);
        twin("SplitsPersonal:1", late, "1@13:30:00.00", "1:1000 5:20000");
        assertEquals("08:30:00", estimate);
    }

    @Test
    public void triathlonEstimatesFromStepFourElseStepThree() {
        String start = "startTime:'20:00:00.00'";
        // Steps 3, 4 and 6 fall at 10, 20 and 30 km, and step 5 is the full 120 km.
        String meters = "3:10000 4:20000 6:30000 5:120000";
        // from step 4 (22:00, 20 km): 1:00:00 for the next 10 km, so 10 hours for the 100 km left
        model("Type:'tri'", start, "3@20:30:00.00 4@22:00:00.00 6@23:00:00.00", meters);
        assertEquals("08:00:00", estimate);
        // without step 4, from step 3 (20:30, 10 km): 2:30:00 for 20 km, 110 km left
        model("Type:'tri'", start, "3@20:30:00.00 6@23:00:00.00", meters);
        assertEquals("10:15:00", estimate);
        // Step 1 cannot serve as the reference marking.
        model("Type:'tri'", start, "1@20:30:00.00 6@23:00:00.00", meters);
        assertNull("no reference marking", estimate);
        model("Type:'tri'", start + ",RollPlaceSex:1", "4@22:00:00.00 6@23:00:00.00", meters);
        assertNull("finished", estimate);
        // Step 4 is the reference, and nothing is marked after it.
        model("Type:'tri'", start, "3@20:30:00.00 4@23:50:00.00", meters);
        assertNull("no marking after the reference", estimate);
        twin("Type:'tri'", start, "3@20:30:00.00 4@23:50:00.00", meters);
        assertNull("no marking after the reference", estimate);
    }

    @Test
    public void unionRollNeedsSupportPlaceHeatAndLoadedRolls() {
        // Roll 3 maps to union roll 1, the event supports union rolls, a place is set and the
        // union rolls are loaded.
        assertTrue(union("supportUnionRolls:1", "MainPlaceSex:2", true));
        assertFalse("union rolls not loaded", union("supportUnionRolls:1", "MainPlaceSex:2", false));
        assertFalse("event without union rolls", union("supportUnionRolls:0", "MainPlaceSex:2", true));
        assertFalse("no place", union("supportUnionRolls:1", "MainPlaceSex:0", true));
        // Roll 4 maps to union roll 0.
        assertFalse("heat outside union rolls", union("supportUnionRolls:1", "MainPlaceSex:2,Rolls:4", true));
    }

    private boolean union(String event, String participant, boolean loaded) {
        PersonalViewModel vm = model(event, participant, "1@19:08:14.40", "5:10000");
        vm.lineInComproll = gson.fromJson("[{Rolls:3,unionRoll:1},{Rolls:4,unionRoll:0}]", LineInComproll[].class);
        // null stands for union rolls that have not loaded yet.
        vm.unionRolls = loaded ? gson.fromJson("[{unionRoll:1,name:'10K'}]", UnionRoll[].class) : null;
        return vm.shouldSupporUnionRoll();
    }
}
