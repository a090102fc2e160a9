/*
 * Stores and loads scanned page images as files under a folder inside the public DCIM directory,
 * with optional in-memory caching. A single instance is built once by create() and fetched with
 * get(), and its constructor makes sure the subfolders exist. Save calls first try the cache when
 * the Config allows it and fall back to compressing the bitmap to disk. Reads check the same
 * cache, keyed by absolute path, before decoding the file. Generated file names skip both paths on
 * disk and paths held only in the cache, so an image kept in memory is never overwritten by a new
 * name.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalStorageDocManager {

    /**
     * Written only inside create(); volatile so a thread calling get() sees a fully built
     * instance.
     */
    private static volatile LocalStorageDocManager LocalINSTANCE;
    private static Object LOCK_Obj = new Object();
    /**
     * Keyed by absolute image path and measured in KB, so an image saved only to memory can still
     * be found by its path.
     */
    private final BitmapCache Bm_Cache;
    private Context mContextApplication;

    private LocalStorageDocManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContextApplication = context.getApplicationContext();
        createNecessaryFolders();
        // Cache size in KB: one eighth of the maximum heap
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
        Bm_Cache = new BitmapCache(cacheSize);
    }

    /**
     * Double-checked locking: later calls are no-ops, so the context passed after the first call
     * is ignored.
     */
    public static void create(Context context) {
        if (LocalINSTANCE == null) {
            synchronized (LOCK_Obj) {
                if (LocalINSTANCE == null) {
                    LocalINSTANCE = new LocalStorageDocManager(context);
                }
            }
        }
    }

    /**
     * Each missing subfolder is created under the app folder; folders that already exist are left
     * alone, so calling this again before every save is harmless.
     */
    private void createNecessaryFolders() {

        String appFolder = getAppFolderPath();
        FileAndroidDocUtils.mkdirs(appFolder);

        String tmpFolder = appFolder + File.separator + ".tmp";
        String exportFolder = appFolder + File.separator+ "export";
        FileAndroidDocUtils.mkdirs(appFolder, ".tmp");
        String origFolder = appFolder + File.separator + ".original";
        String smallFolder = appFolder + File.separator + ".small";
        String thumbFolder = appFolder + File.separator + ".thumb";
        String signatureFolder = appFolder + File.separator + ".signature";
        if (!FileAndroidDocUtils.exist(exportFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, "export");
        }
        if (!FileAndroidDocUtils.exist(tmpFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, ".tmp");
        }
        if (!FileAndroidDocUtils.exist(origFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, ".original");
        }
        if (!FileAndroidDocUtils.exist(smallFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, ".small");
        }
        if (!FileAndroidDocUtils.exist(thumbFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, ".thumb");
        }
        if (!FileAndroidDocUtils.exist(signatureFolder)) {
            FileAndroidDocUtils.mkdirs(appFolder, ".signature");
        }

    }

    public String getAppFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "DocScanner";
    }

    /**
     * Callers must run create() first; otherwise this throws instead of returning null.
     */
    public static LocalStorageDocManager get() {
        if (LocalINSTANCE != null) {
            return LocalINSTANCE;
        } else {
            throw new RuntimeException("create function must be called before calling this function");
        }
    }

    public String getTempFolder() {
        return getAppFolderPath() + File.separator + ".tmp";
    }

    private String getOriginalFolder() {
        return getAppFolderPath() + File.separator + ".original";
    }

    private String getSmallFolder() {
        return getAppFolderPath() + File.separator + ".small";
    }

    private String getSignatureFolder() {
        return getAppFolderPath() + File.separator + ".signature";
    }

    private String getThumbFolder() {
        return getAppFolderPath() + File.separator + ".thumb";
    }

    private String getExportFolder() {
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator +"export";
        FileAndroidDocUtils.mkdirs(folder);
        return folder;
    }

    /**
     * Unknown values map to "", which getAllFiles treats as no folder.
     */
    public String getFolderPath(Folder folder) {
        switch (folder) {
            case ORIGINAL:
                return getOriginalFolder();
            case TMP:
                return getTempFolder();
            case SMALL:
                return getSmallFolder();
            case THUMB:
                return getThumbFolder();
            case SIGNATURE:
                return getSignatureFolder();
            case EXPORT:
                return getExportFolder();
            default:
                return "";
        }
    }

    /**
     * With a cacheable Config the bitmap may be kept only in memory and never written. The old
     * entry for the same path is removed first so its size is not counted twice. Example: a 256 MB
     * heap gives a 32768 KB cache, and a 1000x1000 ARGB_8888 bitmap is 3906 KB. It is cached only
     * if the current size plus 3906 stays below 32768. Otherwise it falls through to a JPEG or PNG
     * write at quality 80.
     */
    public boolean saveImage(String imagePath, Bitmap bitmap, Config config) {
        if (config.cacheable_bool) {
            Bm_Cache.remove(imagePath);
            int sizeOfBitmap = BitmapCache.getSizeOf(bitmap);
            int currenSize = Bm_Cache.size();
            if (currenSize + sizeOfBitmap < Bm_Cache.maxSize()) {
                Bm_Cache.put(imagePath, bitmap);
                return true;
            }
        }
        createNecessaryFolders();
        // Removes any existing file at this path before the stream is opened.
        deleteFile(imagePath);

        final File image = new File(imagePath);
        try (FileOutputStream fos = new FileOutputStream(image.getAbsolutePath())) {
            bitmap.compress(config.format_bm, 80, fos);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public String saveImage(Folder folder, byte[] data) {
        return saveImage(folder, data, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Returns the new file's path on success, "" if the file cannot be created or an IOException
     * occurs, and null for any other Throwable.
     */
    public String saveImage(Folder folder, byte[] data, Bitmap.CompressFormat format) {
        // Make sure all folders exist
        createNecessaryFolders();
        // If no empty file could be made this is "", and opening a stream on that path throws,
        // giving "".
        String new_path = genEmptyImageFile(folder, format);
        File new_doc;
        FileOutputStream fos;
        try {
            new_doc = new File(new_path);
            fos = new FileOutputStream(new_doc);
        } catch (IOException e) {
            return "";
        }
        try {
            fos.write(data);
            fos.close();
            fos.close();
            return new_path;
        } catch (IOException e) {
            return "";
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean saveImage(String imagePath, Bitmap bitmap)  {
        return saveImage(imagePath, bitmap, Config.DEFAULT);
    }

    /**
     * The name is picked before saving, so the returned path may point only to a cache entry if
     * the Config is cacheable.
     */
    public String saveImageToFolder(Folder folder, Bitmap bitmap, Config config) {
        String folder_path = getFolderPath(folder);
        File image = new File(folder_path, create_file_name_doc(folder_path, config.format_bm));
        if (saveImage(image.getAbsolutePath(), bitmap, config)) {
            return image.getAbsolutePath();
        } else {
            return "";
        }
    }

    public String saveImageToFolder(Folder folder, Bitmap bitmap)  {
        return saveImageToFolder(folder, bitmap, Config.DEFAULT);
    }

    /**
     * Returns "" if the chosen name already exists by now or createNewFile fails. Otherwise it
     * returns the absolute path of a new empty file.
     */
    public String genEmptyImageFile(Folder folder, Bitmap.CompressFormat format) {
        String folder_path = getFolderPath(folder);
        File image = new File(folder_path, create_file_name_doc(folder_path, format));
        if (image.exists()) return "";

        try {
            if (image.createNewFile()) {
                return image.getAbsolutePath();
            } else {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Same as the overload above, fixed to JPEG, so the file ends in .jpg.
     */
    public String genEmptyImageFile(Folder folder) {
        String folder_path = getFolderPath(folder);
        File image = new File(folder_path, create_file_name_doc(folder_path, Bitmap.CompressFormat.JPEG));

        if (image.exists()) return "";

        try {
            if (image.createNewFile()) {
                return image.getAbsolutePath();
            } else {
                return "";
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Lists only direct children of the folder. Paths held only in the cache are not included, and
     * an unreadable folder gives an empty list.
     */
    public List<String> getAllFiles(Folder folder) {
        List<String> re_list = new ArrayList<String>();
        String folder_path = getFolderPath(folder);
        if (folder_path == null || folder_path.isEmpty()) return re_list;

        File local_file = new File(folder_path);
        File[] listFile = local_file.listFiles();
        if (listFile != null) {
            for (File f : listFile) {
                re_list.add(f.getAbsolutePath());
            }
        }
        return re_list;
    }

    public boolean deleteFile(String imagePath) {
        return FileAndroidDocUtils.delete(imagePath);
    }

    /**
     * A cache hit returns the same Bitmap object that was stored. On OutOfMemoryError it asks for
     * a GC and decodes once more; a second error is not caught.
     */
    public Bitmap readImage(String imagePath)  {
        Bitmap bitmap = Bm_Cache.get(imagePath);
        if (bitmap != null) return bitmap;

        try {
            return BitmapFactory.decodeFile(imagePath);
        } catch (OutOfMemoryError e) {
            System.gc();
            return BitmapFactory.decodeFile(imagePath);
        }
    }

    /**
     * The first decode reads only the dimensions so the sample size can be computed before any
     * pixels are loaded.
     */
    public Bitmap readImageDownscaled(String imagePath) {

        final int req_width = 320;
        final int req_height = 320;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Calculate inSampleSize
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculate_sample_size(options, req_width, req_height);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    public boolean isCached(String imagePath) {
        Bitmap bm = Bm_Cache.get(imagePath);
        return (bm != null);
    }

    /**
     * Deletes the files on disk and also drops cache entries whose key contains the temp folder
     * path. Without this, images saved only to memory would still be returned after the clear.
     */
    public void clearTmpFolder() {
        FileAndroidDocUtils.deleteFiles(getTempFolder());
        String tmp_folder = getTempFolder();
        // Iterating over a snapshot lets entries be removed from the live cache inside the loop.
        Map<String, Bitmap> map = Bm_Cache.snapshot();
        Set<String> keys_arr = map.keySet();
        for (String key: keys_arr) {
            if ( key.contains(tmp_folder )) {
                Bm_Cache.remove(key);
            }
        }
    }

    /**
     * Finds the lowest index whose name is free both on disk and in the cache. Example: if
     * file_name_0.jpg exists and file_name_1.jpg is only cached, it returns file_name_2.jpg.
     * Formats other than JPEG use their lowercase enum name, so WEBP gives "webp".
     */
    private String create_file_name_doc(String path, Bitmap.CompressFormat format) {
        String file_ext = format.name().toLowerCase();
        if (format == Bitmap.CompressFormat.PNG) {
            file_ext = format.name().toLowerCase();
        } else if (format == Bitmap.CompressFormat.JPEG) {
            file_ext = "jpg";
        }
        boolean isExist = false;
        int i = 0;
        String file_name = String.format("%s_%s.%s", "file_name", i, file_ext);
        do {
            String full_doc_path = path + File.separator + file_name;

            if (FileAndroidDocUtils.exist(full_doc_path) || Bm_Cache.get(full_doc_path) != null) {
                isExist = true;
                file_name = String.format("%s_%s.%s", "file_name", ++i, file_ext);
            } else {
                isExist = false;
            }
        } while (isExist);
        return file_name;
    }

    public enum Folder {
        TMP, SMALL, THUMB, ORIGINAL, SIGNATURE, EXPORT
    }

    /**
     * cacheable allows saveImage to keep the bitmap in memory instead of writing it. The format
     * picks both the compression and the file extension.
     */
    public static class Config {
        /**
         * Shared default: JPEG, written straight to disk.
         */
        public static final Config DEFAULT = new Config(Bitmap.CompressFormat.JPEG, false);
        Bitmap.CompressFormat format_bm;
        boolean cacheable_bool;

        public Config(Bitmap.CompressFormat format, boolean cacheable) {
            format_bm = format;
            cacheable_bool = cacheable;
        }

        public Config(boolean cacheable) {
            format_bm = Bitmap.CompressFormat.JPEG;
            cacheable_bool = cacheable;
        }

        public Config(Bitmap.CompressFormat format) {
            format_bm = format;
            cacheable_bool = false;
        }
    }

    /**
     * Returns 1 unless a side of the stored image exceeds the 320 px target. Example: a 1280x1280
     * image is not wider than tall, so it uses 1280/320 = 4 and decodes at 320x320.
     */
    private static int calculate_sample_size(BitmapFactory.Options options,
                                             int req_width, int req_height) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > req_height || width > req_width) {
            if (width > height) {
                inSampleSize = Math.round((float) height
                        / (float) req_height);
            } else {
                inSampleSize = Math.round((float) width / (float) req_width);
            }
        }
        return inSampleSize;
    }

    static class BitmapCache extends LruCache<String, Bitmap> {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        // Size in KB, matching the cache's unit
        public static int getSizeOf(Bitmap bm) {
            return bm.getByteCount() / 1024;
        }

        @Override
        public int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }

        @Override
        public void entryRemoved(boolean evicted, String key,
                                 Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }
}
