/*
 * Discover-list item that decides from price, purchase and membership whether opening it needs a
 * preview step, and picks the page arguments and count label from that and the resource type.
 */
package cn.renvalor.study.model.service3.resource.item;

import java.text.DecimalFormat;

public class ItemResourceFound extends ItemResourceAdvert {

    public int TimeLen;

    public int PageCount;

    public String ResTypeName;

    public boolean IsFree;

    public boolean IsAdded;

    public boolean IsBuyed;

    public boolean IsShare;

        public int ExerCount;

    public int AvgScore;

    public float Price;

    @Override
    public Object[] getExtraArgs() {
        // Groups always pass the whole item; examination, papers and example items that need a
        // preview pass only Id and Name; everything else falls back to the parent arguments.
        if (is(RelTypeEnum.group)) {
            return new Object[]{"EXTRA_DATA", this};
        }
        else if (needPreview()) {
            if (is(ResTypeEnum.examination) || is(ResTypeEnum.papers) || is(ResTypeEnum.example) ) {
                return new Object[]{"EXTRA_DATA", Id, "EXTRA_DEPUTY", Name};
            }
        }
        return super.getExtraArgs();
    }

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
        // todo 有些还没处理
        return "";
    }

    @Override
    protected boolean needPreview() {
        // A group needs a preview only until it has been added.
        if (is(RelTypeEnum.group)) {
            return !IsAdded;
        }
        // No preview only when the item costs nothing (IsFree, or Price not above 0) and is either
        // bought or not a pack; e.g. Price 9.9 and not free gives true, and a free but unbought
        // pack also gives true.
        return !((IsFree || !(Price > 0)) && (IsBuyed || !is(ResTypeEnum.pack)));
    }

    public String getPrice(){
        return new DecimalFormat("#.##").format(Price);
    }

}
