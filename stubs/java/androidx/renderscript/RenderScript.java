// Stand-in for androidx.renderscript (support RenderScript, not served): the context scripts run in; the stand-in runs its intrinsics in plain Java.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held here: the pixels are plain Java arrays. */
    public void destroy() {
    }
}
