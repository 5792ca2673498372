/*
 * Searches share users by keyword and lets the user submit a selection. The selection goes to the
 * handler in the static mHandler field, or, when none is set, out as a UserSelectedEvent. A search
 * click stores the keyword and refreshes, which runs onTaskLoadList against the service with that
 * keyword; an empty keyword makes the load throw a toast exception instead. Because mHandler is
 * static, every instance shares it, so it must be assigned before submit; it is cleared after a
 * successful handler run and on destroy.
 */
package cn.renvalor.study.fragment.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListUserAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserSelectedEvent;
import cn.renvalor.study.model.service.user.ShareUser;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfToastException;
import com.andframe.feature.AfSoftInput;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_select_user)
@ItemsSinglePage
@StatusContentViewId(R.id.fsu_content)
@StatusBarPaddingType(Toolbar.class)
public class SelectUserFragment  extends ApItemsFragment<ShareUser> {

    /**
     * Set by a caller before this page opens; submit copies it to a local before starting the
     * task, because onDestroy and the success path both null the field.
     */
    public static OnDoWidthSelectedUserHandler mHandler;;

    @BindView
    private Toolbar mToolbar;

    @BindView
    private RecyclerView mRecyclerView;

    private ListUserAdapter mSelectAdapter;

    /**
     * Starts empty, so any load run before a search ends in the toast exception thrown by
     * onTaskLoadList.
     */
    private String mLastKey = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.inflateMenu(R.menu.menu_submit);
        mToolbar.setOnMenuItemClickListener(item -> onSubmitClick());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    @Override
    public void initRefreshAndStatusManager(View refresher, View statusView) {
        // Hands mRecyclerView to the framework as the status view in place of the one given.
        super.initRefreshAndStatusManager(refresher, mRecyclerView);
    }

    @Override
    public List<ShareUser> onTaskLoadList(Paging paging) throws Exception{
        if (TextUtils.isEmpty(mLastKey)){
            throw new AfToastException("请先输入关键字搜索");
        }
        // requireBody is applied to the executed call's response before parser() turns it into the
        // user list.
        return $.requireBody($.service3.queryShareUser(mLastKey).execute()).parser();
    }

    @Override
    public ItemViewer<ShareUser> newItemViewer(int viewType) {
        return new ListUserAdapter.ShareUserItem();
    }

    @Override
    public ListItemAdapter<ShareUser> newAdapter(Context context, List<ShareUser> items) {
        mSelectAdapter = new ListUserAdapter(items);
        return mSelectAdapter;
    }

    @Override
    public void onItemClick(ShareUser item, int index) {
        // Selection state lives in the adapter, and peekSelectedItems reads it back on submit.
        mSelectAdapter.onItemClick(index);
    }

    @BindClick(R.id.fsu_search_btn)
    private void onSearchClick(){
        // The keyword is stored even when empty, so clearing the box and searching again makes
        // later refreshes fail with the prompt.
        mLastKey = $(R.id.fsu_search_input).text();
        if (TextUtils.isEmpty(mLastKey)) {
            toast("请输入关键词");
        }
        else{
            AfSoftInput.hideSoftInput(getContext());
            onRefresh();
        }
    }

    private boolean onSubmitClick(){
        List<ShareUser> selected = mSelectAdapter.peekSelectedItems();
        if (selected.size() == 0){
            toast("请先选择用户");
        }
        else if (mHandler != null){
            OnDoWidthSelectedUserHandler handler = mHandler;
            // The handler's work runs in a task. On success it toasts the handler's message,
            // closes the page and clears the static handler. A failure only toasts with the
            // exception and leaves the page open for another try.
            $.task().builder(this).working(()->{
                handler.doWidthSelectedUser(selected);
            }).success(() ->{
                toast(handler.getSuccessMessage());
                finish();
                mHandler = null;
            }).exception((e) ->{
                toast(handler.getFailMessage(), e);
            }).post();
        }
        else {
            postEvent(new UserSelectedEvent(selected));
            finish();
        }
        return false;
    }

    /**
     * Lets a caller act on the chosen users itself; doWidthSelectedUser may throw, and the fail
     * message is then shown together with the exception.
     */
    public interface OnDoWidthSelectedUserHandler {

        void doWidthSelectedUser(List<ShareUser> users) throws Exception;

        String getSuccessMessage();

        String getFailMessage();
    }
}
