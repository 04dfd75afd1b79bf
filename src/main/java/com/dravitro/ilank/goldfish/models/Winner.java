package com.dravitro.ilank.goldfish.models;

/**
 * A row of the leaders list: a header, or a winner of the whole roll or of a category.
 */
public class Winner {
    public enum WinnerType {header, rollWinners, sectionWinners}

    public WinnerType type;
    public String headerTitle;
    public String Pname;
    public String Fname;
    public int winnerRow;
    public int SectionPlace;
    public String efresh;
    public String score;
    public String clubName;
    public boolean isFavorite;

    public String getFullNAme() {
        return Pname + " " + Fname;
    }

    public String getLeaderScore() {
        return score;
    }

    public String getTextForClubLabel() {
        return clubName == null ? "" : clubName;
    }
}
