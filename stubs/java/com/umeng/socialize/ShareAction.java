// Stand-in for com.umeng.socialize (Umeng share SDK, not served): builds a share and sends it. Without the platform SDKs the stand-in hands the share to the
// platform's app with a plain ACTION_SEND (text, subject and links) when that app is installed and
// reports a result; otherwise it reports the SDK's "not installed" error. Callbacks come on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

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
}
