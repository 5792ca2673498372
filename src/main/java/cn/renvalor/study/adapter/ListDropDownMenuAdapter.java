/*
 * Turns a list of strings into a single-choice selectable list whose rows are TextViews built in
 * code rather than inflated from a layout. The constructor puts the inherited select adapter into
 * single mode, and newSelectItem hands out a MenuItem for each row. MenuItem's binding then
 * colours each row by the SelectStatus it is given.
 */
package cn.renvalor.study.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andframe.$;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.valnora.R;

import java.util.List;

public class ListDropDownMenuAdapter extends SelectNormalityListItemAdapter<String> {

    public ListDropDownMenuAdapter(List<String> list) {
        super(list);
        setSingle(true);
    }

    @Override
    protected SelectListItemViewer<String> newSelectItem(int viewtype) {
        return new MenuItem();
    }

    public static class MenuItem extends SelectListItemViewer<String> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // Rows match the parent width and wrap their height, with 10 horizontal and 7.5
            // vertical padding units; text size and colour come from resources, and the text is
            // centred.
            return $.query(new TextView(context))
                    .layoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    .padding(10, 7.5f, 10, 7.5f)
                    .textColorId(R.color.colorTextContent)
                    .textSizeId(R.dimen.dimenTextContent)
                    .gravity(Gravity.CENTER).view();
        }

        @Override
        protected boolean onBinding(String item, int position, SelectStatus status) {
            // Only SELECTED gets the primary colour and every other status falls back to the
            // content colour, so a row that loses selection is recoloured when it is rebound.
            query(TextView.class)
                    .text(item)
                    .textColorId(status == SelectStatus.SELECTED ? com.andframe.R.color.colorPrimary : R.color.colorTextContent);
            return true;
        }
    }
}
