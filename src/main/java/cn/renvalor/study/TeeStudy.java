/*
 * Shared helpers for the study app. It holds app-wide static objects (the Gson instance, network
 * service handles, location and update services, and feature switches read from manifest
 * meta-data) and offers utilities built on them. Those utilities unwrap Retrofit responses, style
 * clock-in and roll-call status badges, upload and delete attachments, colour @mentions and swap
 * emoji codes for images, download files with notifications, and save bitmaps to the system album.
 * Upload helpers chain so that voice files go up only after image uploads finish, and the handler
 * then gets server ids in file order.
 */
package cn.renvalor.study;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.renvalor.study.api.LocationService;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.AppLabel;
import cn.renvalor.study.app.AppLocationServiceGaoDe;
import cn.renvalor.study.app.AppStudyQueue;
import cn.renvalor.study.app.AppUpdateService;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.network.ImageCompressRequestBody;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.network.TeeStudyService;
import cn.renvalor.study.network.TeeStudyService2;
import cn.renvalor.study.network.TeeStudyService3;
import cn.renvalor.study.network.TeeStudyService31;
import cn.renvalor.study.network.TeeStudyService32;
import cn.renvalor.study.network.TeeStudyService4;
import cn.renvalor.study.network.exception.ServerException;
import cn.renvalor.study.util.AfSkipActivity;
import cn.renvalor.study.widget.emoji.DefQqEmoticons;
import cn.renvalor.study.widget.emoji.DefTtEmoticons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.AndFrame;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.andframe.task.Downloader;
import com.valnora.AndPack;
import com.valnora.R;
import com.valnora.api.ApPager;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class TeeStudy extends AndPack {

    public static final String EXTRA_PACK = "EXTRA_PACK";
    public static final String EXTRA_GROUP = "EXTRA_GROUP";

    public static final App app = App.app();
    public static final Random random = new Random();
    public static final AppStudyQueue queue = new AppStudyQueue();
    public static final AppLabel label = new AppLabel();
    /**
     * Brand and model joined by a hyphen, so brand "A" with model "B" gives "A-B"; read once when
     * the class loads.
     */
    public static final String model = Build.BRAND + "-" + Build.MODEL;
    /**
     * Dates are written and parsed as year-month-day hour:minute:second on a 24-hour clock; a date
     * string in any other shape fails to parse into a Date.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Built once from the application context when the class loads; the lint suppression covers
     * keeping a context-holding object in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static final LocationService location = AppLocationServiceGaoDe.getInstance(app);
    @SuppressLint("StaticFieldLeak")
    public static final AppUpdateService update = (AppUpdateService) update();

    /**
     * A switch is on only when its meta-data value is exactly the string "true"; a missing value
     * or any other text leaves it off, and putting the literal first keeps a null value from
     * throwing.
     */
    public static final boolean shareApp = "true".equals(app.getMetaData("switch.share.app"));
    public static final boolean voiceGroup = "true".equals(app.getMetaData("switch.voice.group"));
    public static final boolean voiceOther = "true".equals(app.getMetaData("switch.voice.other"));

    /**
     * These fields copy the service references from Network when the class initialises; a later
     * assignment in Network does not reach these copies.
     */
    public static TeeStudyService service = Network.service;
    public static TeeStudyService2 service2 = Network.service2;
    public static TeeStudyService3 service3 = Network.service3;
    public static TeeStudyService31 service31 = Network.service31;
    public static TeeStudyService32 service32 = Network.service32;
    public static TeeStudyService4 service4 = Network.service4;

    /**
     * Turns a null body into a ServerException whose message starts with the HTTP code. A 404
     * whose error body reads "not found" yields "HTTP-404\r\nnot found"; reading that error body
     * can itself throw IOException.
     */
    public static <T> T requireBody(Response<T> response) throws IOException {
        if (response.body() == null) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                throw new ServerException(String.format("HTTP-%d\r\n%s", response.code(), errorBody.string()));
            }
            throw new ServerException(String.format("HTTP-%d", response.code()));
        }
        return response.body();
    }

    /**
     * Positions 1 to 5 pick a label in the listed order, so 1 gives 正常 and 3 gives 早退. A null
     * position, zero, a negative value or anything above 5 keeps the status passed in.
     */
    public static void groupClockStatus(RoundTextView tvStatus, String status, Integer position) {
        if (position != null && position > 0) {
            String[] strings = new String[]{"正常", "迟到" , "早退", "缺卡", "请假"};
            if (position - 1 < strings.length) {
                status = strings[position - 1];
            }
        }
        groupClockStatus(tvStatus, status);
    }

    /**
     * Each branch sets text colour, stroke, background and clickability, so a reused view never
     * keeps a previous style. Only 请假 is drawn filled with white text and a darker pressed colour,
     * and only it is clickable. Any other non-empty status gets the assistant colour.
     */
    public static void groupClockStatus(RoundTextView tvStatus, String status) {
        Context context = tvStatus.getContext();
        RoundViewDelegate delegate = tvStatus.getDelegate();
        if ("正常".equals(status)) {
            //blue
            int color = ContextCompat.getColor(context, R.color.colorBlueDark);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tvStatus.setClickable(false);
        } else if ("迟到".equals(status) || "早退".equals(status)) {
            //orange
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tvStatus.setClickable(false);
        } else if ("缺卡".equals(status)) {
            //red
            int color = ContextCompat.getColor(context, R.color.colorRed);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tvStatus.setClickable(false);
        } else if ("请假".equals(status)) {
            //orange, filled and clickable
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            int dark = ContextCompat.getColor(context, R.color.colorOrangeDark);
            tvStatus.setTextColor(Color.WHITE);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(color);
            delegate.setBackgroundPressColor(dark);
            tvStatus.setClickable(true);
        } else {
            //assistant
            int color = ContextCompat.getColor(context, R.color.colorTextAssistant);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
            delegate.setBackgroundColor(Color.TRANSPARENT);
            tvStatus.setClickable(false);
        }
        // Runs after styling, so a null or empty status hides the badge but leaves its old text in
        // place.
        if (TextUtils.isEmpty(status)) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setText(status);
            tvStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets only the text and stroke colours: 已到 blue, 未到 red, 请假 orange, anything else the
     * assistant colour. Background and clickability stay as they were, so a badge earlier styled
     * by groupClockStatus keeps that fill.
     */
    public static void groupNamingStatus(RoundTextView tvStatus, String s) {
        Context context = tvStatus.getContext();
        RoundViewDelegate delegate = tvStatus.getDelegate();
        if ("已到".equals(s)) {
            int color = ContextCompat.getColor(context, R.color.colorBlueDark);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
        } else if ("未到".equals(s)) {
            int color = ContextCompat.getColor(context, R.color.colorRed);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
        } else if ("请假".equals(s)) {
            int color = ContextCompat.getColor(context, R.color.colorOrange);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
        } else {
            int color = ContextCompat.getColor(context, R.color.colorTextAssistant);
            tvStatus.setTextColor(color);
            delegate.setStrokeColor(color);
        }
        if (TextUtils.isEmpty(s)) {
            tvStatus.setVisibility(View.GONE);
        } else {
            tvStatus.setText(s);
            tvStatus.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each id is sent to service3.deleteFile inside the task's working block. A failure for one id
     * is printed and skipped, so the remaining ids are still tried.
     */
    public static void deleteImages(List<String> images) {
        $.task().builder().working(() -> query(images).foreach(i -> {
            try {
                $.requireBody($.service3.deleteFile(i).execute()).parser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * The strings are treated as local file paths; File::delete is used as the predicate of where,
     * so its boolean result only filters the sequence.
     */
    public static void deleteVoices(List<String> voices) {
        query(voices).map(File::new).where(File::delete);
    }


    /**
     * Shows a wait prompt of "上传" plus the given text, then uploads the files one at a time in
     * list order. Each file is wrapped by ImageCompressRequestBody with type.value, and the
     * returned Id is collected, so the id list matches the order of the files. An exception on any
     * file ends the whole load.
     */
    public static void uploadFiles(Pager pager, List<String> files, String text,
                                    UploadFileType type, LoadSuccessHandler<List<String>> handler) {
        $.task().builder(pager).wait(pager, "上传" + text)
                .load(() -> {
                    List<String> ids = new ArrayList<>();
                    for (String file : files) {
                        MultipartBody body = ImageCompressRequestBody.createMultipartBody(new File(file), type.value);
                        ids.add($.service3.upload(body).Id);
                    }
                    return ids;
                }).loadSuccess(handler)
                .post();
    }

    /**
     * Images are uploaded before voices, and the voice upload starts only inside the image success
     * callback. A list that is null or empty is skipped and passed to the handler unchanged. With
     * two images and no voices, the handler gets (the two image ids, the original voices list).
     */
    public static void uploadTask(Pager pager, UploadFileType type, List<String> images, List<String> voices, UploadTaskHandler handler) {
        if (images != null && images.size() > 0) {
            uploadFiles(pager, images, "图片", type, uiImages -> {
                if (voices != null && voices.size() > 0) {
                    uploadFiles(pager, voices, "语音", type, ivoices -> {
                        handler.onHandler(uiImages, ivoices);
                    });
                } else {
                    handler.onHandler(uiImages, voices);
                }
            });
        } else if (voices != null && voices.size() > 0) {
            uploadFiles(pager, voices, "语音", type, ivoices -> {
                handler.onHandler(images, ivoices);
            });
        } else {
            handler.onHandler(images, voices);
        }
    }

    /**
     * Receives server ids for each list that was uploaded, and the caller's original null or empty
     * list for any list that was skipped.
     */
    public interface UploadTaskHandler {
        void onHandler(List<String> images, List<String> voices);
    }

    /**
     * Returns null for null input. Newlines become <br/> before Html.fromHtml, so any other HTML
     * tags or entities in the text are interpreted too. The cast assumes the Spanned that fromHtml
     * returns is also Spannable. Emoji are sized to the TextView's font height before mentions are
     * coloured.
     */
    public static CharSequence markAtAndEmoji(TextView textView, CharSequence sequence) {
        if (sequence == null) {
            return null;
        }
        String text = sequence.toString();
        text = text.replace("\n", "<br/>");
        Spannable spannable = (Spannable) Html.fromHtml(text);//支持<br/>换行读取
        int mFontHeight = EmoticonsKeyboardUtils.getFontHeight(textView);
        spannableFilter(textView.getContext(), spannable, mFontHeight);
        // \w covers only ASCII letters, digits and underscore here, so "@tom hi" colours "@tom"
        // while an @ followed by Chinese characters is left uncoloured.
        String patternStr = "@(\\w+)";
        Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(spannable);
        int color = App.app().getResources().getColor(R.color.colorOrange);
        // Each match gets its own span object, since one span instance can cover only one range in
        // a Spannable.
        while (matcher.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * @param spannable 转换的文本
     * @param emojiSize emoji表情大小
     */
    private static void spannableFilter(Context context, Spannable spannable, int emojiSize) {
        // A null matcher leaves the text unchanged.
        Matcher matcher = QqFilter.getMatcher(spannable);
        if (matcher != null) {
            while (matcher.find()) {
                // Each matched key is looked up in both the Qq and Tt tables on its own. A
                // positive resource id means a hit, and every table that hits draws an image over
                // the same range.
                String key = matcher.group();
                int resId = DefQqEmoticons.imageIdByKey(key);
                if (resId > 0) {
                    QqFilter.emoticonDisplay(context, spannable, resId, emojiSize, matcher.start(), matcher.end());
                }
                resId = DefTtEmoticons.imageIdByKey(key);
                if (resId > 0) {
                    QqFilter.emoticonDisplay(context, spannable, resId, emojiSize, matcher.start(), matcher.end());
                }
            }
        }
    }

    /**
     * The notification carries the file name as its title and posts on the "channel_progress"
     * channel. Progress updates are ignored. When the download starts a toast appears, and when it
     * ends the user sees a dialog if a pager is current, otherwise a toast.
     */
    public static void downloadFile(String url, String path, String fileName) {
        Downloader.DownloadEntity entity = new Downloader.DownloadEntity(url, path);
        entity.Name = fileName;
        entity.Notify = new Downloader.NotifyEntity();
        entity.Notify.ContentTitle = fileName;
        entity.setChannelId("channel_progress");
        Downloader.download(entity, new Downloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(Downloader.DownloadEntity entity, float percent, long downloaded, long length) {
            }

            @Override
            public void onDownloadStart(Downloader.DownloadEntity entity) {
                AndFrame.toaster().toast("文件【" + fileName + "】正在下载中...");
            }

            @Override
            public void notifyClick(Downloader.DownloadEntity entity) {
                try {
                    // Opens the downloaded file from its full path. If no installed app can handle
                    // it, the user gets a dialog on the current pager, or a long toast when none
                    // is showing.
                    AfSkipActivity.openFile(App.app(), new File(entity.getFullPath()));
                } catch (ActivityNotFoundException exception) {
                    Pager pager = $.pager().currentPager();
                    if (pager != null) {
                        $.dialog(pager).builder().title("打开失败")
                                .message("找不到能打开文件【" + fileName + "】的App！").show();
                    } else {
                        $.toaster().builder().longer().msg("找不到能打开文件【" + fileName + "】的App！").show();
                    }
                }
            }

            @Override
            public boolean onDownloadFinish(Downloader.DownloadEntity entity) {
                Pager pager = $.pager().currentPager();
                if (pager != null) {
                    // The "立即打开" button calls notifyClick, so it shares the same open-or-explain
                    // fallback as tapping the notification.
                    $.dialog(pager).builder().title("下载完成")
                            .message("文件【" + entity.Name + "】下载完成！").button("我知道了", null)
                            .button("立即打开", (d, w) -> notifyClick(entity)).show();
                } else {
                    $.toaster().builder().longer().msg("文件【" + fileName + "】下载完成！点击通知栏打开！").show();
                }
                return true;
            }
        });
    }

    /**
     * Needs a live ApPager to run the storage permission check. The work runs only inside that
     * check's callback and only when external storage is mounted. The bitmap is written as JPEG at
     * quality 50 into the album file, which replaces any file already at that path.
     */
    public static void saveToSystemAlbum(Bitmap bitmap, String fileName) {
        ApPager pager = $.pager().getPager(ApPager.class);
        if (pager != null) {
            pager.doStorageWithPermissionCheck(() -> {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    File file = $.storage().albumFile(fileName);
                    // Short-circuit evaluation means mkdirs is called only when the parent folder
                    // is missing; if it fails, nothing is written.
                    if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                            TeeStudy.notifyToSystemAlbum(file);
                            $.toaster().toast("保存成功，您可以到相册中查看了哦");
                        } catch (Throwable throwable) {
                            $.toaster().error("移动失败", throwable);
                        }
                    } else {
                        $.toaster().toast("创建目录失败");
                    }
                } else {
                    $.toaster().toast("没有找到手机储存卡噢");
                }
            });
        } else {
            $.toaster().toast("页面丢失");
        }
    }

    /**
     * On Android 10 and later the file's path and JPEG MIME type are inserted into the external
     * images table. On earlier versions insertImage adds the file under its own name. Both paths
     * then send a media-scan broadcast for the file URI, and any exception is shown as an error
     * toast rather than thrown.
     */
    public static void notifyToSystemAlbum(File file) {
        try {
            //让系统相册加载到这个图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Android 10及以上
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                App.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                //Android 10以下
                MediaStore.Images.Media.insertImage(App.app().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            App.app().sendBroadcast(intent);
        } catch (Exception e) {
            $.toaster().error("通知系统相册失败", e);
        }
    }
}
