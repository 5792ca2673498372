/*
 * Turns a NormalCode value into a user tip. Codes 1 to 4 each show a toast or dialog through the
 * given Pager, and any other value shows nothing.
 */
package cn.renvalor.study.model.service.base;

import cn.renvalor.study.$;

import com.andframe.api.pager.Pager;

public abstract class ResourceCode {

    /**
     * 正常代码
     * 1：资源不可用 2：手机型号不同 3：培训已结束 4：未达到规定学时
     */
    public int NormalCode;
    /**
     * 正常代码提示信息
     */
    public String ExceptInfo;

    /**
     * Returns true when a tip was shown, telling callers to stop. Code 4 shows the server's
     * ExceptInfo text as its message.
     */
    public boolean showNormalCodeTipIfNeed(Pager pager) {
        switch ( NormalCode ){
            case 1: pager.toast("关联资源已下架或不可用");
                return true;
            case 2:
                $.dialog(pager).showDialog("资源异常","当前手机型号非购买资源所用手机型号，" +
                        "你可以到“我的 - 主页 - 个人资料(付费资源管理)”模块申请变更手机型号。");
                return true;
            case 3:
                $.dialog(pager).showDialog("培训结束","本期培训已结束，课件自动关闭；" +
                        "若有需要请报名参加下期培训。");
                return true;
            case 4:
                $.dialog(pager).showDialog("未达到规定学时",ExceptInfo);
                return true;
        }
        return false;
    }

    /**
     * True means no tip applied and the caller may proceed.
     */
    public boolean checkNormalCode(Pager pager) {
        return !showNormalCodeTipIfNeed(pager);
    }
}
