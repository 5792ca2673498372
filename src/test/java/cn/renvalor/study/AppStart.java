package cn.renvalor.study;

import cn.renvalor.study.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app from its launcher activity against the backend stand-in,
 * prints the screen that shows and its texts and writes target/screen-start.png; with
 * -Dlogin=user:password it then logs in and does the same for the next screen (target/screen-login.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        try {
            app.launch(5000);
            show(app, "start");
            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                app.type(R.id.login_username, login.substring(0, login.indexOf(':')));
                app.type(R.id.login_password, login.substring(login.indexOf(':') + 1));
                app.click(R.id.login_submit);
                app.run(5000);
                show(app, "login");
            }
        } finally {
            app.stop();
        }
    }

    private static void show(AppDriver app, String step) throws Exception {
        System.out.println("[" + step + "] backend: " + app.address);
        System.out.println("[" + step + "] screen: " + app.screen().getClass().getName());
        System.out.println("[" + step + "] texts: " + app.texts());
        app.screenshot("target/screen-" + step + ".png");
        System.out.println("[" + step + "] screenshot: target/screen-" + step + ".png");
    }
}
