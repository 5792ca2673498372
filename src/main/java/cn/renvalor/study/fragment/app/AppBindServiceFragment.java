/*
 * Lets the user pick the server the app talks to, by typing an address or choosing one from a
 * locally cached history. A bind rebinds Network, returns an OK result and closes the page, then
 * stamps the address into the history, saves it as the last address and posts ServiceChangedEvent.
 * Choosing from history while logged in asks for confirmation and logs out first.
 */
package cn.renvalor.study.fragment.app;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ServiceChangedEvent;
import cn.renvalor.study.model.entity.BindHistory;
import cn.renvalor.study.network.Network;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.BindListItemViewer;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.caches.AfPrivateCacher;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@BindLayout(R.layout.fragment_app_bind_service)
@StatusBarPaddingType(Toolbar.class)
public class AppBindServiceFragment extends ApFragment {

    public static final String KEY_BIND_LAST = "KEY_BIND_LAST";

    public static final String KEY_BIND_SERVICES = "KEY_BindHistory";

    /**
     * Private cache named by KEY_BIND_SERVICES; the same key also names the history list stored
     * inside it.
     */
    @Inject(KEY_BIND_SERVICES)
    protected AfPrivateCacher mCaches = null;

    @BindView
    protected ListView mListView;

    /**
     * Shared with mAdapter, so putLastBind changes the adapter's data directly.
     */
    protected List<BindHistory> mCachesList = null;

    protected BindHistoryAdapter mAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mCachesList = mCaches.getList(KEY_BIND_SERVICES, BindHistory.class);
        // Newest first, so an address just used rises to the top the next time the page opens.
        Collections.sort(mCachesList, (b1, b2) -> b2.time.compareTo(b1.time));
        // With no history three sample entries are shown; they are saved along with the list on
        // the next successful bind.
        if (mCachesList.isEmpty()) {
            mCachesList.add(new BindHistory("www.service.example"));
            mCachesList.add(new BindHistory("test.service.example"));
            mCachesList.add(new BindHistory("192.168.1.137:8500"));
        }
        $(mListView).adapter(mAdapter = new BindHistoryAdapter(mCachesList));
        $(R.id.bind_service_address).text(mCaches.getString(KEY_BIND_LAST, ""));
    }

    /**
     * Both the scan and bind buttons bind the typed address; one that is blank after trimming only
     * shows a toast.
     */
    @BindClick({R.id.bind_service_qrcode, R.id.bind_service_bind})
    public void onClick(View v) {
        String address = $(R.id.bind_service_address).text().trim();
        if (!TextUtils.isEmpty(address)) {
            doBindService(address);
        } else {
            toast("请输入服务器地址");
        }
    }

    @BindItemClick
    public void onItemClick(int position) {
        // Switching while logged in needs confirmation, and logout runs before the rebind.
        if (App.app().isUserLoggedIn()) {
            $.dialog(getContext()).showDialog("注销提示", "您已经登陆，切换服务器会自动退出登陆，确定要切换服务器吗？",
                    "取消", "切换", (dialog, which) -> {
                        App.app().logout();
                        doBindService(mAdapter.get(position).url);
                    });
        } else {
            doBindService(mAdapter.get(position).url);
        }
    }

    protected void doBindService(String address) {
        try {
            String http = address.startsWith("http") ? address : "https://" + address;
            Network.bindService(http);
            Network.updateService();
            // If either network call throws, none of the later steps run and the invalid-address
            // toast shows instead.
            setResultOk("EXTRA_RESULT", true);
            finish();
            // History keeps the address as entered, without the added https prefix.
            putLastBind(address);
            toast("绑定成功");
            postEvent(new ServiceChangedEvent());
        } catch (Throwable e) {
            toast("服务器地址无效", e);
        }
    }

    private void putLastBind(String address) {
        if (mCachesList == null) {
            mCachesList = new ArrayList<>();
        }
        boolean existent = false;
        // Every entry with the same url gets a fresh time; a new entry is added only when none
        // matches.
        for (BindHistory history : mCachesList) {
            if (TextUtils.equals(history.url, address)) {
                existent = true;
                history.time = new Date();
            }
        }
        if (!existent) {
            mCachesList.add(new BindHistory(address));
        }
        // The whole list is written back, then the last bound address.
        mCaches.putList(KEY_BIND_SERVICES, mCachesList);
        mCaches.put(KEY_BIND_LAST, address);
    }

    class BindHistoryAdapter extends ListItemAdapter<BindHistory> {

        BindHistoryAdapter(List<BindHistory> list) {
            super(list);
        }


        @Override
        public ItemViewer<BindHistory> newItemViewer(int viewType) {
            // Each row is the platform one-line list layout bound to the url field.
            return new BindListItemViewer<BindHistory>(android.R.layout.simple_list_item_1, "url", -1) {
                @Override
                public void onViewCreated() {
                    super.onViewCreated();
                    // Restyles the row with the content text size in pixels, a dark gray colour
                    // and a single line.
                    if (mLayout instanceof TextView) {
                        TextView text = (TextView) mLayout;
                        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                AppBindServiceFragment.this.getResources().getDimension(com.valnora.R.dimen.dimenTextContent));
                        text.setTextColor(AppBindServiceFragment.this.getResources().getColor(com.valnora.R.color.gray_dark));
                        text.setSingleLine(true);
                    }
                }
            };
        }
    }
}
