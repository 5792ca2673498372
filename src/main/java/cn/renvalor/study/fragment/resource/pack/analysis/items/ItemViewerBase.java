/*
 * Base list item viewer for analysis rows that maps a percentage to a text color resource.
 */
package cn.renvalor.study.fragment.resource.pack.analysis.items;

import com.andframe.adapter.item.ListItemViewer;
import com.valnora.R;

public abstract class ItemViewerBase<T> extends ListItemViewer<T> {

    /**
     * Example: 100 gives dark green, 50 gives orange, and 0 or below gives the content color.
     */
    protected int colorIdByPercent(int percent) {
        if (percent >= 100) {
            return R.color.colorGreenDark;
        } else if (percent > 0) {
            return R.color.colorOrange;
        } else {
            return R.color.colorTextContent;
        }
    }
}
