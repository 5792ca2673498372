/*
 * An update notice: the version, its download link, whether updating is mandatory, and the change
 * log lines.
 */
package cn.renvalor.study.model.service3;

import java.util.List;

public class NewVersion {
    public String NewVersion;
    public String DownUrl;
    public boolean IsMustUpdate;
    public List<String> UpdateLog;
}
