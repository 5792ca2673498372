/*
 * Renders the user's own learning resources as list rows whose progress text depends on the
 * resource type. The adapter maps each item's type enum to a view type by ordinal, and every type
 * gets the same MixtureItem row. MixtureItem fills titles, thumbnails, study-hour labels and a
 * per-type progress line in onBinding. For a pending exam it also runs a self-rescheduling
 * countdown through run(), which rewrites the progress line once the start time has passed.
 */
package cn.renvalor.study.adapter;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.base.ResourceType;
import cn.renvalor.study.model.service3.resource.item.ItemResourceMine;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.util.android.AfDensity;
import com.andframe.util.java.AfDateFormat;
import com.flyco.roundview.RoundTextView;

import java.util.Date;
import java.util.List;

/**
 * Adapter over ItemResourceMine that reports one view type per ResTypeEnum value, although every
 * type is drawn with the same row layout.
 */
public class ListMineResourceAdapter extends ListItemAdapter<ItemResourceMine> {

    public ListMineResourceAdapter(List<ItemResourceMine> list) {
        super(list);
    }

    /**
     * Must stay in step with getItemViewType: ordinals run from 0 to values().length - 1, so every
     * returned type is below this count.
     */
    @Override
    public int getViewTypeCount() {
        return ResourceType.ResTypeEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return get(position).getResType().ordinal();
    }

    @Override
    public ItemViewer<ItemResourceMine> newItemViewer(int viewType) {
        // viewType is an ordinal from getItemViewType, so indexing values() recovers the enum; all
        // listed cases fall through to default, so any type yields a MixtureItem.
        ResourceType.ResTypeEnum type = ResourceType.ResTypeEnum.values()[viewType];
        switch (type) {
            case video:
            case document:
            case example:
            case papers:
            case examination:
            case pack:
            default:
                return new MixtureItem();
        }
    }

    /**
     * Row viewer for every resource type; it implements Runnable so that run() can be re-posted to
     * refresh an exam countdown.
     */
    static class MixtureItem extends ListItemViewer<ItemResourceMine> implements Runnable {

        /**
         * Bound by the framework; its stroke color is set in onBinding to match the type text
         * color.
         */
        @BindView
        private RoundTextView mTvType;

        MixtureItem() {
            super(R.layout.item_resource_study);
        }

        @Override
        public void onViewCreated() {
            super.onViewCreated();
            // The click handler is registered once, when the view is created, and reads mModel at
            // click time, so it always reports the item currently bound to the row.
            $(R.id.study_item_avatar).toParent().clicked(v -> {
                // No toast appears when TotalHour is 0 or less; otherwise the message includes
                // required hours only when RequireHour is positive.
                if (mModel.TotalHour > 0) {
                    if (mModel.RequireHour > 0) {
                        String message = String.format("已学 %s 学时，必学 %s 学时，总 %s 学时。", mModel.getLearnHour(), mModel.getRequireHour(), mModel.getTotalHour());
                        $.toaster().toast(message);
                    } else {
                        String message = String.format("已学 %s 学时，暂无必学学时要求，总 %s 学时。", mModel.getLearnHour(), mModel.getTotalHour());
                        $.toaster().toast(message);
                    }
                }
            });
        }

