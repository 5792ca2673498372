package cn.renvalor.study.app;

/**
 * Labels of the organisation behind this build; a bound company (Network.loadOrgan) overrides the
 * organisation name on the pages that show it.
 */
public class AppLabel {

    public String getAppTitle() {
        return App.app().getAppName();
    }

    public String getOrganName() {
        return getAppTitle();
    }

    public String getOrganTech() {
        return "技术支持：" + getAppTitle() + "团队";
    }

    public String getStringShareTitle() {
        return getAppTitle();
    }

    public String getStringShareDetail() {
        return "视频、文档、练习和考试，随时随地在" + getAppTitle() + "学习。";
    }
}
