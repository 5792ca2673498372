package cn.renvalor.study.fragment.resource.pack;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.app.R;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;

/**
 * @title 资源包审核(代顶部导航)
 */
@BindLayout(R.layout.fragment_detail_pack_audit_alone)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourcePackAuditAloneFragment extends DetailResourcePackAuditFragment {

}
