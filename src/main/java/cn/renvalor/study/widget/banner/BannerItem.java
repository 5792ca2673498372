package cn.renvalor.study.widget.banner;

/**
 * A banner entry; BannerAdapter shows its image URL.
 */
public class BannerItem {
    public String imgUrl;
}
