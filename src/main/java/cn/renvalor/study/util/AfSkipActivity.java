/*
 * Starts system activities for dialling a number and viewing a file, through one helper that adds
 * the new-task flag when the context is not an Activity.
 */
package cn.renvalor.study.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cn.renvalor.study.app.App;

import java.io.File;

/**
 * Opens system activities; throws ActivityNotFoundException when no app can handle the request.
 */
public class AfSkipActivity {

    public static void call(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the file with an app that views its type, through the app's FileProvider.
     */
    public static void openFile(Context context, File file) {
        // A name without a dot gives lastIndexOf -1, so the whole name is taken as the extension;
        // "Notes.PDF" gives "pdf".
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The FileProvider authority is read from the app's "FILE_PROVIDER" meta-data.
        Uri uri = FileProvider.getUriForFile(context, App.app().getMetaData("FILE_PROVIDER"), file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // The viewer gets read access to the content URI only through this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
