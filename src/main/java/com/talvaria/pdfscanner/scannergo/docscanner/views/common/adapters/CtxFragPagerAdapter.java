/*
 * A state-saving fragment pager adapter that remembers which fragment is live at each position. It
 * records a fragment when the pager instantiates it and drops it when the pager destroys it, so
 * findItem reaches only pages that currently exist. Subclasses supply getItem and getCount.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

public abstract class CtxFragPagerAdapter<T extends BaseDocumemtFragment> extends FragmentStatePagerAdapter {

     /**
      * Keyed by page position. An entry exists only between instantiateItem and destroyItem for
      * that position.
      */
     protected SparseArray<T> register_Frag = new SparseArray<T>();

    public CtxFragPagerAdapter(FragmentManager fm) {
        super(fm,  FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public T findItem(int position) {
        // Returns null for a position the pager has not instantiated or has already destroyed.
        return register_Frag.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores a saved fragment or creates one through getItem; either
        // way it is cached here under its position.
        T fragment = (T) super.instantiateItem(container, position);
        register_Frag.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        register_Frag.remove(position);
        super.destroyItem(container, position, object);
    }

}
