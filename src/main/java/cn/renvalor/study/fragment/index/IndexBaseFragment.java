package cn.renvalor.study.fragment.index;

import cn.renvalor.study.api.IndexToolbar;

import com.valnora.fragment.ApStatusFragment;

/**
 * Base of the index tab pages that load one model. IndexMainFragment switches them and hands
 * them its shared toolbar (see IndexToolbar).
 */
public abstract class IndexBaseFragment<T> extends ApStatusFragment<T> implements IndexToolbar {
}
