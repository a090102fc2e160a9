/*
 * A state-saving fragment pager backed by a caller-filled list. Pages are supplied in insertion
 * order and the page count is the list size. Adding, removing or clearing does not notify the
 * pager itself, so callers must report changes to it.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomFragPagerAdapter<T extends BaseDocumemtFragment> extends FragmentStatePagerAdapter {

    private final List<T> Frag_List;

    public CustomFragPagerAdapter(FragmentManager FragMana) {
        super(FragMana,  FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Frag_List = new ArrayList<>();
    }

    public void addFragment(T fragment) {
        Frag_List.add(fragment);
    }

    public void clear() {
        Frag_List.clear();
    }

    public void removeFragment(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..size-1, as List.remove does.
        Frag_List.remove(position);
    }

    @Override
    public T getItem(int position) {
        // Hands the pager the stored instance itself instead of a new one.
        return Frag_List.get(position);
    }

    @Override
    public int getCount() {
        return Frag_List.size();
    }

}
