/*
 * Base class for the explanation pages of a finished exercise. It keeps the whole Result for
 * titles and counts, and bindAnalysis fills the shared analysis block of one ResultSubject. That
 * block shows the standard answer, the user's answer with a verdict, the time and rate figures,
 * and the explanation text. Subclasses call bindAnalysis at the end of their own binding.
 */
package cn.renvalor.study.fragment.exercise.explain;

import android.text.TextUtils;

import cn.renvalor.study.fragment.exercise.ExerciseRecyclerPager;
import cn.renvalor.study.model.service3.exercise.result.Result;
import cn.renvalor.study.model.service3.exercise.result.ResultSubject;

import com.valnora.R;

public abstract class ExplainPager extends ExerciseRecyclerPager<ResultSubject> {

    protected Result mResult;

    public ExplainPager(Result result) {
        mResult = result;
    }

    /**
     * Standard answers of TypeCode 4 are cleaned for display: a leading asterisk is dropped and
     * each '|' becomes '或', so '*ab|cd' shows as 'ab或cd'. An empty Answer counts as unanswered
     * before IsCorrect is checked. For TypeCode 4 the user's answer line is hidden, and a null
     * EasyErrorItemCode shows '无'.
     */
    protected void bindAnalysis(ResultSubject result) {

        if (result.TypeCode == 4) {
            String valid = result.StandardAnswer.replaceAll("^\\*", "");
            valid = valid.replaceAll("\\|", "或");
            $(cn.renvalor.study.app.R.id.explain_standard).html("正确答案：<font color='#%s'>%s</font>", R.color.colorTextContent, valid);
        } else {
            $(cn.renvalor.study.app.R.id.explain_standard).html("正确答案：<font color='#%s'>%s</font>", R.color.colorTextContent, result.StandardAnswer);
        }

        if (TextUtils.isEmpty(result.Answer)) {
            $(cn.renvalor.study.app.R.id.explain_status).text("未作答").textColorId(R.color.colorRed);
            $(cn.renvalor.study.app.R.id.explain_answer).text("");
        } else if (result.IsCorrect) {
            $(cn.renvalor.study.app.R.id.explain_status).text("回答正确").textColorId(R.color.colorGreen);
            $(cn.renvalor.study.app.R.id.explain_answer).html("填写答案：<font color='#%s'>%s</font>", R.color.colorGreenDark, result.Answer)
                    .visible(result.TypeCode != 4);
        } else {
            $(cn.renvalor.study.app.R.id.explain_status).text("回答错误").textColorId(R.color.colorRed);
            $(cn.renvalor.study.app.R.id.explain_answer).html("填写答案：<font color='#%s'>%s</font>", R.color.colorRedDark, result.Answer)
                    .visible(result.TypeCode != 4);
        }
        $(cn.renvalor.study.app.R.id.explain_time_span).text("作答用时\n%s", result.UseTime);
        $(cn.renvalor.study.app.R.id.explain_time_average).text("全站平均\n%s", result.AverageTime);
        $(cn.renvalor.study.app.R.id.explain_correct_rate).text("全站正确率\n%s", result.CorrectRate);
        $(cn.renvalor.study.app.R.id.explain_easy_error).text("易错项\n%s", result.EasyErrorItemCode == null ? "无" : result.EasyErrorItemCode);

        // With an explanation, the view shows its HTML and the label before it reads '题目解析'.
        // Without one, the view is hidden and the label reads '暂无解析'.
        if (!TextUtils.isEmpty(result.Explain)) {
            $(cn.renvalor.study.app.R.id.explain_explain).visible().html(result.Explain)
                    .toPrev().text("题目解析");
        } else {
            $(cn.renvalor.study.app.R.id.explain_explain).gone().toPrev().text("暂无解析");
        }
    }

}
