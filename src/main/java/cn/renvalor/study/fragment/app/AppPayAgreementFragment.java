/*
 * Shows the fixed paid-service agreement. The HTML text in AGREEMENT is rendered into the message
 * view once the view is created.
 */
package cn.renvalor.study.fragment.app;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

/**
 * 付费协议: the terms of paid resources, linked from the purchase page.
 */
@BindLayout(R.layout.fragment_app_pay_agreement)
@StatusBarPaddingType(Toolbar.class)
public class AppPayAgreementFragment extends ApFragment {

    /**
     * Fixed HTML markup, which is why it is set through html() and not as plain text. Changing the
     * terms means editing this constant.
     */
    private static final String AGREEMENT = "<h4>付费服务协议</h4>"
            + "<p>1. 付费资源（课件、文档、试卷、课程包等）购买后，仅限购买账号在绑定的手机型号上学习使用，不得转让、分享或传播。</p>"
            + "<p>2. 支付完成即视为购买成功；虚拟资源一经开通，不支持退款。</p>"
            + "<p>3. 学币仅可用于购买本平台的资源，不可兑换为现金。</p>"
            + "<p>4. 更换手机后需要继续使用已购资源的，可在“已购资源”中申请更换绑定的手机型号，审核通过后生效。</p>"
            + "<p>5. 对购买有疑问的，请通过“意见反馈”联系我们。</p>";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // super.onViewCreated has already run, so the bound layout is in place when the message
        // view is filled.
        $(R.id.message).html(AGREEMENT);
    }
}
