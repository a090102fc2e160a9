package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers: folders, copies, zips and the content URIs of stored files.
 */
public class FileAndroidDocUtils {

    public static boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    /**
     * True when parent/child exists as a folder afterwards, whether or not it was just made.
     */
    public static boolean mkdirs(String parent, String child) {
        File folder = new File(parent, child);
        return folder.mkdirs() || folder.isDirectory();
    }

    public static boolean exist(String path) {
        return new File(path).exists();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes everything inside dir, subfolders included, and keeps dir itself.
     */
    public static void deleteFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFiles(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Copies each file into dstDir under its own name. After each file onProgressUpdate gets the
     * count copied so far and their total size in bytes; then onActionComplete, or onActionError
     * with the message at the first file that fails.
     */
    public static void copyFile(List<File> files, File dstDir, OnProgressUpdate onProgressUpdate) {
        long copiedSize = 0;
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(dstDir, file.getName()))) {
                copiedSize += copy(in, out);
            } catch (IOException e) {
                onProgressUpdate.onActionError(e.getMessage());
                return;
            }
            onProgressUpdate.onProgressUpdate(i + 1, copiedSize);
        }
        onProgressUpdate.onActionComplete();
    }

    /**
     * Writes one entry per file, named after the file, into zipOut.
     */
    public static void zipAction(List<File> files, File zipOut) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipOut))) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long size = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            size += read;
        }
        return size;
    }

    /**
     * The total length in bytes; missing files count as 0.
     */
    public static long calculatorSizeListDocument(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    public static boolean genTextFile(File file, String text) {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The root of the primary storage when it is removable (or not) as asked, otherwise of the
     * first other volume that is, or null if there is none.
     */
    public static String getStoragePath(Context context, boolean isRemovable) {
        if (Environment.isExternalStorageRemovable() == isRemovable) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null && Environment.isExternalStorageRemovable(appDirs[i]) == isRemovable) {
                // appDirs[i] is <volume>/Android/data/<package>/files
                return appDirs[i].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * A file path for a chosen image: the path of a file URI, otherwise a copy of the content in
     * the external cache folder.
     */
    public static String getRealImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getExternalCacheDir(), "chosen_image_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The MediaStore URI of the file, or the app's FileProvider URI when MediaStore does not list
     * it (a file in a hidden folder such as the temp folder never is).
     */
    public static Uri getUriFromContentResolver(Context context, File file) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(filesUri, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(filesUri, cursor.getLong(0));
            }
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public interface OnProgressUpdate {
        void onProgressUpdate(int position, long sizeOfFiles);

        void onActionComplete();

        void onActionError(String error);
    }
}
