/*
 * Backs a pager with one BatchPageDocFragment per taken picture, counting and indexing the same
 * list it was given, which is not copied.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters;

import androidx.fragment.app.FragmentManager;

import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.CtxFragPagerAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments.BatchPageDocFragment;

import java.util.List;

public class FragStatePageAdapter extends CtxFragPagerAdapter<BatchPageDocFragment> {
    private List<PictureTaken> Pic_Takens;

    public FragStatePageAdapter(FragmentManager fm, List<PictureTaken> list) {
        super(fm);
        this.Pic_Takens = list;
    }

    public int getCount() {
        return this.Pic_Takens.size();
    }

    public BatchPageDocFragment getItem(int i) {
        // Each picture is opened with CropViewMode.NOCROP, so no page in this pager is shown in a
        // crop mode; an index outside 0..size-1 makes List.get throw.
        return BatchPageDocFragment.newInstance(this.Pic_Takens.get(i), CropImageView.CropViewMode.NOCROP);
    }
}
