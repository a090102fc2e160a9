package com.talvaria.pdfscanner.scannergo.docscanner;

import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as each test starts it (robolectric.properties). On a phone every start is a new
 * process; Robolectric keeps one JVM, so the process-wide database helper of the previous test is
 * dropped first, and the app then opens the database in this test's own data folder.
 */
public class FreshProcessApplication extends TalvaRiaApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "Db_ourInstance", null);
        super.onCreate();
    }
}
