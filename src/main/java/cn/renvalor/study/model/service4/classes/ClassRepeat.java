package cn.renvalor.study.model.service4.classes;

/**
 * Existing class paired with how similar its name is to another.
 */
public class ClassRepeat extends ClassExisting {
    /**
     * 班级名相似度
     */
    public int Similarity;
    /**
     * @param existing 已存在的班级
     * @param Similarity 班级名相似度
     */
    public ClassRepeat(ClassExisting existing, int Similarity) {
        // Copies Id, Name, Count and OrgName from the given class, which must not be null.
        Id = existing.Id;
        Name = existing.Name;
        Count = existing.Count;
        OrgName = existing.OrgName;
        this.Similarity = Similarity;
    }

}
