/*
 * An event row with a copy constructor, helpers for the diploma's text position and for union-roll
 * support, and parsing of its dd/MM/yyyy date into milliseconds.
 */
package com.dravitro.ilank.goldfish.models;

import android.graphics.Point;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An event's row. other is the linked competition of the same line, if any.
 */
public class LineInMain extends BaseLine {
    public int comp;
    public int union;
    public LineInMain other;
    public String description;
    public String date; // dd/MM/yyyy
    public String Type;
    public int SplitsPersonal;
    public int estimateFinishTime;
    public int supportUnionRolls;
    public int diplomaX;
    public int diplomaY;
    public int diplomaFont;
    public int v;

    /**
     * A shallow copy: other points to the same linked row as the source, so changes to that row
     * show through both copies.
     */
    public LineInMain(LineInMain line) {
        this.comp = line.comp;
        this.union = line.union;
        this.other = line.other;
        this.description = line.description;
        this.date = line.date;
        this.Type = line.Type;
        this.SplitsPersonal = line.SplitsPersonal;
        this.estimateFinishTime = line.estimateFinishTime;
        this.supportUnionRolls = line.supportUnionRolls;
        this.diplomaX = line.diplomaX;
        this.diplomaY = line.diplomaY;
        this.diplomaFont = line.diplomaFont;
        this.v = line.v;
    }

    public Point getDiplomaPoint() {
        return new Point(diplomaX, diplomaY);
    }

    /**
     * Only the value 1 means supported; 0, 2 or any other value reads as not supported.
     */
    public boolean isSupportUnionRolls() {
        return supportUnionRolls == 1;
    }

    /**
     * The race date's local midnight in mills, or 0 when the date is missing or unreadable.
     */
    public long dateToMills() {
        if (date == null) {
            return 0;
        }
        try {
            // Day comes first, then month. Parsing uses the device's default time zone and is
            // lenient, so day 32 of month 1 rolls to day 1 of month 2. Text that does not start
            // with this form reaches the catch and gives 0.
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
