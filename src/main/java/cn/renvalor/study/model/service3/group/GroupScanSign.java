package cn.renvalor.study.model.service3.group;

/**
 * A scan sign-in round and how many signed in and out.
 */
public class GroupScanSign {
    public String Id;
    public String Name;
    public String StartEndTimeName;
    public int Count;
    public int SignCount;
    public int OutCount;
    public boolean IsNeedSignIn;
    public boolean IsNeedSignOut;
}
