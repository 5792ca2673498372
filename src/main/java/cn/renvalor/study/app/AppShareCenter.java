/*
 * Shows a bottom-sheet share menu and carries out the share the user picks. Each public entry
 * point pairs a click handler for its content (a study resource, the app invite or a group
 * picture) with a ShareDialogViewer, shows a BottomDialog built by that viewer, and then hands the
 * dialog back so the viewer can dismiss it. The viewer inflates a menu resource into a four-column
 * grid of icons. Tapping one passes the MenuItem to the handler, which maps its id to a Umeng
 * SHARE_MEDIA platform and runs a ShareAction. Umeng callbacks toast failure or cancel, and
 * successful resource and app shares are reported to the server.
 */
package cn.renvalor.study.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renvalor.study.$;
import cn.renvalor.study.fragment.common.SelectUserFragment;
import cn.renvalor.study.model.service.user.ShareUser;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.resource.detail.DetailResource;
import cn.renvalor.study.model.service3.resource.detail.DetailResourcePreview;
import cn.renvalor.study.model.service3.resource.detail.ResourceStudy;

import com.andframe.adapter.ListItemAdapter;
import com.andframe.adapter.item.ListItemViewer;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.Pager;
import com.andframe.application.AfApp;
import com.andframe.exception.AfToastException;
import com.andframe.impl.viewer.AfView;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.task.DataTask;
import com.andframe.util.android.AfDensity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

public class AppShareCenter {

    /**
     * The pager's activity must be a FragmentActivity, because the dialog is shown through its
     * support fragment manager; any other activity fails the cast.
     */
    public static void doShareResource(Pager pager, DetailResource resource) {

        ShareResource shareResource = new ShareResource(pager, resource);
        ShareDialogViewer shareDialogViewer = new ShareDialogViewer(
                pager.getContext(), R.menu.menu_share_res, shareResource);

        DialogFragment dialog = BottomDialog.create(((FragmentActivity)pager.getActivity())
                .getSupportFragmentManager()).setViewListener(shareDialogViewer)
                .setLayoutRes(R.layout.fragment_dialog_share).setDimAmount(0.1f)
                .setCancelOutside(true).setTag("BottomDialog").show();
        // The viewer gets the dialog only here, after show(). Until then its cancel and item-click
        // handlers skip dismissal because the field is still null.
        shareDialogViewer.setDialog(dialog);
    }



    /**
     * Same flow as doShareResource, but with the app-share menu and a ShareApp handler.
     */
    public static void doShareApp(Pager pager) {

        ShareApp shareApp = new ShareApp(pager);
        ShareDialogViewer shareDialogViewer = new ShareDialogViewer(
                pager.getContext(), R.menu.menu_share_app, shareApp);

        DialogFragment dialog = BottomDialog.create(((FragmentActivity)pager.getActivity())
                .getSupportFragmentManager()).setViewListener(shareDialogViewer)
                .setLayoutRes(R.layout.fragment_dialog_share).setDimAmount(0.1f)
                .setCancelOutside(true).setTag("BottomDialog").show();
        shareDialogViewer.setDialog(dialog);
    }



    /**
     * Reuses the app-share menu. The bitmap becomes the shared image, and runnable, if given, runs
     * after a delay once a platform is picked.
     */
    public static void doShareGroup(Pager pager, Bitmap bitmap, GroupData.GroupConfig group, Runnable runnable) {
        ShareGroup shareApp = new ShareGroup(pager, bitmap, group, runnable);
        ShareDialogViewer shareDialogViewer = new ShareDialogViewer(
                pager.getContext(), R.menu.menu_share_app, shareApp);

        DialogFragment dialog = BottomDialog.create(((FragmentActivity)pager.getActivity())
                .getSupportFragmentManager()).setViewListener(shareDialogViewer)
                .setLayoutRes(R.layout.fragment_dialog_share).setDimAmount(0.1f)
                .setCancelOutside(true).setTag("BottomDialog").show();
        shareDialogViewer.setDialog(dialog);
    }


    /**
     * Shared Umeng callback: it keeps the pager for toasts, does nothing on start and leaves
     * onResult to subclasses.
     */
    private static abstract class ShareUmengBase implements UMShareListener {

        protected final Pager pager;

        ShareUmengBase(Pager pager) {
            this.pager = pager;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Only an exception whose class is exactly Throwable is wrapped in AfToastException
            // with its message. Subclasses go unchanged, with the platform name, into the toast
            // text.
            if (Throwable.class.equals(throwable.getClass())) {
                throwable = new AfToastException(throwable.getMessage(), throwable);
            }
            pager.toast($.error().message(throwable, share_media + " 分享失败啦"));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            pager.toast(share_media + " 分享取消了");
        }
    }

