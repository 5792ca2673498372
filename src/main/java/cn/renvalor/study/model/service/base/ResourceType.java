/*
 * Classifies an item by the integers RelType and ResType, which are read as ordinals of the two
 * enums below, and opens the matching screen. startPager first shows NormalCode tips for
 * resources. It then asks getPagerClass for a page class: the relation's class if set, otherwise
 * the resource type's class. It opens that class with the key/value pairs from getExtraArgs. When
 * no class exists, file and image items get a download dialog or an image preview. Subclasses
 * supply the id, name and URL, and they decide whether the preview classes are used.
 */
package cn.renvalor.study.model.service.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.activity.DetailDocumentReaderActivity;
import cn.renvalor.study.activity.DetailResourcePackNavigateActivity;
import cn.renvalor.study.activity.DetailVideoPlayerActivity;
import cn.renvalor.study.activity.DetailVideoPreviewActivity;
import cn.renvalor.study.activity.ImagePreviewLongClickActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.examine.ExamineNotesFragment;
import cn.renvalor.study.fragment.example.ExampleSkeletonFragment;
import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.fragment.resource.DetailResourceExampleFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentPreviewFragment;
import cn.renvalor.study.model.service3.FindGroup;

import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.valnora.api.ApPager;
import com.lzy.ninegrid.ImageInfo;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;

public abstract class ResourceType extends ResourceCode {

    public abstract String getId();

    public abstract String getName();

    /**
     * Defaults to the ordinal of RelTypeEnum.resource.
     */
    public int RelType = 1;

    public int ResType;

    public String getUrl() {
        return null;
    }

    /**
     * Constant order is the numeric mapping: none 0, resource 1, group 2, news 3, ad 4. clazz
     * opens the full page and clazzEx opens the preview.
     */
    public enum RelTypeEnum {
        none,
        resource("资源", null, null),
        group("班组", GroupExhibitionFragment.class, GroupIntroFragment.class),
        news("新闻资讯", NewsDetailFragment.class, NewsDetailFragment.class),
        ad("原生广告", WebViewFragment.class, WebViewFragment.class),;
        public final String remark;
        public final Class<?> clazz;
        public final Class<?> clazzEx;
        RelTypeEnum() {
            this.remark = name();
            this.clazz = null;
            this.clazzEx = null;
        }
        RelTypeEnum(String remark, Class<?> clazz, Class<?> clazzEx) {
            this.remark = remark;
            this.clazz = clazz;
            this.clazzEx = clazzEx;
        }
        public boolean is(ResourceType type) {
            return type.RelType == ordinal();
        }
    }

    /**
     * Constant order fixes the ResType numbers, from video 1 through discuss 12. classes[0] is the
     * full page and classes[1] is the preview. The no-arg constructor allocates two null slots, so
     * indexing by preview never overruns.
     */
    public enum ResTypeEnum {
        none,
        video("视频", DetailVideoPlayerActivity.class, DetailVideoPreviewActivity.class),
        document("文档", DetailDocumentReaderActivity.class, DetailDocumentPreviewFragment.class),
        example("题集", ExampleSkeletonFragment.class, DetailResourceExampleFragment.class),
        papers("试卷", ExamineNotesFragment.class, DetailResourceExampleFragment.class),
        examination("考试", ExamineNotesFragment.class, DetailResourceExampleFragment.class),
        file("文件", null, null),
        work("作业", DetailDocumentReaderActivity.class, DetailDocumentPreviewFragment.class),
        image("图片", null, null),
        pack("课程包", DetailResourcePackNavigateActivity.class, DetailResourcePackNavigateActivity.class),
        e10,
        link("链接", WebViewFragment.class, WebViewFragment.class),
        discuss("讨论", null, null),;
        public final String remark;
        public final Class[] classes;
        ResTypeEnum() {
            this.remark = name();
            this.classes = new Class[2];
        }
        ResTypeEnum(String remark, Class... classes) {
            this.remark = remark;
            this.classes = classes;
        }

        /**
         * Matches only resource relations, so a news item with ResType 1 is not a video.
         */
        public boolean is(ResourceType type) {
            return RelTypeEnum.resource.is(type) && type.ResType == this.ordinal();
        }
    }

    /**
     * Out-of-range values fall back to none, for example RelType 7 or -1.
     */
    public RelTypeEnum getRelType() {
        RelTypeEnum[] RelTypeEnums = RelTypeEnum.values();
        if (RelType < RelTypeEnums.length && RelType >= 0) {
            return RelTypeEnums[RelType];
        }
        return RelTypeEnum.none;
    }

    public ResTypeEnum getResType() {
        ResTypeEnum[] ResTypeEnums = ResTypeEnum.values();
        if (ResType < ResTypeEnums.length && ResType >= 0) {
            return ResTypeEnums[ResType];
        }
        return ResTypeEnum.none;
    }

