// Stand-in for the PDF renderer that Robolectric lacks (android.graphics.pdf.PdfRenderer goes on into
// a native library that Robolectric does not have): a shadow that reads the file through the
// descriptor, gives the page count and page sizes that the PDF declares and draws nothing.
package com.calderex.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;

    /** Width and height in points of each page, in the order of the file. */
    final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays open: its owner closes it.
        InputStream in = new FileInputStream(input.getFileDescriptor());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        int[] inherited = {612, 792};
        List<String> pages = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        // Objects inside compressed object streams are never seen by this text scan, so the page
        // count can be lower than PdfRenderer reports.
        while (object.find()) {
            String body = object.group(1);
            if (PAGES.matcher(body).find()) {
                inherited = mediaBox(body, inherited);
            } else if (PAGE.matcher(body).find()) {
                pages.add(body);
            }
        }
        for (String page : pages) {
            pageSizes.add(mediaBox(page, inherited));
        }
    }

    private static int[] mediaBox(String body, int[] otherwise) {
        Matcher box = MEDIA_BOX.matcher(body);
        if (!box.find()) {
            return otherwise;
        }
        return new int[]{
                (int) Math.round(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                (int) Math.round(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))};
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    /**
     * Unlike PdfRenderer, which allows one open page at a time and throws IllegalStateException
     * when another is still open or the renderer is closed, this stub never checks for either.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * PdfRenderer closes itself and then refuses further use; this empty stub leaves the renderer
     * usable.
     */
    @Implementation
    protected void close() {
    }
}
