// Stand-in for androidx.renderscript (support RenderScript, not served): the element type of an allocation (only 4 x 8-bit RGBA is used).
package androidx.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
