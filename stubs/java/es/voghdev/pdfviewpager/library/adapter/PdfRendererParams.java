// Stand-in for es.voghdev.pdfviewpager.library.adapter.PdfRendererParams (PDFViewPager fork, not
// served): the size of the document's first page (PDF points, rotation applied).
package es.voghdev.pdfviewpager.library.adapter;

public class PdfRendererParams {
    private final int width;
    private final int height;

    public PdfRendererParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
