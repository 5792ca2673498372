// Stand-in for androidx.renderscript (support RenderScript, not served): the blur intrinsic, done here as three passes of a separable box blur (close to a Gaussian of
// the same radius).
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int w = input.type.x, h = input.type.y;
        // box radius whose three passes give the sigma RenderScript uses for this radius
        double sigma = 0.4 * radius + 0.6;
        int r = Math.max(1, (int) Math.round((Math.sqrt(4 * sigma * sigma + 1) - 1) / 2));
        int[] a = input.pixels.clone(), b = new int[a.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(a, b, w, h, r, true);
            boxBlur(b, a, w, h, r, false);
        }
        System.arraycopy(a, 0, out.pixels, 0, Math.min(a.length, out.pixels.length));
    }

    /** Averages each pixel's channels over 2r+1 neighbours along rows or columns (edges clamped). */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                int half = div / 2;
                dst[index(line, i, w, horizontal)] = (int) ((sa + half) / div) << 24 | (int) ((sr + half) / div) << 16
                        | (int) ((sg + half) / div) << 8 | (int) ((sb + half) / div);
                int in = src[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int outP = src[index(line, Math.max(0, i - r), w, horizontal)];
                sa += (in >>> 24) - (outP >>> 24);
                sr += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                sb += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /** Nothing native is held here: the pixels are plain Java arrays. */
    public void destroy() {
    }
}
