/*
 * Pages through a list of PageItem objects, giving each page a PageEditorPageViewDocFragment built
 * from the item's preview image path and its index.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.CtxFragPagerAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.fragments.PageEditorPageViewDocFragment;

import java.util.List;

public class FragStatePageEditorAdapter extends CtxFragPagerAdapter<PageEditorPageViewDocFragment> {
    private List<PageItem> Page_itemList_data;

    public FragStatePageEditorAdapter(FragmentManager fragmentManager, List<PageItem> list) {
        super(fragmentManager);
        Page_itemList_data = list;
        // Tells the base adapter that the data set changed, placed after the assignment so that
        // getCount already sees the list.
        notifyDataSetChanged();
    }

    public Fragment getItem(int i) {
        // Only the path and the index i reach the fragment, not the PageItem, so later edits to
        // the item are not seen by a fragment already built.
        return PageEditorPageViewDocFragment.newInstance(Page_itemList_data.get(i).getPreviewImagePath(), i);
    }

    public int getCount() {
        return Page_itemList_data.size();
    }
}
