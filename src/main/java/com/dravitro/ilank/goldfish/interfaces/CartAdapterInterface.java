/*
 * Receives cart row and trash taps by position, and supplies the context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

public interface CartAdapterInterface {
    void cellClicked(int position);

    void trashClicked(int position);

    Context getContext();
}
