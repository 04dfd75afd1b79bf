/*
 * Receives image and row taps on the leaders list by position, and supplies the context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface LeadersAdapterInteface {
    Context getContext();

    void imgClicked(int position);

    void cellClicked(int position);
}
