package com.valnora;

/**
 * Static toolkit of the com.valnora layer: the framework facade (query, pager, task, dialog, event,
 * cache, update, dispatch ...), which the app's own facade TeeStudy extends.
 */
public class AndPack extends com.andframe.$ {
}
