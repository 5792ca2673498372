/*
 * Carries a submission outcome: a pass flag, a float score and two identifiers.
 */
package cn.renvalor.study.model.service2.examine;

public class ExampleSubmit {
    public boolean IsPass;
    public float Score;
    public String Id;
    public String Paper2Id;
}