        @Override
        public void onBinding(ItemResourceMine item, int position) {
            // Pack items use red and all other types orange; the same color id tints both the type
            // text and the stroke of mTvType.
            int colorId = com.valnora.R.color.colorOrange;
            if (item.is(ResourceType.ResTypeEnum.pack)) {
                colorId = com.valnora.R.color.colorRed;
            }
            // Document rows show the avatar view and hide the preview image; every other type does
            // the opposite.
            boolean asIsDocument = item.is(ResourceType.ResTypeEnum.document);
            int width = AfDensity.dp2px(70);
            // The preview is requested at a 16:9 ratio with integer division: with a 210 px width,
            // the height is 210 * 9 / 16 = 118.
            int height = width * 9 / 16;
            $(R.id.study_item_avatar).visible(asIsDocument);
            $(R.id.study_item_from).text(item.FromName);
            $(R.id.study_item_title).text(item.Name);
            $(R.id.study_item_preview).image(item.HeadUrl, width, height).visible(!asIsDocument);
            $(R.id.study_item_type).text(item.ResTypeName).textColorId(colorId);
            // NormalCode 3 shows only the end marker, any other positive value shows only the
            // error marker, and 0 or below shows neither.
            $(R.id.study_item_error).visible(item.NormalCode > 0 && item.NormalCode != 3);
            $(R.id.study_item_end).visible(item.NormalCode == 3);
            // Label text is set only when it is visible: learned/required hours when RequireHour >
            // 0, otherwise learned hours alone.
            $(R.id.study_item_label).visible(item.TotalHour > 0);
            if (item.TotalHour > 0) {
                if (item.RequireHour > 0) {
                    $(R.id.study_item_label).text("%s学时/%s学时", item.getLearnHour(), item.getRequireHour());
                } else {
                    $(R.id.study_item_label).text("%s学时", item.getLearnHour());
                }
            }
            mTvType.getDelegate().setStrokeColor(ContextCompat.getColor(getContext(), colorId));
            // Each branch rewrites study_item_progress completely, so a recycled row never keeps
            // text from a previous type.
            switch (item.getResType()) {
                case video:
                    if (item.Percent > 0) {
                        $(R.id.study_item_progress).html("%d分钟 <font color='#%s'>%d</font>%%", item.TimeLen, com.valnora.R.color.colorOrange, item.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d分钟", item.TimeLen);
                    }
                    break;
                case document:
                    if (item.Percent > 0) {
                        $(R.id.study_item_progress).html("%d页 <font color='#%s'>%d</font>%%", item.PageCount, com.valnora.R.color.colorOrange, item.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d页", item.PageCount);
                    }
                    break;
                case example:
                    // Unlike video and document, the html form is also used when only ExerCount is
                    // positive, so a question count with 0 % can appear.
                    if (item.Percent > 0 || item.ExerCount > 0) {
                        $(R.id.study_item_progress).html("%d题 <font color='#%s'>%d</font>%%", item.ExerCount, com.valnora.R.color.colorOrange, item.Percent);
                    } else {
                        $(R.id.study_item_progress).text("%d题", item.ExerCount);
                    }
                    break;
                case papers:
                    // A positive test count takes precedence over Percent, so the
                    // count-and-average form wins even when Percent is also set.
                    if (item.Count > 0) {
                        $(R.id.study_item_progress).html("测试<font color='#%s'>%d</font>次，平均<font color='#%s'>%s</font>分", com.valnora.R.color.colorOrange, item.Count, com.valnora.R.color.colorOrange, item.getScore());
                    } else if (item.Percent > 0) {
                        $(R.id.study_item_progress).html("%d题 <font color='#%s'>%d</font>%%", item.ExerCount, com.valnora.R.color.colorOrange, item.Percent);
                    } else {
                        $(R.id.study_item_progress).html("%d题", item.ExerCount);
                    }
                    break;
                case examination:
                    // Status 0 hands display to run(), which shows a countdown or switches to
                    // status 1; other statuses set fixed text and color directly.
                    if (item.TestStatus == 0) {
                        run();
                    } else if (item.TestStatus == 1) {
                        $(R.id.study_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (item.TestStatus == 2) {
                        $(R.id.study_item_progress).text("继续考试").textColorId(com.valnora.R.color.colorBlueDark);
                    } else if (item.TestStatus == 3) {
                        $(R.id.study_item_progress).text("停止入场").textColorId(com.valnora.R.color.colorRedDark);
                    } else if (item.TestStatus == 9) {
                        // PassMode -1 and any value other than 0 or 1 produce the same red text;
                        // only 0 and 1 show the score.
                        if (item.PassMode == -1) {
                            $(R.id.study_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        } else if (item.PassMode == 0) {
                            $(R.id.study_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(未通过)</font>", com.valnora.R.color.colorOrange, item.getScore(), com.valnora.R.color.colorRed).textColorId(com.valnora.R.color.colorTextAssistant);
                        } else if (item.PassMode == 1) {
                            $(R.id.study_item_progress).html("<font color='#%s'>%s</font>分<font color='#%s'>(通过)</font>", com.valnora.R.color.colorOrange, item.getScore(), com.valnora.R.color.colorGreen).textColorId(com.valnora.R.color.colorTextAssistant);
                        } else {
                            $(R.id.study_item_progress).text("缺考").textColorId(com.valnora.R.color.colorRed);
                        }
                    } else {
                        // An unmatched status is shown with its raw number, in place of a blank
                        // line.
                        $(R.id.study_item_progress).text("未知状态:%d", item.TestStatus).textColorId(com.valnora.R.color.colorRedDark);
                    }
                    break;
                case pack:
                    $(R.id.study_item_progress).html("<font color='#%s'>%d</font> 资源", com.valnora.R.color.colorOrange, item.PageCount);
                    break;
                // Types without a case get empty progress text, clearing whatever a recycled row
                // held.
                default:
                    $(R.id.study_item_progress).text("");
                    break;
            }
        }

        /**
         * Called from onBinding and then by its own dispatch, so while the start time lies ahead
         * it reschedules itself once per pass.
         */
        @Override
        public void run() {
            // mModel is whatever item is bound when this runs. If the row was rebound to a
            // non-exam item or an exam that is not pending, the loop stops here.
            if (mModel.is(ResourceType.ResTypeEnum.examination) && mModel.TestStatus == 0) {
                // 校正考试状态
                if (mModel.getStartTestTime().after(new Date())) {
                    // The countdown text is recomputed from the start time on every pass, so the
                    // delay between passes affects only how often it refreshes.
                    Date date = mModel.getStartTestTime();
                    $(R.id.study_item_progress).html("距离开考：<font color='#%s'>%s</font>", com.valnora.R.color.colorOrange,
                            AfDateFormat.formatCountdownToSecond(date)).textColorId(com.valnora.R.color.colorTextAssistant);
                    // Posts this same runnable again with a 1000L delay; the check above decides
                    // whether the chain continues.
                    $.dispatch(this, 1000L);
                } else {
                    // Changes the model itself, so later rebinds take the status 1 branch in
                    // onBinding and do not restart the countdown.
                    mModel.TestStatus = 1;
                    $(R.id.study_item_progress).text("进入考试").textColorId(com.valnora.R.color.colorBlueDark);
                }
            }
        }
    }
}
