/*
 * Holds a test's live state as received, with two display helpers. The score helper formats a
 * float with at most one decimal. StatusCode turns a time/room's integer StatusCode into a label
 * and a color resource.
 */
package cn.renvalor.study.model.service3.exercise.manage;

import androidx.annotation.ColorRes;

import com.valnora.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Live state of a test: totals, each time/room, and each paper handed in.
 */
public class DynamicTestDetail {

    public SummaryInfo SummaryInfo;
    public List<TimeRoomInfo> TimeRoomInfos;
    public List<PostInfo> PostInfos;

    public static class SummaryInfo {
        public String Title;
        public int Count;
        public int TestingCount;
        public int LoseCount;
        public int PassCount;
        public String PassRate;
        /**
         * Shown through getAvgScore, which formats it with score.
         */
        public float AvgScore;

        public String getAvgScore() {
            return score(AvgScore);
        }
    }

    /**
     * Each time/room reuses all the summary counts and adds the code that StatusCode.from reads.
     */
    public static class TimeRoomInfo extends SummaryInfo {
        public String TimeName;
        public String RoomName;
        public int StatusCode;
    }

    public static class PostInfo {
        public String Name;
        public String RoomName;
        public String PostTime;
        public boolean IsPass;
        public float Score;

        public String getScore() {
            return score(Score);
        }
    }

    public enum StatusCode {
        waiting(0, "未开始", R.color.colorTextAssistant),
        testing(1, "考试中", R.color.colorOrange),
        finished(2, "已结束", R.color.colorGreen);

        public final int code;
        public final String remark;
        @ColorRes
        public final int color;

        StatusCode(int code, String remark, int color) {
            this.code = code;
            this.remark = remark;
            this.color = color;
        }

        /**
         * Unknown codes count as waiting.
         */
        public static StatusCode from(int code) {
            // A linear search over the three values: 1 gives testing, and 7 matches none, so it
            // falls to waiting.
            for (StatusCode status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return waiting;
        }
    }

    /**
     * "0.#" keeps at most one decimal and drops a trailing zero, so 85.0 gives "85" and 72.46
     * gives "72.5". Both nested classes share this.
     */
    static String score(float score) {
        return new DecimalFormat("0.#").format(score);
    }
}
