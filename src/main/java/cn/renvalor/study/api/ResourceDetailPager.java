package cn.renvalor.study.api;

/**
 * A child tab of a resource detail page that may use the page's bottom input bar.
 */
public interface ResourceDetailPager {

    boolean needInputBar();

    void showInputBar();
}
