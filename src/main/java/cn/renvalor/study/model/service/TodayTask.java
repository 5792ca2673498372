package cn.renvalor.study.model.service;

/**
 * A daily point task; "XXX" in Name stands for the app's name.
 */
public class TodayTask {
    public String Name;
    public int ScoreOffer;
    public int FinishedCount;
    public int FinishedMax;
}
