package cn.renvalor.study.model.service3.mine;

import java.text.DecimalFormat;

/**
 * A training the user takes part in. TheoryStatus and OperStatus: 0 not tested, 1 passed, 2
 * failed; OperStatus -1 means no practical test is required.
 */
public class Train {
    public String TrainName;
    public String StatusName;
    public String TypeName;
    public String GradeName;
    public String StartEndTimeName;
    public int TheoryStatus;
    public int OperStatus;
    public float TheoryScore;
    public float OperScore;

    public String getTheoryScore() {
        return new DecimalFormat("0.#").format(TheoryScore);
    }

    public String getOperScore() {
        return new DecimalFormat("0.#").format(OperScore);
    }
}