    /**
     * Fixed failure and success texts for handlers passed to SelectUserFragment; subclasses supply
     * the work done with the selected users.
     */
    private static abstract class ShareResourceBase implements SelectUserFragment.OnDoWidthSelectedUserHandler {
        @Override
        public String getFailMessage() {
            return "分享失败";
        }
        @Override
        public String getSuccessMessage() {
            return "分享成功";
        }
    }

    /**
     * Fills the bottom dialog's view: it binds the RecyclerView, turns a menu resource into grid
     * cells and forwards taps to the listener.
     */
    private static class ShareDialogViewer implements BottomDialog.ViewListener {

        @BindView
        private RecyclerView mRecyclerView;
        private ListItemAdapter<MenuItem> mAdapter;

        private OnShareItemClickListener mListener;

        private final Context context;
        private final int menuId;

        private DialogFragment dialog;

        /**
         * Grid column count. It also divides the screen width to size each cell.
         */
        private int column = 4;

        ShareDialogViewer(Context context, int menuId, OnShareItemClickListener listener) {
            this.context = context;
            this.menuId = menuId;
            this.mListener = listener;
        }

        public void setDialog(DialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void bindView(View v) {
            Injecter.doInject(this, context);
            ViewBinder.doBind(this, new AfView(v));
        }

        @BindViewCreated
        private void onViewCreated() {
            inflateMenu(menuId);
        }

        @BindClick(R.id.btn_cancel)
        private void onCancelClick() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * MenuBuilder serves only as a container. The XML is inflated into it to get MenuItems
         * with ids, titles and icons, which are copied out in menu order and shown as grid data,
         * never as a real menu.
         */
        void inflateMenu(int menuRes) {
            MenuBuilder builder = new MenuBuilder(context);
            SupportMenuInflater inflater = new SupportMenuInflater(context);
            inflater.inflate(menuRes, builder);
            List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < builder.size(); i++) {
                items.add(builder.getItem(i));
            }
            addItems(items);
        }

