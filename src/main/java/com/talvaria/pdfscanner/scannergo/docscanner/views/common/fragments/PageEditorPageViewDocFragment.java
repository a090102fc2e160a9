/*
 * Shows one page preview in the page editor, reporting success or failure with its position to the
 * host activity. Loading runs on a new thread that reads the image file, builds a preview bitmap
 * and hands it to the main thread. There it is shown only if the fragment is still visible to the
 * user. Preview_Bm holds the displayed bitmap: it is recycled when the page turns invisible or
 * when a newer preview replaces it, and results nobody shows are recycled at once. refresh swaps
 * the path and reloads once views exist.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.AnimationImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

public class PageEditorPageViewDocFragment extends BaseDocumemtFragment {

    private static final String PREVIEW_IMAGE_PATH_KEY = "PREVIEW_IMAGE_PATH_KEY";
    private static final String POSITION_KEY = "POSITION_KEY";

    private ProgressBar Progress_bar;
    private AnimationImageView img_Preview;
    public String Preview_imagePath;
    private int Pos;
    private PageEditorPageViewDocFragment.Callback Call_back;

    /**
     * Bitmap currently on screen, owned by this fragment; onInVisible or a newer successful load
     * recycles it.
     */
    public Bitmap Preview_Bm;
    /**
     * Bound to the main looper so background results can touch views safely on the UI thread.
     */
    public Handler new_Handler = new Handler(Looper.getMainLooper());

    public PageEditorPageViewDocFragment() {
    }

    public static PageEditorPageViewDocFragment newInstance(String previewImagePath, int position) {
        PageEditorPageViewDocFragment pageEditorPageViewFragment = new PageEditorPageViewDocFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_IMAGE_PATH_KEY, previewImagePath);
        bundle.putInt(POSITION_KEY, position);
        pageEditorPageViewFragment.setArguments(bundle);
        return pageEditorPageViewFragment;
    }

    public interface Callback {

        boolean isAnimationEnable();

        void loadImageDone(int imageProcessingResult);

        void loadImageFailed(int imageProcessingResult);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement Callback; setPreviewBitmap relies on it being set.
        Call_back = (Callback) getActivity();
    }

    public void refresh(String previewImagePath, int position) {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_IMAGE_PATH_KEY, previewImagePath);
        bundle.putInt(POSITION_KEY, position);
        setArguments(bundle);
        // Before initViews has run there is no view to reload; only the arguments are replaced.
        if (img_Preview != null) {
            // Posting to the view defers reading the new path and starting the load until the UI
            // thread runs it.
            img_Preview.post(new Runnable() {
                @Override
                public void run() {
                    Preview_imagePath = getArguments().getString(PREVIEW_IMAGE_PATH_KEY);

                    loadPreviewImage();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preview_imagePath = getArguments().getString(PREVIEW_IMAGE_PATH_KEY);
        Pos = getArguments().getInt(POSITION_KEY);
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.frag_page_editor_page_view;
    }

    @Override
    public void initViews(View v, Bundle savedInstanceState) {
        Progress_bar = v.findViewById(R.id.page_editor_progress_doc);
        img_Preview = v.findViewById(R.id.page_editor_page_view_image_preview_doc);
        img_Preview.setType(AnimationImageView.Type.TOP_LEFT_TO_BOTTOM_RIGHT);
        img_Preview.setAnimationTimeType(AnimationImageView.AnimationTimeType.SHORT_ANIM_TIME);
    }

    @Override
    public void onVisible() {
        loadPreviewImage();
    }

    @Override
    public void onInVisible() {
        // Clears the image and shows the progress bar so the next onVisible starts from a loading
        // state while the old bitmap is freed.
        img_Preview.setImageBitmap(null);
        Progress_bar.setVisibility(View.VISIBLE);
        Utils.recycle_Bm_doc(Preview_Bm);
    }

    public void loadPreviewImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = LocalStorageDocManager.get().readImage(Preview_imagePath);
                final Bitmap preview = PageDocBuilder.get().buildPreviewImage(bitmap);
                // The full-size source is recycled as soon as the preview exists, so only the
                // preview leaves this thread.
                Utils.recycle_Bm_doc(bitmap);
                new_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the page was hidden while loading, the preview is never shown and is
                        // recycled here.
                        if (isVisibleToUser()) {
                            Bitmap old = Preview_Bm;
                            setPreviewBitmap(preview);
                            // The old bitmap is recycled only after the new one is set on the
                            // view, so a recycled bitmap is never displayed; a null result leaves
                            // Preview_Bm unchanged.
                            if (preview != null) {
                                Preview_Bm = preview;
                                Utils.recycle_Bm_doc(old);
                            }
                        } else {
                            Utils.recycle_Bm_doc(preview);
                        }
                    }
                });
            }
        }).start();
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        // Null means reading or building failed; the progress bar stays visible and the host is
        // told with this page's position.
        if (bitmap == null) {
            Call_back.loadImageFailed(Pos);
        } else {
            Progress_bar.setVisibility(View.GONE);
            img_Preview.setAnimationEnable(Call_back.isAnimationEnable());
            img_Preview.setImageBitmap(bitmap);
            img_Preview.load();
            Call_back.loadImageDone(Pos);
        }
    }
}
