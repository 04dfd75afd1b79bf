/*
 * MySpotahimAdapter's delegate: gets row taps by position and supplies the inflater's context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface HistoryAdapterInterface {
    void cellClicked(int position);

    Context getContext();
}
