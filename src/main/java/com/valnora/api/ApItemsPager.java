package com.valnora.api;

import com.andframe.api.pager.items.ItemsPager;

/**
 * A list page of the com.valnora layer.
 */
public interface ApItemsPager<T> extends ItemsPager<T>, ApPager, ApItemBinder<T> {
}
