/*
 * Checks every layout file under src/main/res/layout. layouts() turns each file name into its
 * R.layout id, the parameterized runner makes one test per pair, and inflates() inflates that id
 * inside a set-up FragmentActivity.
 */
package cn.renvalor.study.app;

import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Every layout of src/main/res inflates: a layout that can't inflate is a screen that can't open. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflationTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() throws ReflectiveOperationException {
        List<Object[]> layouts = new ArrayList<>();
        // The path is relative to the working directory; list() gives null when the directory
        // isn't found there, and the loop then throws.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // A file with no matching static R.layout field throws NoSuchFieldException; for
            // example, "main.xml" needs R.layout.main.
            layouts.add(new Object[]{name, R.layout.class.getField(name).getInt(null)});
        }
        return layouts;
    }

    private final int layout;

    public LayoutInflationTest(String name, int layout) {
        this.layout = layout;
    }

    @Test
    public void inflates() {
        // A fragment activity hosts the <fragment> tags some pages hold.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A parent is given but not attached to, so its layout params apply while the returned
        // view is the layout's own root.
        assertNotNull(activity.getLayoutInflater().inflate(layout, new FrameLayout(activity), false));
    }
}
