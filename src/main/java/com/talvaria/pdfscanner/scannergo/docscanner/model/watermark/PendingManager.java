/*
 * A process-wide registry of ids marked as pending, with an id generator and a blocking wait.
 * genId starts at 1 and rises by one per call; the shared list is guarded by locking on itself.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class PendingManager {
    private static final PendingManager INSTANCE = new PendingManager();

    private final AtomicLong CURRENT_ID = new AtomicLong(0);

    private ArrayList<Long> mPendingObjectList;

    private PendingManager() {
        mPendingObjectList = new ArrayList<>();
    }

    public static PendingManager get() {
        return INSTANCE;
    }

    public long genId() {
        return CURRENT_ID.incrementAndGet();
    }

    public void add(long id) {
        synchronized (mPendingObjectList) {
            mPendingObjectList.add(id);
        }
    }

    public boolean has(long id) {
        synchronized (mPendingObjectList) {
            return mPendingObjectList.contains(id);
        }
    }

    /**
     * Removes one occurrence, so an id added twice stays pending until it is removed twice.
     */
    public void remove(long id) {
        synchronized (mPendingObjectList) {
            mPendingObjectList.remove(Long.valueOf(id));
        }
    }

    /**
     * Polls every 500 ms on the calling thread and returns once the id is no longer pending, or
     * stops waiting if the thread is interrupted.
     */
    public static void waitingForSaving(long id) {
        while (PendingManager.get().has(id)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
