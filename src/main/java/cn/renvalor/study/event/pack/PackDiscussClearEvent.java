/*
 * Immutable event asking to reset the discussion of one pack.
 */
package cn.renvalor.study.event.pack;

//讨论 -> 重置讨论
public class PackDiscussClearEvent {

    public final String packId;

    public PackDiscussClearEvent(String packId) {
        this.packId = packId;
    }
}
