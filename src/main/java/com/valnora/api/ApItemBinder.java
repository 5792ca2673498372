/*
 * Callback that binds one item object, at its list position, through a view query.
 */
package com.valnora.api;

import com.andframe.api.query.ViewQuery;

public interface ApItemBinder<T> {

    void onItemBinding(ViewQuery<? extends ViewQuery<?>> $item, T object, int position);
}
