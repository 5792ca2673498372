/*
 * Delays APK installation until a usable pager exists, then runs the framework install behind that
 * pager's install-permission check. With no usable pager, it brings the app to the foreground and
 * schedules another attempt 5 seconds later; a static counter shared by all calls limits those
 * attempts.
 */
package com.valnora.application;

import com.andframe.api.pager.Pager;
import com.andframe.application.DefaultUpdateService;
import com.valnora.$;
import com.valnora.api.ApPager;

import java.io.File;

public abstract class ApUpdateService extends DefaultUpdateService {

    private static int count = 0;

    @Override
    public void install(File apkfile) {
        Pager pager = $.pager().currentPager();
        if(pager == null || pager.isRecycled()){
            // 没有可用页面时切到前台，最多重试 5 次
            $.pager().startForeground();
            if(count++ < 5) {
                $.dispatch(5000L, () -> install(apkfile));
            }
            return;
        }
        if(pager instanceof ApPager){
            // Resetting the counter gives a later install that finds no pager its full set of
            // retries again.
            count = 0;
            ApPager apPager = (ApPager) pager;
            apPager.doInstallWithPermissionCheck(() -> {
                super.install(apkfile);
            });
        }
    }
}
