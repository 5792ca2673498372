/*
 * Extends the exam model with pre-exam notes, timing, warning and identity-check settings. It
 * marks locked questions before the inherited grouping runs.
 */
package cn.renvalor.study.model.service2.examine;

import cn.renvalor.study.model.service3.exercise.Subject;

import java.util.List;

/**
 * 考试须知内容
 */
public class ExamineNotes extends Examine {
    public int SpaceTime; // 作答间隔时间
    public String TestNotes;// 考试须知内容
    public int DelayTime;// 迟到时间
    public boolean IsCanStart;// 是否可以开始考试
    public boolean IsCheckSwitchScreen;// 是否检查锁屏切屏
    public int MaxWarningCount;// 最大警告次数
    public int CurrWarningCount;// 当前警告次数
    public boolean IsEnableIdentityVerify;// 是否启用身份验证
    public boolean IsStarted;// 是否已经开始考试
    public List<String> LockSubjectIdList;//已锁定的题目ID列表,有则必须加锁
    public boolean IsNeedVerifySample;// 是否需要在采样前预加载样本人脸数据
    public boolean IsRandFaceCompare;// 采样时是否不连续采样
    public int FaceCompareSampleTimeSpan;// 发起采样的时间间隔
    public String StartTestTime;

    @Override
    public List<? extends Subject> getSubjects() {
        // Locking runs only while the grouping is uncached. It therefore happens once, before the
        // parent class builds and caches SubjectGroups.
        if (SubjectGroups == null) {
            if (LockSubjectIdList != null && LockSubjectIdList.size() > 0 && Subjects != null) {
                for (Subject subject : Subjects) {
                    // Matching uses exact Id strings; any id in the lock list that has no matching
                    // question is ignored.
                    if (LockSubjectIdList.contains(subject.Id)) {
                        subject.IsLocked = true;
                    }
                }
            }
        }
        return super.getSubjects();
    }
}
