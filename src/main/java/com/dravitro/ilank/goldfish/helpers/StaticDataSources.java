package com.dravitro.ilank.goldfish.helpers;

import com.dravitro.ilank.goldfish.repositories.SqliteDB;

/**
 * Prepares at start-up the data that later screens read synchronously.
 */
public class StaticDataSources {

    // opens the local database, creating its tables on the first run
    public static void setup() {
        SqliteDB.getInstance().getWritableDatabase();
    }
}
