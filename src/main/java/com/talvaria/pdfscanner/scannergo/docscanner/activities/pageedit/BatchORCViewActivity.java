/*
 * Reuses BatchDocsViewActivity unchanged and adds only an empty constructor.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

public class BatchORCViewActivity extends BatchDocsViewActivity {
	public BatchORCViewActivity() {
	}
}
