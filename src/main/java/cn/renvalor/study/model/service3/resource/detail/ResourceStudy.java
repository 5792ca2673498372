/*
 * Study-side detail for a resource, holding exams, attachments, directories and watched play
 * spans, with null-safe accessors over the nullable lists. getSegments turns the spans into
 * StudySegment fractions of TimeLen. putPlayTimes merges a newly played range into the span list,
 * either extending an overlapping span or adding a new one. On the first write the span list is
 * replaced by a LinkedList, which is then modified in place.
 */
package cn.renvalor.study.model.service3.resource.detail;

import cn.renvalor.study.model.service3.common.Attach;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.ExamInStudy;
import cn.renvalor.study.model.service3.resource.PlayTime;
import cn.renvalor.study.widget.drawable.StudySegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ResourceStudy extends DetailResource {
    public int RemarkCount;
    public int PlayCount;
    public int ExerCount;
    public int TimeLen;
    public String TimeLenStr;
    public String LastPlayTimeStr;

    public List<ExamInStudy> ExamInStudy;
    public List<PlayTime> PlayTimes;

    public List<Directory> Dirs;

    public List<Attach> AttachList;

    public boolean IsOnlyOrderPlay;

    public boolean IsPlayOver;

    public int LastPlayTime;
    public int Count;

    /**
     * The accessors below return an immutable empty list instead of null, and the count and has
     * variants treat null as zero.
     */
    public List<ExamInStudy> exams() {
        return ExamInStudy == null
                ? Collections.<ExamInStudy>emptyList()
                : ExamInStudy;
    }

    public List<PlayTime> times() {
        return PlayTimes == null
                ? Collections.<PlayTime>emptyList()
                : PlayTimes;
    }

    public int countExam() {
        return ExamInStudy == null
                ? 0
                : ExamInStudy.size();
    }

    public boolean hasExams() {
        return ExamInStudy != null
                && ExamInStudy.size() > 0;
    }

    public List<Attach> attaches() {
        return AttachList == null
                ? Collections.<Attach>emptyList()
                : AttachList;
    }

    public int countAttach() {
        return AttachList == null
                ? 0
                : AttachList.size();
    }

    public boolean hasAttaches() {
        return AttachList != null
                && AttachList.size() > 0;
    }

    public boolean isEmptyDirs() {
        return Dirs == null || Dirs.isEmpty();
    }

    public List<Directory> getDirs() {
        return Dirs == null ? Collections.<Directory>emptyList() : Dirs;
    }

    /**
     * Maps each span to a 0..1 fraction of TimeLen. With TimeLen 200, span 50..150 gives start
     * 0.25 and close 0.75. An end past TimeLen clamps close to 1, and a negative start clamps to
     * 0.
     */
    public List<StudySegment> getSegments() {
        List<PlayTime> times = times();
        ArrayList<StudySegment> result = new ArrayList<>(times.size());
        for (PlayTime time : times) {
            StudySegment segment = new StudySegment();
            // Multiplying by 1.0f forces float division; integer division would give 0 for any
            // span shorter than the whole resource.
            segment.close = Math.min((time.EndSecond * 1.0f) / TimeLen, 1.0f);
            segment.start = Math.max((time.StartSecond * 1.0f) / TimeLen, 0);
            segment.marked = true;
            result.add(segment);
        }
        return result;
    }

    /**
     * Records a played range in seconds. The loop stops at the first span that either extends
     * toward end or already covers the whole range. A covered range changes nothing, an extended
     * span is then merged with at most one later overlapping span, and if neither happens a new
     * span is appended.
     */
    public void putPlayTimes(long start, long end) {
        // Copying into a LinkedList makes the list writable whatever list type was assigned
        // before, and a null list starts out empty.
        if (!(PlayTimes instanceof LinkedList<?>)) {
            PlayTimes = PlayTimes == null ? new LinkedList<>() : new LinkedList<>(PlayTimes);
        }
        PlayTime target = null;
        for (PlayTime time : PlayTimes) {
            // An extending span moves EndSecond, and StartSecond too when start is earlier. The
            // first matching span in list order wins.
            if (time.EndSecond >= start && end > time.EndSecond) {
                time.EndSecond = end;
                if (start < time.StartSecond) {
                    time.StartSecond = start;
                }
                target = time;
                break;
            }
            // The two tests exclude each other for any one span, because extending needs end past
            // EndSecond and covering needs EndSecond at or past end.
            if (time.StartSecond <= start && time.EndSecond >= end) {
                return;
            }
        }
        // Trace with spans [0..90, 100..120] and putPlayTimes(80, 110): span 0..90 extends to
        // 0..110, then composePlayTime absorbs 100..120, giving [0..120]. By contrast,
        // putPlayTimes(95, 98) matches neither span and is appended as 95..98.
        if (target != null) {
            composePlayTime(target, PlayTimes);
        } else {
            target = new PlayTime();
            target.StartSecond = start;
            target.EndSecond = end;
            PlayTimes.add(target);
        }
    }

    // 把与 target 相接的下一段并入 target，并移除被并入的那段
    private static void composePlayTime(PlayTime target, List<PlayTime> times) {
        // Absorbs only one span per call: the first in list order that starts at or before
        // target's end and ends after it. A span lying wholly inside target is not removed, and
        // target's StartSecond is never changed here.
        PlayTime remove = null;
        for (PlayTime to : times) {
            if (to != target
                    && target.EndSecond >= to.StartSecond
                    && to.EndSecond > target.EndSecond) {
                target.EndSecond = to.EndSecond;
                remove = to;
                break;
            }
        }
        if (remove != null) {
            times.remove(remove);
        }
    }

    /**
     * Concrete document and video variants that add no fields.
     */
    public static class Document extends ResourceStudy {
    }

    public static class Video extends ResourceStudy {
    }

}
