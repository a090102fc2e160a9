/*
 * Provides app-wide static settings and network checks. The string fields start empty and the
 * boolean starts false, and nothing in this class assigns them, so other code must set them before
 * they hold anything useful. The network helpers take a Context only to get the system
 * connectivity service.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HelperClass {

    /**
     * All these identifiers stay empty strings until some caller writes them.
     */
    public static String Admob_Native = "";
    public static String ADMob_Int = "";
    public static String Admob_Banner = "";

    public static String Facebook_Native_Banner = "";
    public static String Facebook_Native_Ad = "";
    public static String Facebook_Banner = "";
    public static String Facebook_Int = "";

    public static String Open_Ad = "";


    public static String qureka_Visible = "";
    public static String qureka_link = "";
    public static String flag = "";
    public static String status_code = "";
    /**
     * This is the only boolean among the settings, so its default is false rather than empty.
     */
    public static boolean male_female_check = false;
    public static String Play_Store_New_Url = "";
    public static String IronSource_ID = "";
    public static String App_Remove_flag = "";
    public static String not_showAnyAd_above_show_blow_admob_fb_banner= "";
    public static String livescore_flag = "";
    public static String ipl_schedule_url= "";
    public static String Ipl_web_page_load= "";

    /**
     * Returns true only when a VPN-type network exists and is connected or connecting; with no
     * VPN, the info is null and the result is false.
     */
    public static boolean shouldClose(Context context){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static Boolean isNetworkAvailable(Context context)
    {
        // Always reports no network; the lookup result is ignored.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // A failed service lookup is only printed, so the method still returns normally.
            e.printStackTrace();
        }
        return false;
    }
}
