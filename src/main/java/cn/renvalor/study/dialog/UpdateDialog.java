/*
 * Modal prompt for an app update described by a ServiceVersion, showing the new version, its
 * description, an update button and a close button. The constructor inflates the layout, sizes the
 * window, binds the views and registers the dialog with Downloader under the download URL. The
 * update button hands off to the click listener given through setDownloadClick and registers
 * again; progress moves the bar, and a finished or failed download closes the dialog. A forced
 * upgrade hides the close button and divider, swallows the back key and shows the progress bar
 * from the start.
 */
package cn.renvalor.study.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renvalor.study.app.R;

import com.andframe.model.ServiceVersion;
import com.andframe.task.Downloader;
import com.andframe.util.android.AfDensity;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

/**
 * 版本更新提示框
 */
public class UpdateDialog extends Dialog implements View.OnClickListener, Downloader.DownloadListener {

    private final int install = 1119;
    private ServiceVersion version;
    private NumberProgressBar progressBar;
    private TextView update;
    private boolean forcedUpgrade;//是否强制更新
    private int dialogImage;                 //上部图片
    private int dialogButtonColor;           //按钮颜色
    private int dialogButtonTextColor;       //按钮字体颜色
    private int dialogProgressBarColor;      //进度条颜色
    private Context context;
    private File apk;
    private View.OnClickListener mDownloadListener;

    public UpdateDialog(Context context, ServiceVersion version) {
        super(context);
        init(context, version);
    }

    private void init(Context context, ServiceVersion version) {
        this.version = version;
        this.context = context;
        // -1 means keep the layout's default; these must be set before initView, which checks each
        // one.
        this.dialogImage = -1;
        this.dialogButtonColor = -1;
        this.dialogButtonTextColor = -1;
        this.dialogProgressBarColor = -1;
        this.forcedUpgrade =version.forcedUpgrade;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        setContentView(view);
        setWindowSize(context);
        initView(view, version);
        // Keyed by the download URL, so progress and results for that URL come to this dialog.
        Downloader.setListener(version.downloadUrl,this);
    }

    private void initView(View view, ServiceVersion version) {

        View ib_close = view.findViewById(R.id.ib_close);        //关闭
        ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);         //背景图
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);     //标题
        TextView tv_size = (TextView) view.findViewById(R.id.tv_size);       //大小
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description); //描述


        progressBar = (NumberProgressBar) view.findViewById(R.id.np_bar);    //进度条
        // The bar is shown up front only for a forced upgrade.
        progressBar.setVisibility(forcedUpgrade ? View.VISIBLE : View.GONE);
        update = (TextView) view.findViewById(R.id.btn_update);              //确定按钮
        update.setTag(0);
        View line = view.findViewById(R.id.line);         //横线分割线

        update.setOnClickListener(this);
        ib_close.setOnClickListener(this);

        if (dialogImage != -1) {
            iv_bg.setBackgroundResource(dialogImage);
        }
        if (dialogButtonTextColor != -1) {
            update.setTextColor(dialogButtonTextColor);
        }
        if (dialogButtonColor != -1) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            GradientDrawable drawablePressed = new GradientDrawable();
            drawablePressed.setColor(dialogButtonColor);
            // Rounded by 3 dp converted to pixels.
            drawablePressed.setCornerRadius(AfDensity.dp2px(3f));
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            // The same drawable serves the pressed and default states, so the button does not
            // change colour when pressed.
            stateListDrawable.addState(new int[]{}, drawablePressed);
            update.setBackgroundDrawable(stateListDrawable);
        }
        if (dialogProgressBarColor != -1) {
            progressBar.setReachedBarColor(dialogProgressBarColor);
            progressBar.setProgressTextColor(dialogProgressBarColor);
        }

        if (forcedUpgrade) {
            line.setVisibility(View.GONE);
            ib_close.setVisibility(View.GONE);
            // Returning true for the back key consumes it, so a forced update cannot be backed out
            // of; other keys pass through.
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        // For serviceVersion "2.1" the title reads "发现新版本v2.1可以下载啦！".
        tv_title.setText(String.format("发现新版本v%s可以下载啦！", version.serviceVersion));
        tv_size.setVisibility(View.GONE);
        tv_description.setText(version.updateDescribe);
    }

    private void setWindowSize(Context context) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 90% of the screen width, e.g. 1080 px gives 972 px.
        params.width = (int) (AfDensity.getWidthPixels() * 0.9f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_close) {
            // A forced upgrade ignores the close button.
            if(!forcedUpgrade){
                this.dismiss();
            }
        } else if (id == R.id.btn_update) {
            // Without a listener from setDownloadClick the update button does nothing; after the
            // caller's handler runs, the dialog registers itself again for the URL.
            if (mDownloadListener != null) {
                mDownloadListener.onClick(view);
                Downloader.setListener(version.downloadUrl,this);
            }
        }
    }

    @Override
    public void onDownloadProgress(Downloader.DownloadEntity entity, float progress, long totalsize, long downloadsize) {
        // The float progress is truncated, e.g. 42.7 shows as 42.
        progressBar.setProgress((int) progress);
    }

    @Override
    public void notifyClick(Downloader.DownloadEntity task) {

    }

    @Override
    public boolean onDownloadFinish(Downloader.DownloadEntity task) {
        // Both finishing and failing close the prompt.
        this.dismiss();
        return false;
    }

    @Override
    public boolean onDownloadFail(Downloader.DownloadEntity task, String msg, Throwable error) {
        this.dismiss();
        return false;
    }

    @Override
    public boolean onBreakAway(Downloader.DownloadEntity task) {
        return false;
    }

    @Override
    public void onDownloadStart(Downloader.DownloadEntity task) {
    }

    /**
     * Must be set before the update button is tapped, or the tap is ignored.
     */
    public void setDownloadClick(View.OnClickListener downloadListener) {
        mDownloadListener = downloadListener;
    }
}
