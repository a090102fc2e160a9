/*
 * Renders a preview of how each page will look in the PDF. Glide decodes the page's mixed image
 * into a Bitmap, and loadPage then applies the PDFSettings margin, orientation, page size and
 * author-mark mode, plus the watermark bitmap, onto a PdfPreviewImage. All rows share one
 * watermark bitmap, sized from the last size any row reported through onSizeChanged. setWatermark
 * builds a tiled, rotated text watermark at that size, or clears it, and then rebinds all rows.
 * When a preview reports its size, the holder records it, rebuilds the watermark if the size
 * differs, and resizes its row to match. Author-mark clicks pass from each holder to
 * mAuthorMark_Listener.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.PDFSettings;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.Authentication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.WaterMarkBuilderImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.WatermarkTextData;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.PdfPreviewImage;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PageItem;

import java.util.List;

public class PdfPreviewDocAdapter extends RecyclerView.Adapter<PdfPreviewDocAdapter.PdfPreviewItemViewHolder> {
    private Context context;
    /**
     * Also set through setAuthorMarkClickedListener. While it is null, mark clicks are ignored.
     */
    public PdfPreviewImage.OnAuthorMarkClickedListener mAuthorMark_Listener;
    private List<PageItem> listPage_data;
    private PDFSettings PDF_Settings;
    /**
     * The last text given to setWatermark, kept so onSizeChanged can rebuild the bitmap at a new
     * size.
     */
    public String str_WatermarkText = "";
    public Bitmap watermark_bm = null;
    /**
     * Stays -1 until a preview reports its size. While either dimension is not positive,
     * setWatermark produces no bitmap.
     */
    public int watermark_Height = -1;
    public int watermark_Width = -1;

    public PdfPreviewDocAdapter(Context context2, List<PageItem> list, PDFSettings pDFSettings) {
        context = context2;
        listPage_data = list;
        PDF_Settings = pDFSettings;
    }

    @NonNull
    @Override
    public PdfPreviewItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new PdfPreviewItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pdf_preview_doc, viewGroup, false));
    }

    public void onBindViewHolder(final PdfPreviewItemViewHolder pdfPreviewItemViewHolder, int i) {
        // Stored so loadPage can give the first page a different author-mark option.
        pdfPreviewItemViewHolder.position = i;
        pdfPreviewItemViewHolder.item = listPage_data.get(i);

        // asBitmap is used because PdfPreviewImage takes a Bitmap, and the custom target hands the
        // result to loadPage instead of setting it directly.
        Glide.with(pdfPreviewItemViewHolder.view.getContext()).asBitmap().load(pdfPreviewItemViewHolder.item.getPage().getMixedImagePath())
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomViewTarget<PdfPreviewImage, Bitmap>(pdfPreviewItemViewHolder.image) {
            // On a failed load the view keeps whatever it showed before.
            @Override
            public void onLoadFailed(Drawable drawable) {
            }

            @Override
            public void onResourceCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                loadPage(bitmap, pdfPreviewItemViewHolder);
            }
        });
    }

    public void loadPage(Bitmap bitmap, PdfPreviewItemViewHolder pdfPreviewItemViewHolder) {

        if (PDF_Settings.isEnablePageMargin()) {
            // The default margin comes from PDFSettings, resolved against this context.
            pdfPreviewItemViewHolder.image.setMargin(PDFSettings.getDefaultMargin(context));
        } else {
            pdfPreviewItemViewHolder.image.setMargin(0);
        }

        // Each setting maps one-to-one to the view's enum. A value outside these three cases
        // leaves the view's orientation as it was.
        switch (PDF_Settings.getPageOrientation()) {
            case PORTRAIT:
                pdfPreviewItemViewHolder.image.setOrientation(PdfPreviewImage.Orientation.PORTRAIT);
                break;
            case LANDSCAPE:
                pdfPreviewItemViewHolder.image.setOrientation(PdfPreviewImage.Orientation.LANDSCAPE);
                break;
            case AUTO:
                pdfPreviewItemViewHolder.image.setOrientation(PdfPreviewImage.Orientation.AUTO);
                break;
        }

        PDFSettings.PageSize pageSizeSelected = PDF_Settings.getPageSizeSelected();
        // When author marks are not enabled, setAuthorDisplay is skipped. Otherwise AUTO
        // orientation or a missing page size gives TEXT, and a fixed size gives MARK1_IF_POSSIBLE
        // at position 0 and MARK2_IF_POSSIBLE at positions 1, 2 and so on.
        if (Authentication.getInstance().isEnableToAddPdfAuthorMark()) {
            if (PDF_Settings.getPageOrientation() == PDFSettings.PageOrientation.AUTO || pageSizeSelected == null) {
                pdfPreviewItemViewHolder.image.setAuthorDisplay(PdfPreviewImage.AuthorDisplay.TEXT);
            } else if (pdfPreviewItemViewHolder.position == 0) {
                pdfPreviewItemViewHolder.image.setAuthorDisplay(PdfPreviewImage.AuthorDisplay.MARK1_IF_POSSIBLE);
            } else {
                pdfPreviewItemViewHolder.image.setAuthorDisplay(PdfPreviewImage.AuthorDisplay.MARK2_IF_POSSIBLE);
            }
        }

        // Without a selected page size, the view's PDF size is not set here.
        if (pageSizeSelected != null) {
            pdfPreviewItemViewHolder.image.setPdfSize(new PdfPreviewImage.Size(pageSizeSelected.getWidth(), pageSizeSelected.getHeight()));
        }
        pdfPreviewItemViewHolder.image.setPdfImage(bitmap);
        // A null bitmap means the page shows no watermark.
        pdfPreviewItemViewHolder.image.setWatermarkBitmap(watermark_bm);
    }

    public int getItemCount() {
        return listPage_data.size();
    }

    public void setWatermark(String str) {
        str_WatermarkText = str;
        // Example: a width of -1 (no size reported yet) or empty text gives null, while 600 by 800
        // with non-empty text gives a 600 by 800 bitmap.
        if (watermark_Width <= 0 || watermark_Height <= 0 || str == null || str.isEmpty()) {
            watermark_bm = null;
        } else {
            // A blank ARGB_8888 canvas the size of the preview, on which WaterMarkBuilderImage
            // tiles the text at alpha 100, 13dp, rotated -45 degrees, in a fixed colour value.
            watermark_bm = Bitmap.createBitmap(watermark_Width, watermark_Height, Bitmap.Config.ARGB_8888);
            watermark_bm = WaterMarkBuilderImage.create(context.getApplicationContext(), watermark_bm).setTileMode(true)
                    .loadWatermarkText(
                            new WatermarkTextData(str).setTextAlpha(100).setTextSize(Utils.convert_DpTo_Pixel_size((float) 13, context.getApplicationContext()))
                                    .setRotation(-45.0d).setTextColor((int) -7829368)
                    ).getWatermark().getOutputImage();
        }
        // Rebinds every row so each one picks up the new watermark bitmap.
        notifyDataSetChanged();
    }

    /**
     * An inner class so that it can read and write the adapter's shared watermark fields.
     */
    class PdfPreviewItemViewHolder extends RecyclerView.ViewHolder implements PdfPreviewImage.OnPdfSizeChangedListener, PdfPreviewImage.OnAuthorMarkClickedListener {
        PageItem item;
        int position = 0;
        PdfPreviewImage image;
        View view;

        public PdfPreviewItemViewHolder(View view2) {
            super(view2);
            view = view2;
            image = view2.findViewById(R.id.item_pdf_preview_image_doc);
            image.setOnPdfSizeChangedListener(this);
            image.setOnAuthorMarkClickedListener(this);
        }

        @Override
        public void onSizeChanged(int i, int i2) {
            // The size fields are shared, so the row that reports last decides the watermark size
            // for all rows. A rebuild happens only on a mismatch, so the rebind that setWatermark
            // triggers does not rebuild again when a same-size report comes back.
            watermark_Height = i2;
            watermark_Width = i;
            // Rebuild the watermark when the preview size no longer matches the bitmap
            if (str_WatermarkText != null && !str_WatermarkText.isEmpty() && (watermark_bm == null || watermark_bm.getHeight() != watermark_Height || watermark_bm.getWidth() != watermark_Width)) {
                setWatermark(str_WatermarkText);
            }
            // The row's root view is resized to exactly the preview's reported size.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = i;
            layoutParams.height = i2;
            view.setLayoutParams(layoutParams);
        }

        @Override
        public void onWatermarkClicked(PdfPreviewImage.AuthorDisplay authorDisplay) {
            if (mAuthorMark_Listener != null) {
                mAuthorMark_Listener.onWatermarkClicked(authorDisplay);
            }
        }
    }

    public void setAuthorMarkClickedListener(PdfPreviewImage.OnAuthorMarkClickedListener authorMarkClickedListener) {
        this.mAuthorMark_Listener = authorMarkClickedListener;
    }
}
