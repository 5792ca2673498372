/*
 * Tracks one answer-sheet entry for a question: its id, order, start time, elapsed seconds and
 * answers. It can be seeded from a Subject, and computeUseTime derives the elapsed seconds from
 * the parsed StartTime.
 */
package cn.renvalor.study.model.service3.exercise;

import com.andframe.util.java.AfDateFormat;

import java.text.ParseException;
import java.util.Date;

public class Card {
    //当前题的Id
    public String Id;
    //当前题在卷子中的顺序号
    public int SortNo;
    //请求时间
    public String StartTime;
    //用户已用时间
    public int UseTime;
    //保存用户答案
    public String Answer;
    //临时答案
    public String TempAnswer;

    public Card() {
    }

    /**
     * Copies only the id, the order and the saved answer, so StartTime and TempAnswer stay null.
     */
    public Card(Subject subject) {
        Id = subject.Id;
        SortNo = subject.SortNo;
        Answer = subject.Answer;
    }

    public Date getStartTime() {
        try {
            // A missing or unparsable StartTime yields the epoch, so the elapsed time then counts
            // from 1970.
            return AfDateFormat.STANDARD.parse(StartTime);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    public void computeUseTime(Date date) {
        // The millisecond difference is divided by 1000 and truncated; for example, 90.5 seconds
        // apart gives 90.
        UseTime = (int) ((date.getTime() - getStartTime().getTime()) / 1000);
    }
}
