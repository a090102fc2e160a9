/*
 * Builds a PDF in memory with one page per bitmap and writes it to path/name.pdf. Each addBitmap
 * call sizes a page from the current PDFProcessorConfig and the bitmap's shape. It then grows that
 * page outward by the configured margins, scales the bitmap and an optional header to fit, and
 * draws them, with an optional centered watermark drawn on top. Bitmaps reach PDFBox as temporary
 * PNG files under the public DCIM folder, which are loaded as image objects and then deleted. The
 * expected order is addBitmap any number of times, optionally setPassword, then save, which writes
 * and closes the document.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.configs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PDFProcessor {

    /**
     * Read on every addBitmap call, so replacing or mutating it affects only pages added
     * afterwards.
     */
    private PDFProcessorConfig pdf_config = new PDFProcessorConfig();
    private String str_path;
    private String str_name;
    /**
     * Open from construction until a successful save closes it; all pages and any protection
     * policy are attached to it.
     */
    private PDDocument pdfdocument;
    private String password;
    private File file_destination;



    public PDFProcessor(String path, String name) {
        pdfdocument = new PDDocument();
        str_path = path;
        str_name = name;
        // The destination is fixed here: the name gets a .pdf suffix and is joined to the path
        // with a slash.
        file_destination = new File(str_path + "/" + str_name + ".pdf");
        pdf_config = new PDFProcessorConfig();
    }







    /**
     * Returns false for a null page bitmap or when any image step throws IOException. The page is
     * added to the document before drawing, so a failure after that leaves the page in place. The
     * watermark, if given, is drawn afterwards in a second appended stream, so it lies over the
     * page image and header.
     */
    public boolean addBitmap(Bitmap bm, Bitmap watermark, Bitmap header) {
        if (bm == null) {
            return false;
        }
        try {
            PDRectangle mediabox = calculate_doc_pagesize(pdf_config, bm);
            PDPage pdPage = new PDPage(mediabox);
            pdfdocument.addPage(pdPage);
            add_bm_to_pag(pdfdocument, pdPage, bm, header);
            //Add watermark
            if (watermark == null) {
                return true;
            }
            add_watermark_bm_to_page(pdfdocument, pdPage, watermark);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The document is closed only after a successful write. On IOException the method returns null
     * and skips the close, so the document stays open.
     */
    public String save() {
        try {
            pdfdocument.save(file_destination);
            pdfdocument.close();
            return file_destination.getAbsolutePath();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Scales the bitmap uniformly to fit inside the container, treating one pixel as one PDF
     * point. If the bitmap is relatively taller than the container, height limits the size;
     * otherwise width does. Example: 1000x2000 into 500x700 gives aspect 0.5 <= 0.714, so w = 700
     * * 0.5 = 350, scale 0.35 and a 350x700 result.
     */
    private Bitmap fitCenter_Doc(float width_container, float height_container, Bitmap bitmap) {
        int w;
        int h;
        float ct = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        if (ct <= width_container * 1.0f / height_container) {
            w = (int) ((int) height_container * ct);
        } else {
            w = (int) width_container;
        }
        float scale = w * 1.0f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap1;
    }

    /**
     * Writes a PNG under DCIM/pdfAPP/temp and overwrites any earlier file with the same name.
     * Returns null when writing failed.
     */
    private File save_doc_bm(Bitmap b, String name) {
        // path and myDir name the same directory; the first builds the file path, and the second
        // is created if missing.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/pdfAPP/temp/";
        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(), "/pdfAPP/temp/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File file = new File(path + "/", name + ".png");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // A false return from compress is turned into an exception, so the catch below
                // deletes the partial file and returns null.
                if (!b.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("PNG compression failed");
                }
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file;


    }

    /**
     * Turns a bitmap into a PDF image object through a temporary PNG. The file is deleted in the
     * finally even when loading throws. The header branch reuses temp1 because each file is loaded
     * and deleted before the next one is written.
     */
    private PDImageXObject load_doc_bm(Bitmap b, String name) throws IOException {
        File file = save_doc_bm(b, name);
        if (file == null) {
            throw new IOException("Could not write " + name + ".png");
        }
        try {
            return PDImageXObject.createFromFileByExtension(file, pdfdocument);
        } finally {
            file.delete();
        }
    }


    private void add_bm_to_pag(PDDocument pd_document, PDPage pdPage, Bitmap bm, Bitmap header) throws IOException {

        // append=false replaces any existing page content. The stream is closed in the finally
        // even when an image step fails.
        PDPageContentStream contentStream = new PDPageContentStream(pd_document, pdPage, false, true, true);
        try {
        // Margins are applied before the box is read, so every size below includes them. The media
        // box now starts at (-marginLeft, -marginBottom), and the original page area keeps its 0,0
        // origin.
        apply_margin_doc(pdPage);
        float lowerLeftX = pdPage.getMediaBox().getLowerLeftX();
        float lowerLeftY = pdPage.getMediaBox().getLowerLeftY();
        float upperRightX = pdPage.getMediaBox().getUpperRightX();
        float upperRightY = pdPage.getMediaBox().getUpperRightY();

        float media_w = pdPage.getMediaBox().getWidth();
        float media_h = pdPage.getMediaBox().getHeight();

        if (header != null) {

            // Header band height is the full media width, margins included, divided by the header
            // aspect. Example: media width 635 and a 1000x200 header give 635 / 5 = 127 points.
            float heightPDF = (pdPage.getMediaBox().getWidth() / (header.getWidth() * 1f / header.getHeight()));
            float Content_width = media_w - pdf_config.getMarginLeft() - pdf_config.getMarginRight();
            float Content_height = media_h - pdf_config.getMarginTop() - pdf_config.getMarginBottom() - heightPDF;
            // The body is lifted by the band height because PDF y grows upward and the header is
            // drawn at the origin.
            float Content_offset_y = heightPDF;

            Bitmap resize_bm_header = fitCenter_Doc(media_w - pdf_config.getMarginLeft() - pdf_config.getMarginRight(), heightPDF, header);
            Bitmap resize_bm = fitCenter_Doc(Content_width, Content_height, bm);


            PDImageXObject resize_bm_header_image = load_doc_bm(resize_bm_header, "temp1");
            PDImageXObject image = load_doc_bm(resize_bm, "temp1");
            // Positions are measured from the origin, which is the original page corner, not the
            // margin-extended lower-left. Each image's pixel size is used as its size in points.
            contentStream.drawImage(image, (Content_width / 2) - ((float) image.getWidth() / 2), (Content_height / 2) - ((float) image.getHeight() / 2) + Content_offset_y, image.getWidth(), image.getHeight());
            contentStream.drawImage(resize_bm_header_image, 0, 0, resize_bm_header_image.getWidth(), resize_bm_header_image.getHeight());


        } else {
            // Fits into the media box minus the margins, which is the size from
            // calculate_doc_pagesize. Example: A4 portrait with margin 20 becomes a 635.28x881.89
            // box from (-20,-20). The fit area is 595.28x841.89, and the image is centered at
            // (297.64, 420.94).
            Bitmap resize_bm = fitCenter_Doc(media_w - pdf_config.getMarginLeft() - pdf_config.getMarginRight(), media_h - pdf_config.getMarginTop() - pdf_config.getMarginBottom(), bm);
            PDImageXObject image = load_doc_bm(resize_bm, "temp2");
            contentStream.drawImage(image, (upperRightX + lowerLeftX) / 2 - (float) image.getWidth() / 2,  (upperRightY + lowerLeftY) / 2 - (float) image.getHeight() / 2, image.getWidth(), image.getHeight());

        }

        } finally {
            contentStream.close();
        }
    }


    /**
     * The watermark is not scaled; its pixel size is drawn as points around the center of the
     * margin-extended media box. That point matches the original page center only when opposite
     * margins are equal.
     */
    private void add_watermark_bm_to_page(PDDocument pd_document, PDPage pdPage, Bitmap bm) throws IOException {
        float lowerLeftX = pdPage.getMediaBox().getLowerLeftX();
        float lowerLeftY = pdPage.getMediaBox().getLowerLeftY();
        float upperRightX = pdPage.getMediaBox().getUpperRightX();
        float upperRightY = pdPage.getMediaBox().getUpperRightY();
        // append=true draws the watermark over the page image. The corners above already include
        // the margins applied with the page image.
        PDPageContentStream contentStream = new PDPageContentStream(pd_document, pdPage, true, true, true);
        try {
            PDImageXObject image3 = load_doc_bm(bm, "temp3");
            contentStream.drawImage(image3, (upperRightX + lowerLeftX) / 2 - (float) image3.getWidth() / 2, (upperRightY + lowerLeftY) / 2 - (float) image3.getHeight() / 2, image3.getWidth(), image3.getHeight());
        } finally {
            contentStream.close();
        }
    }

    /**
     * Returns the live instance, so changes made to it apply to pages added later.
     */
    public PDFProcessorConfig getConfig() {
        return pdf_config;
    }

    public void setConfig(PDFProcessorConfig pdf_config) {
        // A null config is ignored and the current one is kept.
        if (pdf_config != null) {
            this.pdf_config = pdf_config;
        }
    }


    /**
     * Uses the config passed in, not the field. Under AUTO, a bitmap wider than tall gives
     * landscape, while a square or taller one gives portrait. Landscape swaps the configured width
     * and height. Example: a 3000x2000 bitmap under AUTO with A4 gives 841.89x595.28.
     */
    public PDRectangle calculate_doc_pagesize(PDFProcessorConfig pdf_config, Bitmap imagebitmap) {
        float aspecratio = 1f * imagebitmap.getWidth() / imagebitmap.getHeight();
        PDFProcessorConfig.Orientation ori = pdf_config.getOrientation();
        if (pdf_config.getOrientation() == PDFProcessorConfig.Orientation.AUTO) {
            if (aspecratio > 1.0f)
                ori = PDFProcessorConfig.Orientation.LANDSCAPE;
            else ori = PDFProcessorConfig.Orientation.PORTRAIT;
        }

        float width_page = pdf_config.getSize().width;
        float height_page = pdf_config.getSize().height;
        if (ori == PDFProcessorConfig.Orientation.LANDSCAPE) {
            width_page = pdf_config.getSize().height;
            height_page = pdf_config.getSize().width;
        }

        return new PDRectangle(width_page, height_page);

    }

    /**
     * Grows the crop box outward by each margin and uses the result as both crop and media box, so
     * the page gains margin space instead of losing content area. RectF.top holds the smaller y,
     * which is the PDF lower-left. Each call grows the page again.
     */
    private void apply_margin_doc(PDPage page) {
        PDRectangle rect = page.getCropBox();
        RectF rect_android = new RectF();
        rect.toGeneralPath().computeBounds(rect_android, true);
        PDRectangle new_size = new PDRectangle(rect_android.left - pdf_config.getMarginLeft(),
                rect_android.top - pdf_config.getMarginBottom(),
                rect_android.width() + pdf_config.getMarginLeft() + pdf_config.getMarginRight(),
                rect_android.height() + pdf_config.getMarginTop() + pdf_config.getMarginBottom());

        page.setCropBox(new_size);
        page.setMediaBox(new_size);
    }


    /**
     * Uses one string as both owner and user password, forbids printing and modification, and
     * requests a 256-bit key. PDFBox applies the policy when the document is saved, so this must
     * come before save. Returns false if applying it throws IOException.
     */
    public boolean setPassword(String newPassword) {
        try {
            AccessPermission ap = new AccessPermission();
            ap.setCanPrint(false);
            ap.setCanModify(false);

            StandardProtectionPolicy spp = new StandardProtectionPolicy(newPassword, newPassword, ap);
            spp.setEncryptionKeyLength(256);
            spp.setPermissions(ap);
            pdfdocument.protect(spp);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
