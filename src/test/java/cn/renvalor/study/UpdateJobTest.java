/*
 * Drives the app under Robolectric through a new AppDriver per test to check the mandatory-update
 * path. Each test marks the "version" entry of the driver's server store as a newer, must-update
 * version and allows package installs, so the download can end in an install intent, read as the
 * last entry of app.outside. The first test sets the version before launch and shows that valid
 * credentials then leave the login page up with Network.USER_ID unset. The second sets it only
 * after logging in, so the mine bar check is what sends the user back to the login page.
 */
package cn.renvalor.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.user.UserLoginFragment;
import cn.renvalor.study.network.Network;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version check (AppUpdateService via checkNewVersion), from the start and from the mine bar. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aMandatoryNewVersionShowsTheBannerAndBlocksTheLogin() {
        // The store is changed before launch, so the start-up check already reads 9.0.0 with the
        // mandatory flag.
        JsonObject version = app.server.store.getAsJsonObject("version");
        version.addProperty("NewVersion", "9.0.0");
        version.addProperty("IsMustUpdate", true);
        // the user lets this app install packages
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        app.launch(5000);
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        // The failure message is the full list of visible texts, which shows what the screen held
        // in place of the update notice.
        assertTrue(app.texts().toString(), app.texts().contains("可用更新"));
        app.clickText("下载更新");
        app.run(3000);
        // the new version was downloaded from the server and handed to the installer
        Intent install = app.outside.get(app.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The must-update banner stays up after the download has been handed to the installer.
        assertEquals(View.VISIBLE, app.view(R.id.login_must_update).getVisibility());
        app.type(R.id.login_username, "student");
        app.type(R.id.login_password, "123456");
        app.click(R.id.login_submit);
        app.run(3000);
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        // No user id was set, so the submit started no session.
        assertNull(Network.USER_ID);
    }

    /** A forced update found from the mine bar goes back to the login page, which offers the download. */
    @Test
    public void aMandatoryUpdateFromTheMineBarGoesBackToTheLogin() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        app.launch(5000);
        app.logIn("student", "123456");
        // Raised only after logging in, so the check at launch ran against the store's unchanged
        // version.
        JsonObject version = app.server.store.getAsJsonObject("version");
        version.addProperty("NewVersion", "9.0.0");
        version.addProperty("IsMustUpdate", true);
        app.clickText("我的");
        app.clickText("检查更新");
        app.run(2000);
        assertEquals(UserLoginFragment.class, app.screen().getClass());
        assertEquals(View.VISIBLE, app.view(R.id.login_must_update).getVisibility());
        app.clickText("下载更新");
        app.run(3000);
        assertEquals("application/vnd.android.package-archive", app.outside.get(app.outside.size() - 1).getType());
    }
}
