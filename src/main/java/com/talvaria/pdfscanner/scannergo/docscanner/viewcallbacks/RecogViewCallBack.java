/*
 * Marker interface with no methods; implementing it adds no obligations.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks;

public interface RecogViewCallBack {
}
