/*
 * Holds the user's role in one process-wide instance and derives the output settings from it. A
 * VIP role turns off the PDF author mark and raises image quality from FHD to UHD. Until setRole
 * is called, the role is NORMAL. It also counts OCR uses in the preferences helper, apart from the
 * role.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;

public final class Authentication {

    private static Authentication INSTANCE;

    private static final Object LOCK = new Object();

    private Role Role_new;
    /**
     * Create a private constructor to a void instances
     */
    private Authentication() {
        this.Role_new = Role.NORMAL;
    }
    /**
     * Gets the only instance of the Authentication class
     *
     * @return The {@link Authentication}'s instance
     */
    public static Authentication getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    // Built lazily on first call, using the same double-checked lock as the table
                    // register.
                    INSTANCE = new Authentication();
                }
            }
        }
        return INSTANCE;
    }

    public void setRole(Role role)
    {
        this.Role_new = role;
    }

    public void increaseOCRUsingTime() {
        // Reads the stored count, treating an absent key as 0, then writes back count plus one.
        // The first call stores 1.
        final int timeOCRUsed = PreferencesDocHelper.get().getInt("KEY_TIME_USING_OCR", 0) + 1;
        PreferencesDocHelper.get().putInt("KEY_TIME_USING_OCR", timeOCRUsed);
    }

    public boolean isEnableToAddPdfAuthorMark() {
        // Every non-VIP role, currently only NORMAL, gets the mark.
        return Role_new != Role.VIP;
    }

    public ImageQuality getImageQuality() {
        // Only UHD and FHD are returned here. HD is never chosen by this method.
        if (Role_new == Role.VIP) {
            return ImageQuality.UHD;
        } else {
            return ImageQuality.FHD;
        }
    }


    public enum Role {
        NORMAL,
        VIP
    }


    public enum ImageQuality {
        HD, FHD, UHD
    }
}
