package cn.renvalor.study.model.service3.exercise.manage;

/**
 * A test with its number of batches, rooms and candidates.
 */
public class DynamicTestItem {
    public String Id;
    public String Title;
    public int BatchCount;
    public int RoomCount;
    public int PersonCount;
}