        void addItems(List<MenuItem> items) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, column));
            ItemsRecyclerViewWrapper wrapper = new ItemsRecyclerViewWrapper(mRecyclerView);
            // The listener is called first and the dialog dismissed after, so a handler that
            // starts a fragment or a share does so while the sheet is still open.
            wrapper.setOnItemClickListener((parent, view, position, id) -> {
                if (mListener != null) {
                    mListener.onItemClick(mAdapter.get(position));
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            });
            // mAdapter is assigned inside this call so the click lambda above can look up the
            // tapped MenuItem by position.
            wrapper.setAdapter(mAdapter = new ListItemAdapter<MenuItem>(items) {
                @Override
                public ItemViewer<MenuItem> newItemViewer(int itemType) {
                    return new ListItemViewer<MenuItem>() {
                        @Override
                        public void onBinding(MenuItem holder, int position) {

                            // Each icon gets fixed 45dp square bounds before it is set as the top
                            // drawable, so icons of any intrinsic size draw at the same size.
                            int pixel = AfDensity.dp2px(45);
                            holder.getIcon().setBounds(0, 0, pixel, pixel);
                            $().drawableTop(holder.getIcon())
                                    .text(holder.getTitle());
                        }

                        @Override
                        protected View onCreateView(ViewGroup parent, Context context) {
                            ViewGroup.LayoutParams param = new ViewGroup
                                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            // Each cell takes an equal share of the full screen width, e.g. 1080
                            // px over 4 columns gives 270 px, and a fixed 90dp height.
                            param.width = AfDensity.getWidthPixels() / column;
                            param.height = AfDensity.dp2px(90);

                            View result = $.query(new TextView(context))
                                    .gravity(Gravity.CENTER).maxLines(1)
                                    .textColorId(R.color.colorTextContent)
                                    .textSizeId(R.dimen.dimenTextSmall)
                                    .padding(5f).background(R.drawable.af_selector_background)
                                    .view();
                            if (result != null) {
                                result.setLayoutParams(param);
                            }
                            return result;
                        }
                    };
                }
            });
        }

        public interface OnShareItemClickListener {
            void onItemClick(MenuItem item);
        }
    }

    /**
     * Shares a study resource as a web link through Umeng, or sends it to in-app sharing,
     * depending on the tapped menu item.
     */
    private static class ShareResource implements ShareDialogViewer.OnShareItemClickListener {

        private final Pager pager;
        private final DetailResource resource;

        ShareResource(Pager pager, DetailResource resource) {
            this.pager = pager;
            this.resource = resource;
        }

        @Override
        public void onItemClick(MenuItem item) {

            SHARE_MEDIA type = SHARE_MEDIA.QQ;

            // The link is the base URL from metadata key url.share.res followed by the resource
            // Id. Appending empty strings turns null fields into the text null instead of passing
            // null.
            String url = AfApp.get().getMetaData("url.share.res");
            UMWeb web = new UMWeb(url + resource.Id);
            web.setTitle(resource.Name + "");//标题
            web.setThumb(new UMImage(pager.getContext(), resource.HeadUrl + ""));  //缩略图
            // Only preview resources carry a Memo, so other resources get no description.
            if (resource instanceof DetailResourcePreview) {
                web.setDescription(((DetailResourcePreview) resource).Memo + "");//描述
            }


            ShareAction action = new ShareAction(pager.getActivity()).withMedia(web);
            int id = item.getItemId();
            // logType is the platform code reported to the server on success: QQ 1, Qzone 2, Weibo
            // 3, WeChat 4, Moments 5. An unmatched id keeps QQ and 1.
            int logType = 1;
            // In-app sharing bypasses Umeng. The handler is stored in SelectUserFragment's static
            // field before the fragment starts, and the method returns.
            if (id == R.id.share_interior) {
                SelectUserFragment.mHandler = new ShareResourceInterior(resource);
                pager.startFragment(SelectUserFragment.class);
                return;
            } else if (id == R.id.share_qq) {
                logType = 1;
                type = SHARE_MEDIA.QQ;
            } else if (id == R.id.share_qzone) {
                logType = 2;
                type = SHARE_MEDIA.QZONE;
            } else if (id == R.id.share_weibo) {
                logType = 3;
                type = SHARE_MEDIA.SINA;
            } else if (id == R.id.share_wechat) {
                logType = 4;
                type = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.share_moments) {
                logType = 5;
                type = SHARE_MEDIA.WEIXIN_CIRCLE;
            }

            // Video resources also attach a UMVideo built from the resource Url to the same
            // action, alongside the web link.
            if (resource instanceof DetailResourcePreview.Video || resource instanceof ResourceStudy.Video) {
                UMVideo video = new UMVideo(resource.Url);
                video.setTitle(resource.Name);
                if (resource instanceof DetailResourcePreview) {
                    video.setDescription(((DetailResourcePreview)resource).Memo);
                }
                action.withMedia(video);
            }

            action.setPlatform(type);
            // The callback carries logType, so a completed share is reported with the matching
            // platform code.
            action.setCallback(new ShareResourceUmeng(pager, resource, logType));
            action.share();
        }
    }

    /**
     * Reports a completed resource share to the server and toasts the platform name, adding the
     * server's reply when it has any text.
     */
    private static class ShareResourceUmeng extends ShareUmengBase {

        private final DetailResource resource;
        private final int type;

        ShareResourceUmeng(Pager pager, DetailResource resource, int type) {
            super(pager);
            this.resource = resource;
            this.type = type;
        }

        @Override
        public void onResult(SHARE_MEDIA type) {
            pager.postTask(new DataTask<String>() {

                @Override
                protected String onLoadData() throws Exception {
                    // The field type is shadowed by onResult's parameter, so the platform code and
                    // the resource are read through ShareResourceUmeng.this.
                    return $.service.postResShare(ShareResourceUmeng.this.type,
                            ShareResourceUmeng.this.resource.Id);
                }

                @Override
                protected void onHandle(String s) {

                    // Here type is the SHARE_MEDIA parameter, which gives the platform name in the
                    // toast.
                    if (TextUtils.isEmpty(s)){
                        pager.toast(type + " 分享成功啦!");
                    } else {
                        pager.toast(type + " 分享成功啦!" + s);
                    }
                }
            });
        }
    }

    /**
     * Shares a resource with the users chosen in SelectUserFragment.
     */
    private  static class ShareResourceInterior extends ShareResourceBase {

        private DetailResource resource;

        ShareResourceInterior(DetailResource resource) {
            this.resource = resource;
        }

        @Override
        public void doWidthSelectedUser(List<ShareUser> list) throws Exception {
            // The selected user ids are joined with commas, e.g. ids 7 and 9 give "7,9", and sent
            // with the resource Id.
            $.requireBody($.service3.postResInShare(resource.Id,
                    TextUtils.join(",", $.query(list).map(item -> item.UserId)))
                    .execute()).parser();
        }
    }

    private static class ShareApp implements ShareDialogViewer.OnShareItemClickListener {

        private Pager pager;

        ShareApp(Pager pager) {
            this.pager = pager;
        }

        /**
         * Records the share on the server, then shares the app's invite page.
         */
        @Override
        public void onItemClick(MenuItem item) {

            SHARE_MEDIA type = SHARE_MEDIA.QQ;
            // The org id from metadata network.orgid is appended to the invite URL and is also
            // sent as shareId when the share is recorded.
            String shareId = App.app().getMetaData("network.orgid");
            String url = App.app().getMetaData("url.share.app") + shareId;
            UMWeb web = new UMWeb(url);
            web.setTitle($.label.getStringShareTitle());//标题
            web.setThumb(new UMImage(pager.getContext(), R.mipmap.ty_logo_256));  //缩略图
            web.setDescription($.label.getStringShareDetail());//描述

            ShareAction action = new ShareAction(pager.getActivity()).withMedia(web);
            int id = item.getItemId();
            // shareType uses the same 1 to 5 platform codes as resource shares and defaults to QQ
            // and 1.
            int shareType = 1;
            if (id == R.id.share_qq) {
                shareType = 1;
                type = SHARE_MEDIA.QQ;
            } else if (id == R.id.share_qzone) {
                shareType = 2;
                type = SHARE_MEDIA.QZONE;
            } else if (id == R.id.share_weibo) {
                shareType = 3;
                type = SHARE_MEDIA.SINA;
            } else if (id == R.id.share_wechat) {
                shareType = 4;
                type = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.share_moments) {
                shareType = 5;
                type = SHARE_MEDIA.WEIXIN_CIRCLE;
            }

            // Only the platform is set here. The share itself runs once the server has answered.
            action.setPlatform(type);
            // Effectively final copies are needed because type and shareType are reassigned above,
            // and the anonymous task can capture only final locals.
            SHARE_MEDIA finalShare_media = type;
            int finalType = shareType;
            pager.postTask(new DataTask<String>() {

                @Override
                protected String onLoadData() throws Exception {
                    return $.requireBody($.service3.postAppShare(finalType, shareId).execute()).verify().msg;
                }

                @Override
                protected void onHandle(String data) {
                    // On success the user info is refreshed. Either way the action is shared once,
                    // with a result toast.
                    if (success()) {

                        App.app().requestUpdateUserInfo();
                    }
                    // The callback is built inline from ShareUmengBase, so error and cancel toasts
                    // match the other flows and only onResult differs.
                    action.setPlatform(finalShare_media).setCallback(new ShareUmengBase(pager) {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            if (TextUtils.isEmpty(data)) {
                                pager.toast(share_media + " 分享成功啦!");
                            } else {
                                pager.toast(share_media + " 分享成功啦!" + data);
                            }
                        }
                    }).share();
                }
            });
        }
    }

    /**
     * Shares a group invite picture, with the group name as subject and the logged-in user's name
     * in the text. Nothing is reported to the server.
     */
    private static class ShareGroup implements ShareDialogViewer.OnShareItemClickListener {

        private Pager pager;
        private Bitmap bitmap;
        private GroupData.GroupConfig group;
        private Runnable runnable;

        ShareGroup(Pager pager, Bitmap bitmap, GroupData.GroupConfig group, Runnable runnable) {
            this.pager = pager;
            this.bitmap = bitmap;
            this.group = group;
            this.runnable = runnable;
        }

        @Override
        public void onItemClick(MenuItem item) {

            SHARE_MEDIA type = SHARE_MEDIA.QQ;

            ShareAction action = new ShareAction(pager.getActivity())
                    .withSubject(group.Name)
                    .withText(App.app().getLoginUser().Name + "邀请您加入班组")
                    .withMedia(new UMImage(pager.getContext(), bitmap));


            int id = item.getItemId();
            if (id == R.id.share_qq) {
                type = SHARE_MEDIA.QQ;
            } else if (id == R.id.share_qzone) {
                type = SHARE_MEDIA.QZONE;
            } else if (id == R.id.share_weibo) {
                type = SHARE_MEDIA.SINA;
            } else if (id == R.id.share_wechat) {
                type = SHARE_MEDIA.WEIXIN;
            } else if (id == R.id.share_moments) {
                type = SHARE_MEDIA.WEIXIN_CIRCLE;
            }

            // Shared at once with no server call; an unmatched id keeps QQ.
            action.setPlatform(type).share();

            if (runnable != null) {
                // runnable is dispatched 2000 after the share starts, whether or not the user
                // completes it.
                $.dispatch(2000, runnable);
            }
        }
    }
}
