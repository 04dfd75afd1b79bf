/*
 * SignUpAdapter's delegate: gets edited values by field index and supplies the form state and
 * context.
 */
package com.dravitro.ilank.goldfish.interfaces;

import android.content.Context;

import com.dravitro.ilank.goldfish.enums.DetailState;

public interface SignUpFieldInterface {
    void valueEdited(int index, String value);

    DetailState getState();

    Context getContext();
}
