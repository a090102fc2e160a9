/*
 * Runs a cleanup of stored image files on a background IntentService, with a shared state that
 * lets only one run be requested at a time. collect starts the service only from STOPPED and marks
 * it REQUESTING. The service then sets RUNNING and empties the external cache directory. It
 * removes redundant image-source rows and then their files, deletes every file in the small,
 * original, signature and thumb folders that neither an image-source row nor the saved-signature
 * preference refers to, and sets STOPPED. create must run before collect, because the service
 * reaches the instance through get.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.talvaria.pdfscanner.scannergo.docscanner.model.ImageSource;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.ImageSourceDocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.StringImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes cached and unreferenced image files in a background service.
 */
public class GarbageViewCollector {

    /**
     * Singleton holding the application context; create keeps the first instance and ignores later
     * calls.
     */
    private static GarbageViewCollector instance;

    public static void create(Context context) {
        if (instance == null)
            instance = new GarbageViewCollector(context.getApplicationContext());
    }

    public static GarbageViewCollector get() {
        return instance;
    }

    private Context mApplicationContext;

    private GarbageViewCollector(Context applicationContext) {
        this.mApplicationContext = applicationContext;
    }

    enum State {REQUESTING, RUNNING, STOPPED}

    /**
     * Shared between collect and the service; REQUESTING keeps repeated collect calls from
     * starting the service again before it runs.
     */
    public State currentState = State.STOPPED;


    public void collect(Activity activityForContext) {
        if (currentState == State.STOPPED) {
            currentState = State.REQUESTING;
            Intent intent = new Intent(activityForContext, BackgroundService.class);
            activityForContext.startService(intent);
        }
    }

    public static class BackgroundService extends IntentService {


        @Override
        public void onHandleIntent(Intent intent) {
            onStart();


            // delete all cache files
            FileAndroidDocUtils.deleteFiles(getExternalCacheDir().getAbsolutePath());


            ImageSourceDocTable imageSourceDocTable = (ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source");
            // The redundant rows are read before they are deleted, so their paths are still known
            // for the file deletes.
            List<ImageSource> imageSources = imageSourceDocTable.getAllRedundancyImages();
            if (imageSources.size() > 0) {
                imageSourceDocTable.deleteAllRedundancyImages();

                for (ImageSource imageSource : imageSources) {
                    FileAndroidDocUtils.delete(imageSource.getPath());
                }
            }

            // delete stored files that are referenced neither by image sources nor by saved signatures
            List<ImageSource> onlineList = imageSourceDocTable.findAll();
            List<String> onlinePathList = new ArrayList<>();

            List<String> offlinePathList = new ArrayList<>();

            // Every file present in the four local folders is a candidate for deletion.
            offlinePathList.addAll(LocalStorageDocManager.get().getAllFiles(LocalStorageDocManager.Folder.SMALL));
            offlinePathList.addAll(LocalStorageDocManager.get().getAllFiles(LocalStorageDocManager.Folder.ORIGINAL));
            offlinePathList.addAll(LocalStorageDocManager.get().getAllFiles(LocalStorageDocManager.Folder.SIGNATURE));
            offlinePathList.addAll(LocalStorageDocManager.get().getAllFiles(LocalStorageDocManager.Folder.THUMB));

            for (ImageSource imageSource : onlineList) {
                onlinePathList.add(imageSource.getPath());
            }

            // Saved-signature paths are parsed from one preference string, so signature files
            // listed there are kept.
            onlinePathList.addAll(StringImageUtils.parse_doc_Path(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", "")));

            // contains scans the list, so each candidate costs one pass over all referenced paths.
            for (String offlinePath : offlinePathList) {
                if (!onlinePathList.contains(offlinePath)) {
                    LocalStorageDocManager.get().deleteFile(offlinePath);
                }
            }

            onFinish();
        }

        public BackgroundService() {
            super("BackgroundService GarbageViewCollector");
        }


        private void onStart() {
            GarbageViewCollector.get().currentState = GarbageViewCollector.State.RUNNING;
        }

        private void onFinish() {
            GarbageViewCollector.get().currentState = GarbageViewCollector.State.STOPPED;
        }
    }
}
