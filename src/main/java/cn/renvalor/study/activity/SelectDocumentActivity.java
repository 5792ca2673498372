/*
 * Lets the user pick PDF and office documents from shared storage and hands them back to the
 * caller. Once storage permission is granted, a CursorLoader queries the external MediaStore files
 * table for paths ending in one of FILE_EXT_ARRAY, newest first. onLoadFinished keeps only
 * existing regular files in mFiles and calls onRefresh, while the list task in onTaskLoadList
 * waits for mFiles to fill. The adapter renders each file with a type icon and a selection mark.
 * The toolbar action passes the selected files to the static listener and also sets a result of
 * absolute paths under RESULT_KEY.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Gravity;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.andframe.$;
import com.andframe.annotation.inject.Inject;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.api.pager.Pager;
import com.andframe.widget.select.SelectListItemAdapter;
import com.andframe.widget.select.SelectListItemViewer;
import com.andframe.widget.select.SelectNormalityListItemAdapter;
import com.valnora.activity.ApItemsCommonActivity;
import com.valnora.annotation.BindTitle;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.lib.umeng.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ItemsSinglePage
@StatusEmpty(message = "目录为空，点击刷新")
@BindTitle(title = "选择文件")
@StatusBarPaddingType(Toolbar.class)
public class SelectDocumentActivity extends ApItemsCommonActivity<File> implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String RESULT_KEY = "Documents";

    /**
     * Matched as path suffixes, so .doc and .docx each need their own entry.
     */
    public static final String[] FILE_EXT_ARRAY = new String[]{".pdf", ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx"};

    @BindView
    protected RecyclerView mRecyclerView;

    @Inject
    protected Resources mResources;

    protected SelectListItemAdapter<File> mAdapter;

    /**
     * Only the DATA column is read when rows become files; these Images column names are inherited
     * from the shared media columns, so they also apply to the Files URI.
     */
    protected String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};

    /**
     * Starts empty and is replaced wholesale by onLoadFinished; onTaskLoadList reads it.
     */
    private List<File> mFiles = new ArrayList<>();

    /**
     * Static so select() can hand the callback to an activity it does not construct; onDestroy
     * clears it so a later instance starts without one.
     */
    public static SelectDocumentListener listener;

    /**
     * Sets the listener before the pager starts this activity; a second call before the first
     * screen closes replaces it.
     */
    public static void select(Pager pager, SelectDocumentListener listener){
        SelectDocumentActivity.listener = listener;
        pager.startPager(SelectDocumentActivity.class);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_title).gone().layoutGravity(Gravity.START);
        setToolbarActionTxt("选择", view -> {
            List<File> selectedItems = mAdapter.peekSelectedItems();
            // With nothing selected the screen stays open and only shows a toast.
            if (selectedItems.size() == 0){
                toast("请先选择文件");
            }else {
                if (listener != null) {
                    listener.onSelect(selectedItems);
                }
                // The listener receives File objects, while the result carries their absolute
                // paths as a list.
                setResultOk(RESULT_KEY, $.query(selectedItems).map(file ->file.getAbsolutePath()).toList());
                finish();
            }
        });
        // The loader with id 0 starts only inside the permission callback, after progress is
        // shown.
        doStorageWithPermissionCheck(() -> {
            showProgress();
            getSupportLoaderManager().initLoader(0, null, this);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    public List<File> onTaskLoadList(Paging paging) throws Exception {
        // 等待文件扫描结果，最多约 5 秒
        long start = System.currentTimeMillis();
        // Polls once per second until files arrive or more than 5000 ms have passed, returning the
        // possibly empty list after about five seconds. Example: files arriving at 2300 ms are
        // seen after the third sleep.
        while (mFiles == null || mFiles.size() == 0) {
            Thread.sleep(1000);
            if (System.currentTimeMillis() - start > 5000) {
                break;
            }
        }
        return mFiles;
    }

    @Override
    public ItemsViewerAdapter<File> newAdapter(Context context, List<File> items) {
        // The adapter is kept in a field so the toolbar action and onItemClick can reach its
        // selection.
        mAdapter = new SelectNormalityListItemAdapter<File>() {
            @Override
            protected SelectListItemViewer<File> newSelectItem(int viewType) {
                return new SelectListItemViewer<File>(cn.renvalor.study.app.R.layout.activity_select_file_item) {
                    @Override
                    protected boolean onBinding(File item, int position, SelectStatus checked) {
                        $(cn.renvalor.study.app.R.id.asfi_title).text(item.getName());
                        // Directories show a folder icon with no size and no selection mark.
                        if (item.isDirectory()) {
                            $(cn.renvalor.study.app.R.id.asfi_description, cn.renvalor.study.app.R.id.asfi_more).gone();
                            $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_folder);
                        } else {
                            $(cn.renvalor.study.app.R.id.asfi_description).visible().text(Formatter.formatFileSize(getContext(), item.length()));
                            // Names without a dot or starting with one get the generic icon.
                            // Example: "Report.v2.PDF" yields ext "PDF", looked up as
                            // "<package>:mipmap/icon_file_pdf"; getIdentifier returns 0 when no
                            // such resource exists, which also falls back to the generic icon.
                            if (item.getName().indexOf('.') > 0) {
                                String ext = item.getName().substring(item.getName().lastIndexOf('.') + 1);
                                String name = getContext().getPackageName() + ":mipmap/icon_file_" + ext.toLowerCase();
                                int identifier = mResources.getIdentifier(name, null, null);
                                if (identifier > 0) {
                                    $(cn.renvalor.study.app.R.id.asfi_avatar).image(identifier);
                                } else {
                                    $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_file);
                                }
                            } else {
                                $(cn.renvalor.study.app.R.id.asfi_avatar).image(cn.renvalor.study.app.R.mipmap.icon_file);
                            }
                            // The mark follows the selection status the adapter passes to this
                            // row.
                            $(cn.renvalor.study.app.R.id.asfi_more).visible().image(checked == SelectStatus.SELECTED ? cn.renvalor.study.app.R.mipmap.icon_list_selected : cn.renvalor.study.app.R.mipmap.icon_list_unselect);
                        }
                        return true;
                    }
                };
            }
        };
        return mAdapter;
    }

    @Override
    public void onItemClick(File item, int position) {
        // Clicks go to the adapter by position so it updates the selection that the toolbar action
        // reads.
        mAdapter.onItemClick(position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Example: ".pdf" becomes "_data LIKE '%.pdf'"; the seven clauses are joined with " or "
        // and wrapped in parentheses as the selection.
        String selection = $.query(FILE_EXT_ARRAY)
                .map(ext -> String.format("%s LIKE '%%%s'", MediaStore.Images.ImageColumns.DATA, ext))
                .join(" or ");
        CursorLoader cursorLoader = new CursorLoader(
                this, MediaStore.Files.getContentUri("external"), PROJECTION_BUCKET,
                "(" + selection + ")", null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<File> files = new ArrayList<>();
        // A null or empty cursor leaves files empty; the count check matters because the do-while
        // reads the first row before testing.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();
            do {
                File file = new File(data.getString(data.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                // Rows whose path is not an existing regular file are skipped.
                if (file.isFile()) {
                    files.add(file);
                }
            } while (data.moveToNext());
        }
        // Replacing the list and refreshing lets the waiting or next onTaskLoadList call return
        // these files.
        mFiles = files;
        onRefresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public interface SelectDocumentListener {
        void onSelect(List<File> files);
    }

}
