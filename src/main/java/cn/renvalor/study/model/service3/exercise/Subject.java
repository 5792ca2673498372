/*
 * Represents a question, which may be a group (GroupType 2) holding child questions in a private
 * list created on demand. Items fall back to an empty list, and the answer-time allowance scales
 * with the child count. The elapsed time is stored as a decimal string but is read and written as
 * int seconds.
 */
package cn.renvalor.study.model.service3.exercise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Subject {
    public String Id;
    public String Content;
    public int SortNo;
    public int GroupType;
    public String GroupContent;
    public String Score;
    public List<Item> Items;
    public String StartTime;
    public String UseTime;
    public int TypeCode;
    public String Answer;
    public String ChapterName;
    public boolean IsCollected;
    public boolean IsLocked;
    public Card Card;
    /**
     * Created on the first add or read, so getSubjects never returns null.
     */
    private List<Subject> Subjects;

    public List<Item> getItems() {
        // When Items is null, an immutable empty list is cached into it, so adding to the returned
        // list then throws.
        return Items == null ? Items = Collections.emptyList() : Items;
    }

    public void addSubject(Subject subject) {
        if (Subjects == null) {
            Subjects = new ArrayList<>();
        }
        Subjects.add(subject);
    }

    public List<? extends Subject> getSubjects() {
        if (Subjects == null) {
            Subjects = new ArrayList<>();
        }
        return Subjects;
    }


    public int getSingleAnswerTime(Exercise exercise) {
        // For a group with children, 3 children and a per-question time of 60 give 180; otherwise
        // the single value is returned.
        if (GroupType == 2 && Subjects != null && Subjects.size() > 0) {
            return Subjects.size() * exercise.getSingleAnswerTime();
        } else {
            return exercise.getSingleAnswerTime();
        }
    }

    /*单位为秒*/
    public int getUsedTime() {
        // Accepts digits only, so null, empty, negative or non-numeric strings give 0; a digit
        // string beyond int range makes parseInt throw.
        if (UseTime != null && UseTime.matches("\\d+")) {
            return Integer.parseInt(UseTime);
        }
        return 0;
    }

    /*单位为秒*/
    public void setUsedTime(int time) {
        // The fixed locale keeps plain ASCII digits so that getUsedTime can parse the value back;
        // a negative time would then read as 0.
        UseTime = String.format(Locale.CHINA, "%d", time);
    }

}
