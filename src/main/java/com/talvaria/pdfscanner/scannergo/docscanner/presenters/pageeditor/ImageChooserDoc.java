/*
 * Scans a fixed set of public external storage directories for image files and groups them in two
 * ways: by last-modified day, and by parent folder name plus one folder that holds every image.
 * The three most recent days get the labels Today, Yesterday and Two day ago, and older days keep
 * a dd/MM/yyyy key. load must run before getAllFolders, filter or getFolderSelected, because it
 * fills the folder map and sets mAllFolder and mFolderSelected. load posts the day-grouped map to
 * the view callback on the main looper. filter regroups one folder's items by day and passes them
 * to the callback directly on the calling thread.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.DocumentIcon;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.HeaderItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageChooserViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ImageChooserDoc {
    /**
     * Maps each day label to the image items modified on that day; replaced on every load.
     */
    public HashMap<HeaderItem, List<ImageItem>> mTimeItemListMap = new HashMap<>();
    /**
     * Maps each folder to its items. After load it also holds mAllFolder with every item, which
     * getAllFolders skips by identity.
     */
    private HashMap<Folder, List<ImageItem>> mFolderItemListMap = new HashMap<>();

    private Folder mAllFolder = null;
    public ImageChooserViewCallback mImageChooserViewCallback;
    private AppCompatActivity mActivity;
    /**
     * The folder currently shown; load resets it to mAllFolder.
     */
    private Folder mFolderSelected = null;
    private Handler mMainThread = new Handler(Looper.getMainLooper());
    public ImageChooserDoc(AppCompatActivity appCompatActivity, ImageChooserViewCallback imageChooserViewCallback){
        this.mImageChooserViewCallback = imageChooserViewCallback;
        this.mActivity = appCompatActivity;
    }

    /**
     * Walks the files and groups them on the calling thread; only onRefresh is posted to the main
     * looper.
     */
    public void load(){
        mTimeItemListMap.clear();
        mFolderItemListMap.clear();
        List<File> files = new ArrayList<>();
        List<File> localFiles = getTargetFolderList();
        for(File localFile: localFiles){
            getAllImages(localFile, files);
        }
        // The ImageItem objects are created here, and the folder map built next reuses the same
        // instances, so a selection flag changed through one map is seen through the other.
        mTimeItemListMap = convertFileListToHeaderItemMap(files);
        List<ImageItem> imageItems = new ArrayList<>();
        for (HeaderItem hi: mTimeItemListMap.keySet()) {
            imageItems.addAll(mTimeItemListMap.get(hi));
        }
        mFolderItemListMap = convertImageItemListToFolderMap(imageItems);
        mAllFolder = new Folder();
        mAllFolder.setFolderName(mActivity.getString(R.string.all_photo_doc));
        mAllFolder.setCount(imageItems.size());
        mFolderItemListMap.put(mAllFolder, imageItems);
        mFolderSelected = mAllFolder;
        // The folder map already gave each named folder its first item as thumbnail; this loop
        // also covers mAllFolder, whose first item follows the HashMap iteration order of the day
        // groups.
        for (Folder folder: mFolderItemListMap.keySet()) {
            List<ImageItem> imageItemsInFolder = mFolderItemListMap.get(folder);
            if(imageItemsInFolder.size() > 0){
                folder.setThumbnailPath(imageItemsInFolder.get(0).getFile().getAbsolutePath());
            }
        }
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mImageChooserViewCallback.onRefresh(mTimeItemListMap);
            }
        });
    }

    /**
     * Every standard public directory is included, not only picture ones, so images under any of
     * them are found. AUDIOBOOKS and SCREENSHOTS exist only from API 29 (Q), which is why they sit
     * behind the version check.
     */
    private List<File> getTargetFolderList() {
        List<File> lst = new ArrayList<>();
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS) != null)
            lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_AUDIOBOOKS) != null)
                lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_AUDIOBOOKS));

            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_SCREENSHOTS) != null)
                lst.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_SCREENSHOTS));
        }
        return lst;
    }

    /**
     * Groups items by the bare name of their parent directory, so two directories with the same
     * name in different places end up in one Folder. Items whose parent is missing or is not a
     * directory are dropped.
     */
    private HashMap convertImageItemListToFolderMap(List<ImageItem> imageItems){
        HashMap result = new HashMap();
        HashMap hashMap = new HashMap();
        for(ImageItem imageItem: imageItems){
            String parentFolderName = getParentFolderName(imageItem.getFile());
            if(parentFolderName == null){
                continue;
            }
            // A fresh list is made each time but kept only when the name is new; otherwise the
            // list already stored for that name is used.
            ArrayList arrayList = new ArrayList();
            if(hashMap.containsKey(parentFolderName)){
                arrayList = (ArrayList) hashMap.get(parentFolderName);
            }else{
                hashMap.put(parentFolderName, arrayList);
            }
            arrayList.add(imageItem);
        }
        for(Object obj: hashMap.keySet()){
            List ls = (List) hashMap.get(obj);
            Folder folder = new Folder();
            folder.setFolderName((String) obj);
            folder.setCount(ls.size());
            if(ls.size() > 0){
                folder.setThumbnailPath(((ImageItem) ls.get(0)).getFile().getAbsolutePath());
            }
            result.put(folder, ls);
        }
        return result;
    }

    /**
     * Uses the same day grouping as convertFileListToHeaderItemMap, but over existing ImageItem
     * objects so their state is kept; filter uses it.
     */
    private HashMap convertImageItemListToHeaderItemMap(List<ImageItem> imageItems){

        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based. Stepping DAY_OF_YEAR back one day rolls over month and year
        // boundaries. Keys have the form dd/MM/yyyy, matching convertTimeMillisecondsToCalendar.
        String today = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String twoDayAgo = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);

        HashMap result = new HashMap();
        HashMap dateItemImageItemMap = new HashMap();
        for(ImageItem imageItem: imageItems){
            String dateStr = convertTimeMillisecondsToCalendar(imageItem.getFile().lastModified());
            // The three checks run in turn, but a label never equals a date string, so at most one
            // of them replaces dateStr. Example: a file modified yesterday gives yesterday's
            // dd/MM/yyyy string, which becomes YESTERDAY.
            if(dateStr.equals(today)){
                dateStr = TODAY;
            }
            if(dateStr.equals(yesterday)){
                dateStr = YESTERDAY;
            }
            if(dateStr.equals(twoDayAgo)){
                dateStr = TWO_DAY_AGO;
            }
            ArrayList arrayList = new ArrayList();
            if(dateItemImageItemMap.containsKey(dateStr)){
                arrayList = (ArrayList) dateItemImageItemMap.get(dateStr);
            }else{
                dateItemImageItemMap.put(dateStr, arrayList);
            }
            arrayList.add(imageItem);
        }
        // Each group becomes a HeaderItem whose count is the size of its list; groups come out in
        // HashMap iteration order, not sorted by date.
        for(Object obj: dateItemImageItemMap.keySet()){
            List ls = (List) dateItemImageItemMap.get(obj);
            HeaderItem headerItem = new HeaderItem();
            headerItem.setName((String) obj);
            headerItem.setCount(ls.size());
            result.put(headerItem, ls);
        }
        return result;
    }

    /**
     * Wraps each file in a new ImageItem and groups the items by day; anything older than two days
     * keeps its dd/MM/yyyy key.
     */
    private HashMap convertFileListToHeaderItemMap(List<File> files){
        HashMap headerItemMap = new HashMap();
        HashMap dateItemImageItemMap = new HashMap();
        Calendar calendar = Calendar.getInstance();
        String todayStr = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String yesterdayStr = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String twoDayStr = twoDigitsNumber(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        for(File imageF: files){
            String dateStr = convertTimeMillisecondsToCalendar(imageF.lastModified());
            if(dateStr.equals(todayStr)){
                dateStr = TODAY;
            }
            if(dateStr.equals(yesterdayStr)){
                dateStr = YESTERDAY;
            }
            if(dateStr.equals(twoDayStr)){
                dateStr = TWO_DAY_AGO;
            }
            ImageItem imageItem = new ImageItem();
            imageItem.setFile(imageF);
            ArrayList itemList = new ArrayList();
            if(dateItemImageItemMap.containsKey(dateStr)){
                itemList = (ArrayList) dateItemImageItemMap.get(dateStr);
            }else{
                dateItemImageItemMap.put(dateStr, itemList);
            }
            itemList.add(imageItem);
        }
        for (Object obj: dateItemImageItemMap.keySet()) {
            List imageItemPath = (List) dateItemImageItemMap.get(obj);
            HeaderItem headerItem = new HeaderItem();
            headerItem.setName((String) obj);
            headerItem.setCount(imageItemPath.size());
            headerItemMap.put(headerItem, imageItemPath);
        }
        return headerItemMap;
    }

    /**
     * Walks the tree depth first, and a hidden file or directory is skipped together with
     * everything below it. listFiles can return null for a directory it cannot list, and that case
     * is treated as empty.
     */
    private void getAllImages(File file, List<File> imageFiles) {
        if (file.isHidden()) return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File localFile : files) {
                    getAllImages(localFile, imageFiles);
                }
            }
        } else {
            int type = DocumentIcon.getTypeOfFile(file.getAbsolutePath(), false);
            if (type == 8) { // isImage
                imageFiles.add(file);
            }
        }
    }


    /**
     * Formats in the default time zone with the same dd/MM/yyyy layout as the today, yesterday and
     * two-day keys, so plain string equality decides the day. For example, day 5 with MONTH index
     * 2 is written as 05/03/ followed by the year.
     */
    private static String convertTimeMillisecondsToCalendar(long time){
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        return twoDigitsNumber(instance.get(Calendar.DAY_OF_MONTH)) + "/" + twoDigitsNumber(instance.get(Calendar.MONTH)+1)+
                "/"+instance.get(Calendar.YEAR);
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private static String twoDigitsNumber(int number){
        String text;
        if(number >= 10){
            text = String.valueOf(number);
        }else{
            text = String.format("0%s", number);
        }
        return text;
    }

    private static String getShortNameExternal (String string) {
        return string.substring(string.lastIndexOf(File.separator));
    }

    /**
     * Returns only the last path segment of the parent, so the folder key is a bare name.
     */
    private String getParentFolderName(File file){
        File parent = file.getParentFile();
        if(parent == null){
            return null;
        }
        if(!parent.isDirectory()){
            return  null;
        }
        return parent.getName();
    }

    /**
     * Puts mAllFolder first, then the other folders in HashMap order.
     */
    public ArrayList<Folder> getAllFolders(){
        ArrayList<Folder> re = new ArrayList<>();
        re.add(mAllFolder);
        for (Folder folder: mFolderItemListMap.keySet()) {
            if(folder == mAllFolder){
                continue;
            }
            re.add(folder);
        }
        return re;
    }

    /**
     * Needs load to have run, since mFolderSelected starts as null, and folder must be a key of
     * the folder map such as one returned by getAllFolders. Choosing the current folder again does
     * nothing. Otherwise the chosen folder's items are deselected, then regrouped by day and
     * handed to onRefresh.
     */
    public void filter(Folder folder) {
        if(mFolderSelected.equals(folder)){
            return;
        }

        List<ImageItem> imageItems = mFolderItemListMap.get(folder);
        for (ImageItem imageItem: imageItems) {
            imageItem.setSelected(false);
        }
        mFolderSelected = folder;
        System.out.println("list====" + imageItems.size());
        mImageChooserViewCallback.onRefresh(convertImageItemListToHeaderItemMap(imageItems));
    }

    public Folder getFolderSelected() {
        return mFolderSelected;
    }

    /**
     * Display labels that replace the date key for the three most recent days and become the
     * header names.
     */
    private static final String YESTERDAY = "Yesterday";
    private static final String TWO_DAY_AGO = "Two day ago";
    private static final String TODAY = "Today";
}
