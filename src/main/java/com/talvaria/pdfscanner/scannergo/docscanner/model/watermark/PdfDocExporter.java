/*
 * Turns scanned documents into PDF files. convert builds one Entity per document from its stored
 * page images and PDF settings, and processDocument then writes one PDF per Entity into the temp
 * folder through PDFProcessor. For each page, performExport reads the image, works out the page
 * size and adds optional watermark and author overlays, which are reused across pages until the
 * page size changes. Progress, per-file failures and the final list of written files go to the
 * PdfExportCallback given at construction, all on the calling thread. setWatermarkText must be
 * called before processDocument for a watermark to appear.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.talvaria.pdfscanner.scannergo.docscanner.configs.PDFProcessor;
import com.talvaria.pdfscanner.scannergo.docscanner.configs.PDFProcessorConfig;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.PDFSettings;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfDocExporter implements IDocListViewCallback {
    private static final String TAG = "PdfDocExporter";
    /**
     * Sizes are in PDF points taken from PDFBox's PDRectangle, so A4 is about 595 by 842.
     */
    public static final PdfSize A0 = new PdfSize("A0", PDRectangle.A0.getWidth(), PDRectangle.A0.getHeight());
    public static final PdfSize A1 = new PdfSize("A1", PDRectangle.A1.getWidth(), PDRectangle.A1.getHeight());
    public static final PdfSize A2 = new PdfSize("A2", PDRectangle.A2.getWidth(), PDRectangle.A2.getHeight());
    public static final PdfSize A3 = new PdfSize("A3", PDRectangle.A3.getWidth(), PDRectangle.A3.getHeight());
    public static final PdfSize A4 = new PdfSize("A4", PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
    public static final PdfSize A5 = new PdfSize("A5", PDRectangle.A5.getWidth(), PDRectangle.A5.getHeight());
    public static final PdfSize A6 = new PdfSize("A6", PDRectangle.A6.getWidth(), PDRectangle.A6.getHeight());
    public static final PdfSize LEGAL = new PdfSize("Legal", PDRectangle.LEGAL.getWidth(), PDRectangle.LEGAL.getHeight());
    public static final PdfSize LETTER = new PdfSize("Letter", PDRectangle.LETTER.getWidth(), PDRectangle.LETTER.getHeight());

    private PdfExportCallback callback;
    private Context context;
    private DocManager mDocumentManager;
    /**
     * Counts pages added so far in the current processDocument run, across all entities, so it
     * climbs to the total sent to onPdfExportStarted.
     */
    private int countPdfExport;
    /**
     * Text drawn as a watermark on every page; null or empty means no watermark overlay is built.
     */
    private String watermarkText;

    /**
     * The DocManager created here is what convert uses to look up each document's pages.
     */
    public PdfDocExporter(Context context, PdfExportCallback callback) {
        this.callback = callback;
        this.context = context;
        mDocumentManager = new DocManager(context);
    }

    /**
     * Builds one Entity per selected document, in list order, holding the mixed image path of each
     * page in the order findAllPages returns them. Documents without PDFSettings keep the Entity
     * defaults: empty password, no author mark, no margin and null orientation.
     */
    public List<Entity> convert(List<Document> selectedDocList) {
        List<Entity> entities = new ArrayList<>();
        for (Document document : selectedDocList) {
            List<String> fileList = new ArrayList<>();
            List<Page> pages = mDocumentManager.findAllPages(document.getId());
            for (Page page : pages) {
                fileList.add(page.getMixedImagePath());
            }
            Entity entity = new Entity(document.getName(), fileList);
            if (document.getPDFSettings() != null) {
                entity.setPassword(document.getPDFSettings().getPassword());
                // The author-mark flag comes from the global Authentication setting rather than
                // from the document's own settings.
                entity.setAuthorMark(Authentication.getInstance().isEnableToAddPdfAuthorMark());
                entity.setEnableMargin(document.getPDFSettings().isEnablePageMargin());
                entity.setPageOrientation(document.getPDFSettings().getPageOrientation());
            }
            entities.add(entity);
        }

        return entities;
    }

    public void processDocument(List<Entity> entities) {
        // The total is the sum of page counts over all entities, which matches the per-page
        // increments made in performExport.
        callback.onPdfExportStarted(countFiles(entities));

        List<PdfInfo> pdfInfoList = new ArrayList<>();
        // mkdir creates only the last level of the path.
        File folder = new File(LocalStorageDocManager.get().getTempFolder());
        if (!folder.exists()) {
            folder.mkdir();
        }

        // Reset so that progress for this run starts from zero even if the exporter was used
        // before.
        countPdfExport = 0;
        for (Entity entity : entities) {
            String pathString = performExport(folder, entity);
            Log.d(TAG, "pathString: " + pathString);

            // A path whose file does not exist after saving counts as a failure and is reported
            // with that path; the loop then continues with the next entity.
            PdfInfo pdfInfo = postProcess(pathString);
            if (pdfInfo != null) {
                pdfInfoList.add(pdfInfo);
            }
            else {
                callback.onPdfExportFailed(pathString);
            }
        }
        Log.d(TAG, "sizePdfInfoList: " + pdfInfoList.size());

        // Called once at the end with only the files that exist, even when failures were reported
        // above; the list can be empty.
        callback.onPdfExportSuccess(pdfInfoList);
    }

    /**
     * Writes one entity as a PDF in folder and returns the path given by PDFProcessor.save. A null
     * orientation leaves the config's orientation as PDFProcessorConfig sets it, and the password
     * is applied only when it is non-empty.
     */
    private String performExport(File folder, Entity entity) {
        PDFProcessor p = new PDFProcessor(folder.getAbsolutePath(), entity.mName);
        PDFProcessorConfig config = new PDFProcessorConfig();

        if (entity.getPageOrientation() != null)
        switch (entity.getPageOrientation()) {
            case AUTO:
                config.setOrientation(PDFProcessorConfig.Orientation.AUTO);
                break;
            case LANDSCAPE:
                config.setOrientation(PDFProcessorConfig.Orientation.LANDSCAPE);
                break;
            case PORTRAIT:
                config.setOrientation(PDFProcessorConfig.Orientation.PORTRAIT);
                break;
        }

        // The margin uses the default value from PDFSettings, not a per-document value.
        if (entity.isEnableMargin()) {
            config.setMargin(PDFSettings.getDefaultMargin(context));
        }

        if (!entity.getPassword().isEmpty()) {
            p.setPassword(entity.getPassword());
        }
        p.setConfig(config);

        Bitmap watermarkBitmap = null;
        Bitmap authorBitmap = null;

        // The overlay bitmaps live across the loop, so consecutive pages of the same size share
        // one watermark bitmap and one author bitmap instead of drawing new ones for each page.
        for (String filePath : entity.mFileList) {
            Bitmap bitmap = LocalStorageDocManager.get().readImage(filePath);

            // The page size follows the config and this image. The float size is truncated to int
            // for the overlays, so a 595.27 by 841.89 page gives a 595 by 841 overlay.
            PDRectangle rect = p.calculate_doc_pagesize(config, bitmap);
            int rectWidth = (int) rect.getWidth();
            int rectHeight = (int) rect.getHeight();

            // In AUTO orientation the page size may change per page, so the overlays are rebuilt when it does
            if (config.getOrientation() == PDFProcessorConfig.Orientation.AUTO) {
                if (watermarkText != null && !watermarkText.isEmpty()) {
                    if (watermarkBitmap == null || watermarkBitmap.getHeight() != rectHeight || watermarkBitmap.getWidth() != rectWidth) {
                        watermarkBitmap = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
                        watermarkBitmap.setHasAlpha(true);
                        watermarkBitmap = PageDocBuilder.get().addWaterMark(watermarkBitmap, watermarkText);
                    }
                }
                if (entity.isAuthorMark()) {
                    // The author strip is rebuilt only when the width changes, because its height
                    // comes from the text, not the page.
                    if (authorBitmap == null || authorBitmap.getWidth() != rectWidth) {
                        authorBitmap = createAuthorTextBitmap(context, rectWidth);
                    }
                }
            }
            else {
                // With a fixed orientation, the overlays are built once from the first page's size
                // and reused for all later pages.
                if (watermarkText != null && !watermarkText.isEmpty()) {
                    if (watermarkBitmap == null) {
                        watermarkBitmap = Bitmap.createBitmap(rectWidth, rectHeight, Bitmap.Config.ARGB_8888);
                        watermarkBitmap.setHasAlpha(true);
                        watermarkBitmap = PageDocBuilder.get().addWaterMark(watermarkBitmap, watermarkText);
                    }
                }
                if (entity.isAuthorMark()) {
                    if (authorBitmap == null) {
                        authorBitmap = createAuthorTextBitmap(context, rectWidth);
                    }
                }
            }

            // Either overlay is null when its feature is off, that is, when there is no watermark
            // text or the author mark is disabled.
            p.addBitmap(bitmap, watermarkBitmap, authorBitmap);

            // Counts pages, not documents, and keeps counting across entities within one run.
            ++countPdfExport;
            callback.onPdfExportingUpdate(countPdfExport);
        }

        return p.save();
    }

    /**
     * Draws the fixed author line into a transparent strip as wide as the page, right-aligned and
     * vertically centred. The strip's height is the text bounds height plus
     * Utils.convert_DpTo_Pixel_size(6, context).
     */
    private Bitmap createAuthorTextBitmap(Context context, int width) {
        String author = "Scanned by TalvaRia";
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12f);
        paint.setColor(Color.parseColor("#555555"));
        Rect rect = new Rect();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(author, 0, author.length(), rect);
        int height = (int) Utils.convert_DpTo_Pixel_size(6, context);

        Bitmap authorBitmap = Bitmap.createBitmap(width, rect.height() + height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(authorBitmap);
        // rect is reused. It is first filled with the canvas bounds to get the strip size, then
        // measured again with the text, because the clip bounds overwrote the first measurement.
        canvas.getClipBounds(rect);
        int cHeight = rect.height();
        int cWidth = rect.width();
        paint.getTextBounds(author, 0, author.length(), rect);

        // x places the text's right edge the converted 15 dp in from the right. y is a baseline
        // that centres the glyph bounds: for a 30 px strip with bounds top -9 and bottom 3 (height
        // 12), y = 15 + 6 - 3 = 18, so the glyphs span 9 to 21 around the centre at 15.
        canvas.drawText(author, cWidth - rect.width() - rect.left - Utils.convert_DpTo_Pixel_size(15, context),
                (cHeight / 2f) + (rect.height() / 2f) - rect.bottom, paint);

        return authorBitmap;
    }

    /**
     * Returns null when the saved file is missing; otherwise returns the file's name, absolute
     * path and length in bytes.
     */
    private PdfInfo postProcess(String pathString) {
        File file = new File(pathString);
        if (!file.exists()) {
            return null;
        }
        else {
            PdfInfo pdfInfo = new PdfInfo();

            pdfInfo.setName(file.getName());
            pdfInfo.setPath(file.getAbsolutePath());
            pdfInfo.setSize(file.length());

            return pdfInfo;
        }
    }

    public void setWatermarkText(String text) {
        this.watermarkText = text;
    }

    /**
     * Sums the page paths over all entities; an empty list gives 0.
     */
    private int countFiles(List<Entity> selectedDocList) {
        int numOfFiles = 0;
        for (Entity entity : selectedDocList) {
            numOfFiles += entity.mFileList.size();
        }

        return numOfFiles;
    }

    /**
     * The IDocListViewCallback methods are left empty; the exporter reports through
     * PdfExportCallback instead.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onValidateData() {
    }

    @Override
    public void onZipSelectedDocumentList(List<File> selectedDocList) {

    }

    /**
     * Call order within processDocument: onPdfExportStarted once with the page total,
     * onPdfExportingUpdate after each page with the running count, onPdfExportFailed for each
     * missing output, then onPdfExportSuccess once.
     */
    public interface PdfExportCallback {
        void onPdfExportStarted(int total);
        void onPdfExportingUpdate(int process);
        void onPdfExportSuccess(List<PdfInfo> pdfInfoList);
        void onPdfExportFailed(String fileName);
    }

    /**
     * Returns a new list on each call, in the order A0 to A6, then Letter before Legal.
     */
    public static List<PdfSize> getDefaultPdfSizeList() {
        List<PdfSize> pdfSizeList = new ArrayList<>();

        pdfSizeList.add(A0);
        pdfSizeList.add(A1);
        pdfSizeList.add(A2);
        pdfSizeList.add(A3);
        pdfSizeList.add(A4);
        pdfSizeList.add(A5);
        pdfSizeList.add(A6);
        pdfSizeList.add(LETTER);
        pdfSizeList.add(LEGAL);

        return pdfSizeList;
    }

    /**
     * Export input for one PDF: the output name, the ordered page image paths and the per-document
     * options that performExport reads.
     */
    public static class Entity {
        public String mName;
        public List<String> mFileList;
        private boolean mAuthorMark;
        private boolean mEnableMargin;
        private PDFSettings.PageOrientation mPageOrientation;
        private String mPassword;

        /**
         * The given list is copied, so later changes to the caller's list do not change the pages
         * exported.
         */
        public Entity(String name, List<String> fileList) {
            mAuthorMark = false;
            mFileList = new ArrayList<>();
            mPageOrientation = null;
            mEnableMargin = false;
            mPassword = "";
            mFileList.addAll(fileList);
            mName = name;
        }

        public String getPassword() {
            return mPassword;
        }

        public void setPassword(String password) {
            this.mPassword = password;
        }

        public boolean isEnableMargin() {
            return mEnableMargin;
        }

        public void setEnableMargin(boolean mEnableMargin) {
            this.mEnableMargin = mEnableMargin;
        }

        public PDFSettings.PageOrientation getPageOrientation() {
            return mPageOrientation;
        }

        public void setPageOrientation(PDFSettings.PageOrientation mPageOrientation) {
            this.mPageOrientation = mPageOrientation;
        }

        public void setAuthorMark(boolean mAuthorMark) {
            this.mAuthorMark = mAuthorMark;
        }

        public boolean isAuthorMark() {
            return mAuthorMark;
        }
    }

    public static class PdfSize {
        public String name = "";
        public float width = 0.0f;
        public float height = 0.0f;

        public PdfSize(String name, float width, float height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Describes one written PDF; size is the file length in bytes, read right after saving.
     */
    public static class PdfInfo {
        private String path;
        private long size;
        private String name;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
