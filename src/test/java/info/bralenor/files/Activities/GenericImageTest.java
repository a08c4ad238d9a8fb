/*
 * Drives GenericViewActivity in image mode through Robolectric and checks each route an image file
 * can take: TIFF pages become one temporary image each, listed as img tags in a single page; a
 * TIFF on the server is fetched first; an EMF becomes an SVG file; and a PNG goes to a
 * WebImageView that replaces the WebView. The tiff helper builds the test images byte by byte, so
 * no image files need to ship with the tests. The WebView tests poll pageOf through
 * Screens.waitFor, because rendering finishes after setup returns.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;
import info.bralenor.files.views.WebImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The image paths of the generic viewer: raster images, EMF through the converter, TIFF pages through libmodtiff. */
@RunWith(RobolectricTestRunner.class)
public class GenericImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Image mode comes from the "image" extra, and setup() runs the activity through create, start
     * and resume before the assertions read its state.
     */
    private GenericViewActivity open(File file) {
        Intent intent = new Intent().putExtra("url", file.getAbsolutePath()).putExtra("image", true);
        return Robolectric.buildActivity(GenericViewActivity.class, intent).setup().get();
    }

    /**
     * Returns null until the activity has called loadDataWithBaseURL, which lets the tests use it
     * as a waitFor condition for asynchronous rendering.
     */
    private static String pageOf(GenericViewActivity activity) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.webView).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** An uncompressed 8-bit grayscale TIFF with one page per {width, height, gray} triple. */
    static byte[] tiff(int[]... pages) {
        // The size is worked out exactly, because ByteBuffer.allocate cannot grow: 8 header bytes,
        // then for each page its pixels rounded up to an even count, a 2-byte entry count, nine
        // 12-byte entries and a 4-byte next-page offset. For {4, 2, 255} that is 8 + 2 + 108 + 4 =
        // 122 bytes.
        int size = 8;
        for (int[] p : pages) {
            size += (p[0] * p[1] + 1) / 2 * 2 + 2 + 9 * 12 + 4;
        }
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian "II" mark and 42 form the TIFF header, and the zero int at offset 4 is
        // patched once the first page's directory position is known.
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(0);
        // Holds the offset of the slot that must point at the next directory: the header slot at
        // first, then each page's trailing next-offset.
        int link = 4;
        for (int[] p : pages) {
            int data = b.position();
            for (int i = 0; i < p[0] * p[1]; i++) {
                b.put((byte) p[2]);
            }
            // Directories must start on an even offset, so an odd pixel count gets one pad byte; a
            // 3 x 3 page writes 9 pixels plus one zero.
            if (b.position() % 2 != 0) {
                b.put((byte) 0);
            }
            // Writes the current position into the previous link slot with an absolute put, which
            // chains this page's directory to the header or to the page before it.
            b.putInt(link, b.position());
            // Entries in ascending tag order: width, height, 8 bits per sample, no compression,
            // black-is-zero, the strip offset set to where this page's pixels begin, one sample
            // per pixel, every row in a single strip, and that strip's byte count.
            int[][] entries = {{256, 4, p[0]}, {257, 4, p[1]}, {258, 3, 8}, {259, 3, 1}, {262, 3, 1},
                    {273, 4, data}, {277, 3, 1}, {278, 4, p[1]}, {279, 4, p[0] * p[1]}};
            b.putShort((short) entries.length);
            for (int[] e : entries) {
                b.putShort((short) e[0]).putShort((short) e[1]).putInt(1);
                // Type 3 (SHORT) values sit in the first two bytes of the 4-byte value field with
                // zero padding, while type 4 (LONG) fills it.
                if (e[1] == 3) {
                    b.putShort((short) e[2]).putShort((short) 0);
                } else {
                    b.putInt(e[2]);
                }
            }
            link = b.position();
            // A zero next-offset ends the chain unless a later page overwrites it through link.
            b.putInt(0);
        }
        return b.array();
    }

    @Test
    public void tiffPagesAreRenderedToImages() throws Exception {
        File tif = tmp.newFile("scan.tif");
        Files.write(tif.toPath(), tiff(new int[]{4, 2, 255}, new int[]{6, 3, 0}));
        GenericViewActivity activity = open(tif);

        // The two pages are 4 x 2 white and 6 x 3 black. Each has to come back as its own img tag
        // in page order, with the page width as the width attribute and a non-empty file that
        // tempFiles recorded at the same index.
        assertTrue(Screens.waitFor(() -> pageOf(activity) != null));
        Matcher m = Pattern.compile("<img src=\"([^\"]+)\" width=\"(\\d+)\" />").matcher(pageOf(activity));
        assertTrue(m.find());
        assertEquals("4", m.group(2));
        assertTrue(new File(m.group(1)).length() > 0);
        assertEquals(m.group(1), activity.tempFiles.get(0));
        assertTrue(m.find());
        assertEquals("6", m.group(2));
        assertTrue(new File(m.group(1)).length() > 0);
        assertEquals(m.group(1), activity.tempFiles.get(1));
        // The progress dialog is dropped only after all pages are done, so it is checked last.
        assertTrue(Screens.waitFor(() -> activity.progressDialog == null));
    }

    @Test
    public void tiffOnTheServerIsDownloadedThenRendered() throws Exception {
        File folder = tmp.newFolder("dav");
        Files.write(new File(folder, "fax.tif").toPath(), tiff(new int[]{3, 3, 90}));
        // Reuses the other test's server setup so that the app's current account and DavClient
        // point at this folder.
        DavServer server = GenericViewActivityTest.serve(folder);
        try {
            Intent intent = new Intent().putExtra("url", AppModel.getInstance().getCurrentServer().getEffectiveUri() + "fax.tif")
                    .putExtra("image", true);
            GenericViewActivity activity = Robolectric.buildActivity(GenericViewActivity.class, intent).setup().get();
            assertTrue(Screens.waitFor(() -> pageOf(activity) != null));
            assertTrue(pageOf(activity).contains("width=\"3\""));
            // The server logs each request line, which proves the file was fetched over HTTP and
            // served under /dav/.
            assertTrue(server.requests.contains("GET /dav/fax.tif"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tiffFrameTooLargeShowsMessageAndLaterFramesStillRender() throws Exception {
        File tif = tmp.newFile("wide.tiff");
        // The first frame is 3072 pixels wide and one row high, and this test expects the activity
        // to fail on it. The second frame is a normal 2 x 2.
        Files.write(tif.toPath(), tiff(new int[]{3072, 1, 128}, new int[]{2, 2, 0}));
        GenericViewActivity activity = open(tif);

        assertTrue(Screens.waitFor(() -> pageOf(activity) != null));
        String html = pageOf(activity);
        // Requires the failure message to come before the second frame's image, so that one bad
        // page does not stop later pages from rendering.
        assertTrue(html, html.indexOf("<div>Unable to load image!</div>") < html.indexOf("width=\"2\""));
        assertTrue(html, html.contains("width=\"2\""));
    }

    @Test
    public void emfIsConvertedToSvg() throws Exception {
        // An 88-byte header record of type 1, then a 24-byte record of type 43, then a 20-byte
        // record of type 14. Bytes that are never written stay zero from allocate.
        ByteBuffer emf = ByteBuffer.allocate(88 + 24 + 20).order(ByteOrder.LITTLE_ENDIAN);
        // The header bounds run from 0,0 to 99,49, and the expected SVG is 100 by 50, one more
        // than the right and bottom bounds.
        emf.putInt(1).putInt(88).putInt(0).putInt(0).putInt(99).putInt(49);
        emf.position(88);
        // Corners 10,5 and 30,25 must come out as an SVG rect at 10,5 that is 20 wide and 20 high.
        emf.putInt(43).putInt(24).putInt(10).putInt(5).putInt(30).putInt(25);
        emf.putInt(14).putInt(20);
        File file = tmp.newFile("chart.emf");
        Files.write(file.toPath(), emf.array());
        GenericViewActivity activity = open(file);

        // The page is read without waiting, so this path is expected to have loaded it by the time
        // setup returns.
        String html = pageOf(activity);
        Matcher m = Pattern.compile("<img src=\"([^\"]+\\.svg)\"").matcher(html);
        assertTrue(html, m.find());
        assertEquals(m.group(1), activity.tempFiles.get(0));
        String svg = LocalScreens.read(new File(m.group(1)));
        assertTrue(svg, svg.contains("width=\"100\" height=\"50\""));
        assertTrue(svg, svg.contains("<rect x=\"10.0\" y=\"5.0\" width=\"20.0\" height=\"20.0\""));
    }

    @Test
    public void rasterImageIsShownInPlaceOfTheWebView() throws Exception {
        File png = tmp.newFile("photo.png");
        // A 40 x 30 black RGB PNG written with the JDK's ImageIO, which needs no Android bitmap
        // support.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        GenericViewActivity activity = open(png);

        assertEquals(View.GONE, activity.webView.getVisibility());
        LinearLayout root = activity.findViewById(R.id.root_layout);
        // The viewer adds its WebImageView as the last child of root_layout, and the caption shows
        // the file name.
        WebImageView image = (WebImageView) root.getChildAt(root.getChildCount() - 1);
        assertEquals("photo.png", ((TextView) image.captionRef.get()).getText().toString());
        // Child 1 of the WebImageView's flipper is the loaded image, so the test waits for it
        // before reading the bitmap and the size line at item index 1.
        assertTrue(Screens.waitFor(() -> image.getDisplayedChild() == 1));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) image.imageRef.get()).getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getBitmap().getWidth());
        assertEquals("Size: 40 x 30 (" + png.length() + " bytes)", image.getItems().get(1).toString());
    }
}
