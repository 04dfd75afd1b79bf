/*
 * The view model of a self-timed race drives the screen through it: the start button per
 * RaceState, clock and result text, map and upload buttons, the location service and alerts.
 */
package com.dravitro.ilank.goldfish.interfaces;

import com.dravitro.ilank.goldfish.enums.RaceState;

public interface VirtualViewModelDelegate {
    void updateStartBtnUI(RaceState state);

    void upateResultLabel(String result);

    void setClockLabel(String text);

    void setUploadBtnUI(boolean hide);

    void startLocationService();

    void stopLocationService();

    void showMapBtn();

    void hideMapBtn();

    void askUserForUploadResult();

    void startAnimate();

    void stopAnimate();

    void displayAlert(String title, String message);
}
