/*
 * Course-style resource item that turns its counters into a label chosen by resource type, opens
 * file, link and image items with their URL and name, and takes its URL from ResUrl.
 */
package cn.renvalor.study.model.service3.resource.item;

import com.andframe.api.pager.Pager;

import java.text.DecimalFormat;

public class ItemResourceCourse extends ItemResource {

    public int Count;

    public int PageCount;

    public int ExerCount;

    public int TimeLen;

    public float Score;

    public String ResTypeName;

    public String ResUrl;

    /**
     * Returns the number with a unit for the type, e.g. a video with TimeLen 30 gives "30分钟";
     * types with no branch give an empty string.
     */
    public String getCount(){
        if (is(ResTypeEnum.video)) {
            return TimeLen + "分钟";
        }
        else if (is(ResTypeEnum.document) || is(ResTypeEnum.work)) {
            return PageCount + "页";
        }
        else if (is(ResTypeEnum.examination) || is(ResTypeEnum.papers) || is(ResTypeEnum.example) ) {
            return ExerCount + "题";
        }
        else if (is(ResTypeEnum.pack)) {
            return PageCount + "资源";
        }
        else if (is(ResTypeEnum.file)){
            return getScore()+"MB";
        }
        else if (is(ResTypeEnum.discuss)) {
            return Count + "贴";
        }
        // todo 有些还没处理
        return "";
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so 4.0 gives "4" and 3.456 gives
     * "3.46".
     */
    public String getScore(){
        return new DecimalFormat("#.##").format(Score);
    }

    @Override
    public Object[] getExtraArgs() {
        // These types pass the URL as EXTRA_DATA and Name as EXTRA_DEPUTY; all others use the
        // inherited arguments.
        if (is(ResTypeEnum.file, ResTypeEnum.link, ResTypeEnum.image)) {
            return new Object[]{"EXTRA_DATA", getUrl(), "EXTRA_DEPUTY", Name};
        }
        return super.getExtraArgs();
    }

    @Override
    public void startPager(Pager pager, boolean... startForResult) {
        super.startPager(pager, startForResult);
    }

    @Override
    public String getUrl() {
        return ResUrl;
    }
}
