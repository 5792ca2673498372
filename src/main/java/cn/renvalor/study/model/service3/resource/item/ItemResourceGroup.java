/*
 * Group list item that opens a different page depending on whether the group is added and whether
 * it is an ad.
 */
package cn.renvalor.study.model.service3.resource.item;

import cn.renvalor.study.fragment.group.GroupExhibitionFragment;
import cn.renvalor.study.fragment.group.GroupIntroFragment;

import com.andframe.api.pager.Pager;

import java.util.List;

public class ItemResourceGroup extends ItemResourceAdvert {

    public int GroupType;

    public String GroupTypeName;

    public int MemberCount;

    public List<String> HeadUrls;

    public String Manager;

    public boolean IsFree;

    public boolean IsAdded;

    @Override
    public void startPager(Pager pager, boolean... startForResult) {
        // Order matters: an added group opens the exhibition page even when it is an ad, a non-ad
        // opens the intro page, and only an unjoined ad reaches the parent, which may post the
        // ad-count update.
        if (IsAdded) {
            pager.startPager(GroupExhibitionFragment.class, "EXTRA_DATA", this);
        }
        else if (!IsAd) {
            pager.startPager(GroupIntroFragment.class, "EXTRA_DATA", this);
        }
        else {
            super.startPager(pager, startForResult);
        }
    }
}
