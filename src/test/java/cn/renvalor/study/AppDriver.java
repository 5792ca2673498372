package cn.renvalor.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.StudyServer;
import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.app.UserLoginTask;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.model.service3.Company;
import cn.renvalor.study.network.Network;

import com.andframe.util.java.AfMD5;
import com.zhihu.matisse.Matisse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app as Android would under Robolectric: the application from the manifest, the
 * launcher activity, then each activity the app starts, with the backend stand-in on loopback.
 */
public class AppDriver {

    public final StudyServer server;
    public final String address;
    private final List<Activity> activities = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public AppDriver() throws IOException {
        server = StudyServer.fromDataFile();
        address = server.start();
        // The app's own bind-service setting points it at the stand-in, as AppBindServiceFragment does.
        Network.bindService(address);
        Network.updateService();
        // The app keeps its login cache in a static field, which outlives a test's application.
        UserLoginTask.clearCache();
        // So is the study queue, whose worker a test's end can cut off before it runs and clears its flag.
        ReflectionHelpers.setField(TeeStudy.queue, "taskDoing", false);
        // And the last resource bought with study coins, which would close that resource's preview.
        MineBuyResourceFragment.mLastBuyResId = null;
        // So is the update service, whose cache would stay that of the first test's application.
        ReflectionHelpers.setField(TeeStudy.update, "cacher", com.andframe.$.cache(AfMD5.getMD5("AppUpdateService")));
        forget();
    }

    /** What a new process no longer holds in memory: the logged-in user and the organisation. */
    private void forget() {
        try {
            Field user = App.class.getDeclaredField("mLoginUser");
            user.setAccessible(true);
            user.set(App.app(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Network.USER_ID = null;
        // as Network's class initialisation does in a new process
        Company organ = Network.loadOrgan();
        Network.ORGAN_ID = organ == null ? null : organ.BusiOrgId;
    }

    /** Closes every screen and starts the app again, as after the process was ended. */
    public Activity restart(long millis) {
        for (Activity activity : activities) {
            activity.finish();
        }
        // the ended process holds no screen (nor their event subscriptions)
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        forget();
        return launch(millis);
    }

    public void stop() {
        server.stop();
    }

    /** Starts the launcher activity and lets the app run for the given time. */
    public Activity launch(long millis) {
        start(new Intent(RuntimeEnvironment.getApplication(), IndexSplashActivity.class));
        return run(millis);
    }

    /** Lets the main looper and the app's background work run for the given (virtual) time. */
    public Activity run(long millis) {
        for (long waited = 0; waited <= millis; waited += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // the app's background work runs in real time: let a running task or download finish
            // (a slow machine would otherwise see virtual time run out first)
            for (int i = 0; i == 0 || (busy() && i < 1000); i++) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                serve(next);
            }
            // a finished screen goes as on Android: paused, stopped and destroyed
            for (Activity activity : new ArrayList<>(activities)) {
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    controllers.get(activity).pause().stop().destroy();
                }
            }
        }
        return current();
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ((thread.getName().startsWith("AfTask") || thread.getName().startsWith("Downloader"))
                    && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> startIds = new HashMap<>();

    /** Runs a started service as Android does: created once, a command for each start, gone once it stops itself. */
    private void serve(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            if (!services.containsKey(name)) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                services.put(name, Robolectric.buildService(type, intent).create());
                startIds.put(name, 0);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> service = services.get(name);
        service.withIntent(intent).startCommand(0, startIds.merge(name, 1, Integer::sum));
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            services.remove(name);
        }
    }

    /** Leaves the app (the home key) for a while and comes back to the current screen. */
    public void leaveAndReturn(long millis) {
        ActivityController<? extends Activity> controller = controllers.get(current());
        controller.pause().stop();
        run(millis);
        controller.restart().resume();
        run(300);
    }

    /** Turns the device: the current screen is made again from its saved state. */
    public void rotate() {
        Activity old = current();
        ActivityController<? extends Activity> controller = controllers.remove(old);
        controller.recreate();
        activities.set(activities.indexOf(old), controller.get());
        controllers.put(controller.get(), controller);
        run(300);
    }

    /** The texts of the notifications that show. */
    public List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** Intents for other apps (views, settings), which no activity here answers. */
    public final List<Intent> outside = new ArrayList<>();

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller.get());
            controllers.put(controller.get(), controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The screen shown: the page fragment of a fragment host, else the activity. */
    public Object screen() {
        Activity activity = current();
        if (activity instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (fragments.get(i).isVisible() && activity.getClass().getSimpleName().startsWith("Ap")) {
                    return fragments.get(i);
                }
            }
        }
        return activity;
    }

    /** Clicks the view showing this text (or its clickable parent), in the top dialog if one shows. */
    public void clickText(String text) {
        View view = find(top(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run(300);
    }

    private View top() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The latest dialog that shows; one of a finished activity went with its window. */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isFinishing() ? null : dialog;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The back key: it closes the dialog that shows, else goes back from the current screen. */
    public void back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        run(300);
    }

    public View view(int id) {
        return current().findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        run(200);
    }

    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views of the current screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(top(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Writes a PNG of the current screen. */
    public void screenshot(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Types into the text field showing this hint, in the top dialog if one shows. */
    public void typeInto(String hint, String text) {
        TextView field = hinted(top(), hint);
        if (field == null) {
            throw new AssertionError("no field \"" + hint + "\" in " + texts());
        }
        field.setText(text);
    }

    /** The text field with this hint in the tree, or null. */
    public static TextView hinted(View view, String hint) {
        if (view instanceof TextView && ((TextView) view).getHint() != null && hint.contentEquals(((TextView) view).getHint())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = hinted(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the item of a list or grid (AdapterView) showing this text. */
    public void clickItem(String text) {
        View view = find(top(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts());
        }
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        run(300);
    }

    /** Logs in through the login screen, waits for the main screen and closes the home page's first-use guides. */
    public void logIn(String user, String password) {
        type(R.id.login_username, user);
        type(R.id.login_password, password);
        click(R.id.login_submit);
        for (int i = 0; i < 20 && !(current() instanceof IndexMainActivity); i++) {
            run(500);
        }
        run(2000);
        for (int i = 0; i < 3 && texts().contains("我知道了"); i++) {
            clickText("我知道了");
        }
    }

    /** Ends the app, starts it again with no cached login and logs in as this user. */
    public void switchTo(String user, String password) {
        UserLoginTask.clearCache();
        restart(5000);
        logIn(user, password);
    }

    /** Answers the image picker the app opened (the system's GET_CONTENT) with a new image of this colour. */
    public void pickImage(String name, int color) throws IOException {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent();
        picked.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, new ArrayList<>(List.of(image.getPath())));
        Intent request = outside.get(outside.size() - 1);
        if (!Intent.ACTION_GET_CONTENT.equals(request.getAction())) {
            throw new AssertionError("no image picker open: " + request);
        }
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, picked);
        run(300);
    }

    /** Clicks the item showing this text of the list in the newest window, e.g. a popup menu. */
    public void clickPopupItem(String text) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        View item = find(windows.get(windows.size() - 1), text);
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (View) item.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        run(1000);
    }

    /** The view showing this text in the tree, shown or not, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type in the tree, or null. */
    public static <V> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the comment showing this text. */
    public View commentRow(String text) {
        View view = textView(text);
        while (view.getId() != R.id.remark_lyt) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Types this text into the shown input panel and submits it. */
    public void submitInput(String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dip_input)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dip_submit).performClick();
        run(2000);
    }

    /** The view showing this text, in the top dialog if one shows, or null. */
    public View textView(String text) {
        return find(top(), text);
    }
}
