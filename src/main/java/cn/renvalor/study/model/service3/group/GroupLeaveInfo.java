/*
 * Data for a leave request: the applicant, the leave type, the time range, a memo, files inherited
 * from ModelFiles, and a list of review entries, each with text and an integer flag.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.common.ModelFiles;

import java.util.List;

public class GroupLeaveInfo  extends ModelFiles {

    public String UserName = null;
    public String LeaveTypeName = null;
    public String StartTime = null;
    public String EndTime = null;
    public String Memo = null;
    public List<AuditInfo> AuditInfo = null;

    /**
     * A non-static inner class, so each instance is tied to an enclosing GroupLeaveInfo.
     */
    public class AuditInfo {
        public String Info = null;
        public int Flag;
    }
}
