/*
 * Event carrying an audit count for the pack named by packId; both fields stay mutable.
 */
package cn.renvalor.study.event.pack;

public class PackAuditNumberEvent {

    public int number;

    public String packId;

    public PackAuditNumberEvent(int number, String packId) {
        this.number = number;
        this.packId = packId;
    }
}
