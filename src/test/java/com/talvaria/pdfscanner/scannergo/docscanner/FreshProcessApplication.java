package com.talvaria.pdfscanner.scannergo.docscanner;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DatabaseHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app as each test starts it (robolectric.properties). On a phone every start is a new
 * process; Robolectric keeps one JVM, so the process-wide singletons of the previous test are
 * dropped first and the app then opens its database and folders in this test's own data folder.
 * The external storage root is put above the public folders, where a device has it (Robolectric
 * keeps the two apart), so that FileProvider's external-path covers the app's folders.
 */
public class FreshProcessApplication extends TalvaRiaApplication {

    @Override
    public void onCreate() {
        DatabaseHelper previous = ReflectionHelpers.getStaticField(DatabaseHelper.class, "Db_ourInstance");
        if (previous != null) {
            previous.closeDB();
        }
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "Db_ourInstance", null);
        ReflectionHelpers.setStaticField(TableRegister.class, "tblINSTANCE", null);
        ReflectionHelpers.setStaticField(LocalStorageDocManager.class, "LocalINSTANCE", null);
        ReflectionHelpers.setStaticField(GarbageViewCollector.class, "instance", null);
        ReflectionHelpers.setStaticField(DocManager.class, "ungroupTag", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        super.onCreate();
    }
}
