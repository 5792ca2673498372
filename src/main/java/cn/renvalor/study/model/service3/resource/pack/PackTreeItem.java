/*
 * Outline node of a pack with Id, Name, depth and sort fields; getNext yields an immutable empty
 * list for a null Next, so recursion needs no null check.
 */
package cn.renvalor.study.model.service3.resource.pack;

import java.util.Collections;
import java.util.List;

public class PackTreeItem {
    public String Id;
    public String Name;
    public List<PackTreeItem> Next;
    public boolean IsLeaf;
    public int Level;
    public int SortNo;

    public List<PackTreeItem> getNext() {
        return Next == null ? Collections.<PackTreeItem>emptyList() : Next;
    }
}
