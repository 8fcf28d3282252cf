// Stand-in for a page of the PDF renderer that Robolectric lacks: the size that the PDF declares for
// the page (see ShadowPdfRenderer); it draws nothing.
package com.calderex.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private int[] size;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer document = Shadow.extract(renderer);
        size = document.pageSizes.get(index);
    }

    @Implementation
    protected int getWidth() {
        return size[0];
    }

    @Implementation
    protected int getHeight() {
        return size[1];
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
    }

    @Implementation
    protected void close() {
    }
}
