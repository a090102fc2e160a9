/*
 * Holds one shared static boolean flag, which starts as false.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

public class Glob {
   public static boolean sign = false;
}
