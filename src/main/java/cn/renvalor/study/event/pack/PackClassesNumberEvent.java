/*
 * Event carrying a class count for the pack named by packId; both fields stay mutable.
 */
package cn.renvalor.study.event.pack;

public class PackClassesNumberEvent {

    public int number;

    public String packId;

    public PackClassesNumberEvent(int number, String packId) {
        this.number = number;
        this.packId = packId;
    }
}
