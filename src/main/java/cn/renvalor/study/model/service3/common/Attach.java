/*
 * Describes one attached file by its numeric type, display URL, name and optional source URL, and
 * classifies it as an image or a document by that type. A static map, shared by all instances and
 * filled on the first fileExt call, maps type codes to file extensions. download prefers the
 * source URL over the display URL and saves the file into the storage download directory.
 */
package cn.renvalor.study.model.service3.common;

import android.util.SparseArray;

import cn.renvalor.study.$;

import java.io.File;

public class Attach {

    /**
     * Shared by every instance and empty until fileExt fills it on its first call.
     */
    public static SparseArray<String> exits = new SparseArray<>();

    public int FileType;
    public String Url;
    public String Name;
    public String SourceUrl;

    //是否图片
    public boolean isImage() {
        return FileType == 3;
    }/* FileType: 0:视频 1:音频 2:图片(不用) 3:鉴定图 4:PDF 5:PPT 6:WORD 7:EXCEL 8:RAR 9:ZIP 99:其他*/

    //是否文档
    public boolean isDocument() {
        return FileType == 4 || FileType == 5
                || FileType == 6 || FileType == 7;
    }

    public String fileExt() {
        // Filled only when empty, so the first call on any instance populates it for all of them;
        // for example, type 3 maps to png and type 99 maps to an empty string.
        if (exits.size() == 0) {
            exits.put(3, "png");
            exits.put(4, "pdf");
            exits.put(5, "ppt");
            exits.put(6, "doc");
            exits.put(7, "xls");
            exits.put(8, "rar");
            exits.put(9, "zip");
            exits.put(99, "");
        }
        // Unmapped types such as 0 or 1 fall back to an empty extension.
        return exits.get(FileType, "");
    }

    public void download() {
        // SourceUrl is used when present; otherwise Url is used.
        String url = SourceUrl != null ? SourceUrl : Url;
        // Without a Name, the last path segment of the URL is used; for example, a/b/c.pdf gives
        // c.pdf.
        String name = Name != null ? Name : new File(url).getName();
        $.downloadFile(url, $.storage().downloadDir().getAbsolutePath(), name);
    }
}
