/*
 * Describes an organisation and builds the URLs of its branding images. Each path method starts
 * from the service URL plus admin/imgs/busiorg and the LogoPath folder, then appends a fixed file
 * name.
 */
package cn.renvalor.study.model.service3;

import cn.renvalor.study.network.Network;

import java.util.Locale;

public class Company {
    public String Name;
    public String OrgName;
    public String BusiOrgId;
    public String LogoPath;

    private String pathBase() {
        // Reads Network.getServiceUrl() on every call, so the URLs follow the current service
        // address; a null LogoPath appears as the text null in the path.
        return String.format(Locale.CHINA, "%s/admin/imgs/busiorg/%s", Network.getServiceUrl(), LogoPath);
    }

    public String pathSplashLogo() {
        String base = pathBase();
        // With service URL S and LogoPath x, this returns
        // S/admin/imgs/busiorg/x/ic_logo_splash.png.
        return String.format(Locale.CHINA, "%s/ic_logo_splash.png", base);
    }

    public String pathSplashBack() {
        String base = pathBase();
        return String.format(Locale.CHINA, "%s/image_splash_back.jpg", base);
    }

    public String pathTitlerLogo() {
        String base = pathBase();
        return String.format(Locale.CHINA, "%s/ic_titlebar_logo_white.png", base);
    }

    public String pathLoginLogo() {
        String base = pathBase();
        return String.format(Locale.CHINA, "%s/image_login_logo.png", base);
    }

    public String pathLoginBack() {
        String base = pathBase();
        return String.format(Locale.CHINA, "%s/image_login_back.jpg", base);
    }

    public String pathLoginBackCloud() {
        String base = pathBase();
        return String.format(Locale.CHINA, "%s/image_login_back_cloud.png", base);
    }
}
