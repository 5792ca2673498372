package com.valnora.impl;

import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.api.ApItemsPager;

import java.util.List;

/**
 * ApStatusHelper of the list pages.
 */
public class ApItemsHelper<T> extends ApStatusHelper {

    public ApItemsHelper(ApItemsPager<T> pager) {
        super(pager);
    }

    /** the list's adapter; null: the framework's adapter of the pager's item viewers */
    public ItemsViewerAdapter<T> newAdapter(List<T> list) {
        return null;
    }
}
