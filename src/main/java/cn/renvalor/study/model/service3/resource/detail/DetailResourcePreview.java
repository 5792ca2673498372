/*
 * Preview-side detail holding price, counters and a private directory list behind null-safe
 * accessors. The nested Example, Document and Video subclasses select the concrete type, and only
 * Video also carries watched play spans.
 */
package cn.renvalor.study.model.service3.resource.detail;

import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.PlayTime;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public abstract class DetailResourcePreview extends DetailResource {
    public String Memo;
    public float Price;
    public int RemarkCount;
    public int PlayCount;
    public int ExerCount;
    public int BuyCount;
    public int AttachCount;
    public String FromName;
    public int AvgScore;
    public int TryPlayTimeLen;

    /**
     * Private, so reads go through getDirs and isEmptyDirs and writes go through setDirs.
     */
    private List<Directory> Dirs;

    public boolean isEmptyDirs() {
        return Dirs == null || Dirs.isEmpty();
    }

    public List<Directory> getDirs() {
        // Null yields an immutable empty list, and adding to it throws.
        return Dirs == null ? Collections.<Directory>emptyList() : Dirs;
    }

    public void setDirs(List<Directory> dirs) {
        Dirs = dirs;
    }

    public static class Example extends DetailResourcePreview {
    }

    public static class Document extends DetailResourcePreview {
    }

    public static class Video extends DetailResourcePreview {

        public List<PlayTime> PlayTimes;

    }

    /**
     * At most two decimals with trailing zeros dropped, so 12.0 shows as 12 and 9.9 as 9.9.
     */
    public String getPrice() {
        return new DecimalFormat("#.##").format(Price);
    }
}
