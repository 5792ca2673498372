// Stand-in for com.umeng.socialize (Umeng share SDK, not served): builds a share and sends it. Without the platform SDKs the stand-in hands the share to the
// platform's app with a plain ACTION_SEND (text, subject and links, and an image given as a bitmap as
// its stream, through the app's file provider) when that app is installed and
// reports a result; otherwise it reports the SDK's "not installed" error. Callbacks come on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<BaseMediaObject> media = new ArrayList<>();
    private String text;
    private String subject;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject object) {
        media.add(object);
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(target.getClientPackage(), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            for (BaseMediaObject m : media) {
                for (String part : new String[]{m.getTitle(), m.getDescription(), m.toUrl()}) {
                    if (part != null && !part.isEmpty()) body.append(body.length() == 0 ? "" : "\n").append(part);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(target.getClientPackage())
                    .putExtra(Intent.EXTRA_TEXT, body.toString());
            if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            Uri image = image();
            if (image != null) {
                intent.setType("image/png").putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(intent);
        }
        if (listener == null) return;
        final boolean sent = installed;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            listener.onStart(target);
            if (sent) listener.onResult(target);
            else listener.onError(target, new Throwable("错误码：2008 错误信息：没有安装应用"));
        });
    }

    /** The first bitmap shared, written at once to the cache folder (the caller may release it after the share), as the app's file provider offers it; or null. */
    private Uri image() {
        for (BaseMediaObject m : media) {
            Bitmap bitmap = m instanceof UMImage ? ((UMImage) m).asBitmap() : null;
            if (bitmap != null) {
                File file = new File(activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    return null;
                }
                return FileProvider.getUriForFile(activity, PlatformConfig.fileProvider, file);
            }
        }
        return null;
    }
}
