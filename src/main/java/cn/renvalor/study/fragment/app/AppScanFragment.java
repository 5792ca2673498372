/*
 * Shows the organisation name and tech label plus a QR image whose URL joins the url.share.scan
 * meta-data, an organisation id and ".jpg"; a stored custom company swaps in its OrgName and
 * BusiOrgId.
 */
package cn.renvalor.study.fragment.app;

import androidx.appcompat.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;

import com.andframe.annotation.pager.BindLayout;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

@BindLayout(R.layout.fragment_app_scan)
@StatusBarPaddingType(Toolbar.class)
public class AppScanFragment extends ApFragment {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        String orgid = App.app().getMetaData("network.orgid");
        String uri = App.app().getMetaData("url.share.scan");
        // Example: prefix "P/" and id "42" give "P/42.jpg".
        $(R.id.fas_scan_image).image(uri + orgid + ".jpg");

        $(R.id.fas_organ_name).text($.label.getOrganName());
        $(R.id.fas_organ_tech).text($.label.getOrganTech());

        Company company = Network.loadOrgan();
        // The tech label keeps its default even when a company overrides the rest.
        if (Network.canCustomCompany() && company != null) {
            String busiOrgId = company.BusiOrgId;
            $(R.id.fas_organ_name).text(company.OrgName);
            $(R.id.fas_scan_image).image(uri + busiOrgId + ".jpg");
        }
    }
}
