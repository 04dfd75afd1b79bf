/*
 * Host of a personal view model: it supplies the event row and is told of splits, selfie and
 * finish-time changes.
 */
package com.dravitro.ilank.goldfish.interfaces;

import com.dravitro.ilank.goldfish.models.LineInMain;

public interface PersonalViewModelInterface {
    LineInMain getCompline();

    void showSplitsGraphBtn();

    void splitsTableDataChanged();

    void setEstimateFinishTime(String time);

    void selfieImageAdded();

    void selfieTableDataChanged();

    void sendSelfiesChangedBroadCast();
}
