// Stand-in for com.andframe (not served): well-known folders ($.storage()).
package com.andframe.feature;

import android.os.Environment;

import com.andframe.application.AfApp;

import java.io.File;

public class AfStorage {

    /** a file in the app's folder of the system picture album */
    public File albumFile(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(new File(pictures, AfApp.get().getAppName()), name);
    }

    public File downloadDir() {
        return new File(AfApp.get().getWorkspacePath("download"));
    }
}