    /**
     * True if any given type matches; an empty argument list gives false.
     */
    public boolean is(RelTypeEnum... types) {
        for (RelTypeEnum type : types) {
            if (type.is(this)) {
                return true;
            }
        }
        return false;
    }

    public boolean is(ResTypeEnum... types) {
        for (ResTypeEnum type : types) {
            if (type.is(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns alternating key and value entries. Relation checks come first, so an ad or group
     * never reaches the resource-type branches.
     */
    public Object[] getExtraArgs() {
        if (is(RelTypeEnum.ad)) {
            return new Object[]{
                    "EXTRA_DATA", AfApp.get().getMetaData("url.resource.ad") + getId(),
                    "EXTRA_DEPUTY", getName()
            };
        }
        if (is(RelTypeEnum.group)) {
            return new Object[]{
                    "EXTRA_DATA", new FindGroup() {{
                        // Qualified with ResourceType.this so the outer item's id and name fill
                        // the FindGroup's fields.
                        Id = ResourceType.this.getId();
                        Name = ResourceType.this.getName();
                    }}
            };
        }
        if (is(ResTypeEnum.examination, ResTypeEnum.papers, ResTypeEnum.example)) {
            return new Object[]{
                    "EXTRA_DATA", getId(),
                    "EXTRA_DEPUTY", getName(),
                    "EXTRA_MAIN", 1
            };
        }
        return new Object[]{
                "EXTRA_DATA", getId(),
                "EXTRA_DEPUTY", getName()
        };
    }

    /**
     * A video resource that is not previewed has a null resource.clazz, so this falls through to
     * classes[0], the video player activity. A group returns its own class before ResType is
     * consulted.
     */
    public Class<?> getPagerClass(boolean... args) {
        boolean preview = this.needPreview();
        RelTypeEnum relType = getRelType();
        Class<?> result = preview ?
                relType.clazzEx : relType.clazz;
        if (result != null) {
            return result;
        }
        return getResType().classes[preview ? 1 : 0];
    }

    /**
     * Subclasses override this to switch both lookups to the preview classes.
     */
    protected boolean needPreview() {
        return false;
    }

    /**
     * 打开资源
     */
    public void startPager(Pager pager, boolean... args) {
        // The tip check runs only for resources. Passing true as the first argument skips it.
        if (RelType == 1 && (args.length == 0 || !args[0])) {
            if (showNormalCodeTipIfNeed(pager)) { return; }
        }
        // Without an id nothing opens and nothing is shown.
        if (TextUtils.isEmpty(getId())) {
            return;
        }
        Class<?> cls = getPagerClass();
        if (cls == null) {
            // is() requires a resource relation, so a non-resource item with no class lands in the
            // unsupported-type toast.
            if (is(ResTypeEnum.file)) {
                startPagerForFile(pager);
            } else if (is(ResTypeEnum.image)) {
                startPagerForImage(pager);
            } else {
                String msg = String.format(Locale.getDefault(),
                        "不支持的类型，请升级到最新版本:{RelType:%d, ResType:%d}", RelType, ResType);
                $.toaster(pager).toast(msg);
            }
        } else {
            pager.startPager(cls, getExtraArgs());
        }
    }

    private void startPagerForFile(Pager pager) {
        // The download needs the ApPager storage permission check; other pagers only report an
        // error.
        if (!(pager instanceof ApPager)) {
            $.error().handle("无法获取ApPager页面:" + pager.getClass().getName(), "ResourceType.startPagerForFile");
            return;
        }
        $.dialog(pager).builder().title("文件下载")
                .message("确定要下载[" + getName() + "]文件吗？")
                .button("取消")
                .button("下载", (dialog, which) -> ((ApPager) pager).doStorageWithPermissionCheck(() -> {
                    String path = $.storage().downloadDir().getAbsolutePath();
                    $.downloadFile(getUrl(), path, getName());
                })).show();
    }

    private void startPagerForImage(Pager pager) {
        String url = getUrl();
        // Debug builds add the whole item as JSON to the toast.
        if (TextUtils.isEmpty(url)) {
            if (App.app().isDebug()) {
                $.toaster(pager).toast("图片链接为空，无法跳转:\n" + $.gson.toJson(this));
            } else {
                $.toaster(pager).toast("图片链接为空，无法跳转");
            }
            return;
        }
        ImageInfo info = new ImageInfo();
        info.bigImageUrl = url;
        Context context = pager.getContext();
        Intent intent = new Intent(context, ImagePreviewLongClickActivity.class);
        Bundle bundle = new Bundle();
        // The preview receives a one-element list whose big image URL is this item's URL.
        bundle.putSerializable("IMAGE_INFO", (Serializable) Collections.singletonList(info));
        intent.putExtras(bundle);
        // The pager's context is then cast to Activity to disable the transition animation, so
        // this path expects the context to be an activity.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(0, 0);
    }
}
