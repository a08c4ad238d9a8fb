/*
 * Robolectric tests of DOCViewActivity converting office documents into an HTML preview shown in
 * its WebView. Each test builds a minimal zip package by hand, opens the activity on a local path
 * or a served URL, and preview waits for the WebView to load a preview.html file URL and reads
 * that file back, so the assertions run on the exact HTML written. The tests cover DOCX styles,
 * numbering, tables, links and images; ODT and ODS; download and clean-up of a remote file; search
 * highlighting; link confirmation; and the error dialog for broken or unknown files.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DOCViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @org.junit.Before
    public void startedFromTheMainScreen() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Declares the w and r namespace prefixes used by every DOCX part built below.
     */
    static final String W = "xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"";

    /** Zips name/content pairs into a file. */
    static File zip(File file, String... entries) throws Exception {
        // The stream is closed even when writing fails, which finishes the zip directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries alternates name and content, so it must have even length; an odd count
            // throws ArrayIndexOutOfBoundsException at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Builds a DOCX with one case of each converted feature: a Heading1 paragraph whose style is
     * defined in styles.xml, a run with bold, italic, underline, colour and size, three numbered
     * items at levels 0, 0 and 1, a one-row table, a hyperlink and an embedded image, both
     * resolved through the relationships part.
     */
    File docx(String name) throws Exception {
        return zip(new File(tmp.getRoot(), name),
                "word/document.xml", "<w:document " + W + "><w:body>"
                        + "<w:p><w:pPr><w:pStyle w:val=\"Heading1\"/></w:pPr><w:r><w:t>Title</w:t></w:r></w:p>"
                        + "<w:p><w:r><w:rPr><w:b/><w:i/><w:u w:val=\"single\"/><w:color w:val=\"FF0000\"/><w:sz w:val=\"28\"/></w:rPr>"
                        + "<w:t>Styled &amp; run</w:t></w:r></w:p>"
                        + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>One</w:t></w:r></w:p>"
                        + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"0\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>Two</w:t></w:r></w:p>"
                        + "<w:p><w:pPr><w:numPr><w:ilvl w:val=\"1\"/><w:numId w:val=\"1\"/></w:numPr></w:pPr><w:r><w:t>Sub</w:t></w:r></w:p>"
                        + "<w:tbl><w:tr><w:tc><w:p><w:r><w:t>A1</w:t></w:r></w:p></w:tc><w:tc><w:p><w:r><w:t>B1</w:t></w:r></w:p></w:tc></w:tr></w:tbl>"
                        + "<w:p><w:hyperlink r:id=\"rId2\"><w:r><w:t>site</w:t></w:r></w:hyperlink></w:p>"
                        + "<w:p><w:r><w:drawing><a:blip xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" r:embed=\"rId3\"/></w:drawing></w:r></w:p>"
                        + "</w:body></w:document>",
                "word/styles.xml", "<w:styles " + W + "><w:style w:type=\"paragraph\" w:styleId=\"Heading1\">"
                        + "<w:rPr><w:b/><w:sz w:val=\"40\"/></w:rPr></w:style></w:styles>",
                "word/numbering.xml", "<w:numbering " + W + "><w:abstractNum w:abstractNumId=\"0\"><w:lvl w:ilvl=\"0\">"
                        + "<w:start w:val=\"1\"/><w:numFmt w:val=\"decimal\"/></w:lvl></w:abstractNum>"
                        + "<w:num w:numId=\"1\"><w:abstractNumId w:val=\"0\"/></w:num></w:numbering>",
                "word/_rels/document.xml.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink\" Target=\"http://example.com/\" TargetMode=\"External\"/>"
                        + "<Relationship Id=\"rId3\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/image\" Target=\"media/image1.png\"/>"
                        + "</Relationships>",
                "word/media/image1.png", "png");
    }

    static DOCViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DOCViewActivity.class);
        // The document location goes in the url extra, whether a local path or a server URL.
        intent.putExtra("url", url);
        return Robolectric.buildActivity(DOCViewActivity.class, intent).setup().get();
    }

    static String preview(DOCViewActivity a) throws Exception {
        // Conversion runs asynchronously, so this waits until the WebView has loaded something.
        assertTrue(Screens.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null));
        String url = shadowOf(a.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("preview.html"));
        return new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void docxBecomesHtmlWithStylesListsTablesLinksAndImages() throws Exception {
        DOCViewActivity a = open(docx("report.docx").getPath());
        String html = preview(a);
        // OOXML sizes are in half-points: the style's sz 40 becomes 20.0pt here and the run's sz
        // 28 becomes 14.0pt below.
        assertTrue(html, html.contains(".Heading1 {font-weight:bold;font-size:20.0pt;}"));
        assertTrue(html.contains("<p class=\"Heading1\">Title</p>"));
        assertTrue(html.contains("<span style=\"color:#FF0000;font-weight:bold;text-decoration:underline;"
                + "font-size:14.0pt;font-style:italic;\">Styled &amp; run</span>"));
        // Numbers count per level: One and Two get 1. and 2., and the level-1 Sub continues from
        // its parent as 2.1 with the extra class lvl1.
        assertTrue(html.contains("<p><span class=\"bullet\">1.</span>One</p>\n<p><span class=\"bullet\">2.</span>Two</p>\n<p><span class=\"bullet lvl1\">2.1</span>Sub</p>"));
        // Each cell holds its converted paragraph, which ends with a newline.
        assertTrue(html.contains("<table><tr><td><p>A1</p>\n</td><td><p>B1</p>\n</td></tr></table>"));
        assertTrue(html.contains("<a href=\"http://example.com/\">site</a>"));
        // rId3 is looked up in the relationships part and its target becomes the image source.
        assertTrue(html.contains("<img src=\"media/image1.png\""));
        // The search script is embedded in every preview, which the search test relies on.
        assertTrue(html.contains("function webview_HighlightAllOccurencesOfString"));
    }

    @Test
    public void odtAndOdsBecomeHtml() throws Exception {
        // Declares the ODF namespace prefixes shared by the ODT and ODS packages built below.
        String office = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
                + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
                + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
                + " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
                + " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\"";
        String styles = "<office:document-styles " + office + "><office:styles>"
                + "<style:default-style style:family=\"chart\"/></office:styles></office:document-styles>";
        File odt = zip(new File(tmp.getRoot(), "letter.odt"), "mimetype", "application/vnd.oasis.opendocument.text",
                "content.xml", "<office:document-content " + office + "><office:automatic-styles>"
                        + "<style:style style:name=\"T1\" style:family=\"text\"><style:text-properties fo:font-weight=\"bold\"/></style:style>"
                        + "</office:automatic-styles><office:body><office:text>"
                        + "<text:h text:style-name=\"Heading_20_1\" text:outline-level=\"1\">Dear</text:h><text:p>Hello <text:span text:style-name=\"T1\">bold</text:span></text:p>"
                        + "<text:p><text:a xlink:href=\"http://example.com/?q=&quot;x&quot;\">q</text:a><draw:image xlink:href=\"../my &quot;best&quot;.png\"/></text:p>"
                        + "</office:text></office:body></office:document-content>",
                "styles.xml", styles);
        String html = preview(open(odt.getPath()));
        // The automatic style T1 becomes a CSS class, one declaration per line.
        assertTrue(html, html.contains(".T1 {\nfont-weight : bold;\n}"));
        // A heading with outline level 1 becomes h1 and keeps its style name as the class.
        assertTrue(html.contains("<h1 class=\"Heading_20_1\">Dear</h1><p>Hello <span class=\"T1\">bold</span>"));
        assertTrue(html.contains("{ clear:both }\n.T1 {"));
        // Quotes in link and image attributes come out escaped as &quot;, and images are given
        // full width.
        assertTrue(html.contains("<a href=\"http://example.com/?q=&quot;x&quot;\">q</a>"));
        assertTrue(html.contains("<img src=\"../my &quot;best&quot;.png\" width=\"100%\"/>"));

        File ods = zip(new File(tmp.getRoot(), "sheet.ods"), "mimetype", "application/vnd.oasis.opendocument.spreadsheet",
                "content.xml", "<office:document-content " + office + "><office:body><office:spreadsheet>"
                        + "<table:table table:name=\"S1\"><table:table-row><table:table-cell><text:p>x1</text:p></table:table-cell>"
                        + "<table:table-cell><text:p>y1</text:p></table:table-cell></table:table-row></table:table>"
                        + "</office:spreadsheet></office:body></office:document-content>",
                "styles.xml", styles);
        html = preview(open(ods.getPath()));
        // The spreadsheet's table renders the same way as a DOCX table.
        assertTrue(html, html.contains("<table><tr><td><p>x1</p>\n</td><td><p>y1</p>\n</td></tr></table>"));
    }

    @Test
    public void docxFromTheServerIsDownloadedConvertedAndTheDownloadDeleted() throws Exception {
        File disk = tmp.newFolder("disk");
        File doc = docx("remote.docx");
        // The DOCX is built in the temporary root and then moved into the served folder.
        assertTrue(doc.renameTo(new File(disk, "remote.docx")));
        DavServer server = GenericViewActivityTest.serve(disk);
        try {
            String tmpDir = System.getProperty("java.io.tmpdir");
            // Temporary files with the prefix counted here are tallied before and after; equal
            // counts show the download was removed once converted.
            int before = new File(tmpDir).list((d, n) -> n.startsWith("BralenorFiles")).length;
            // Using the current server's effective URI makes the activity download the file
            // instead of reading it from disk.
            DOCViewActivity a = open(AppModel.getInstance().getCurrentServer().getEffectiveUri() + "remote.docx");
            assertTrue(preview(a).contains("Styled &amp; run"));
            // The server's request log shows the file was fetched with GET.
            assertTrue(server.requests.contains("GET /dav/remote.docx"));
            assertEquals(before, new File(tmpDir).list((d, n) -> n.startsWith("BralenorFiles")).length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchHighlightsAndCancelClears() throws Exception {
        DOCViewActivity a = open(docx("s.docx").getPath());
        preview(a);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSearch));
        LocalScreens.prompt("run's");
        Screens.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl().startsWith("javascript:"));
        // The apostrophe is sent as &apos; so the search text cannot end the JavaScript string
        // literal: run's becomes run&apos;s.
        assertEquals("javascript:webview_HighlightAllOccurencesOfString('run&apos;s')", shadowOf(a.webView).getLastLoadedUrl());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSearch));
        // Opening search again and cancelling the prompt clears the highlights instead of
        // searching.
        LocalScreens.button(DialogInterface.BUTTON_NEGATIVE);
        Screens.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl().contains("Remove"));
        assertEquals("javascript:webview_RemoveAllHighlights()", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void httpLinkOpensTheInAppBrowserAfterConfirmation() throws Exception {
        File disk = tmp.newFolder("disk");
        // serve is called for its effect on the current server, whose local path is checked below;
        // the server itself is stopped straight away.
        DavServer server = GenericViewActivityTest.serve(disk);
        server.stop();
        DOCViewActivity a = open(docx("l.docx").getPath());
        preview(a);
        android.webkit.WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // Returning true keeps the WebView from loading the link itself; a confirmation naming the
        // link appears first.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://example.com/"));
        assertTrue(Screens.waitFor(() -> LocalScreens.message().contains("http://example.com/")));
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts WebBrowser with the link as mediaPath and the current server's local
        // path as storagePath.
        Intent started = LocalScreens.started(a);
        assertEquals(WebBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/", started.getStringExtra("mediaPath"));
        assertEquals(AppModel.getInstance().getCurrentServer().getLocalPath(true), started.getStringExtra("storagePath"));
    }

    @Test
    public void documentWithoutMainPartOrOfUnknownTypeShowsAnError() throws Exception {
        // A DOCX without word/document.xml must raise the error dialog and leave no progress
        // dialog showing.
        File broken = zip(new File(tmp.getRoot(), "broken.docx"), "word/styles.xml", "<w:styles " + W + "/>");
        DOCViewActivity a = open(broken.getPath());
        assertTrue(LocalScreens.alerted("Error viewing file!"));
        assertFalse(a.progressDialog.isShowing());

        // Resetting forgets the dialogs shown so far, so each check sees only the dialog of the
        // next open.
        ShadowDialog.reset();
        // Further failures: an ODT without content.xml, then an ODT and a DOCX whose main XML is
        // cut off unclosed.
        open(zip(new File(tmp.getRoot(), "broken.odt"), "styles.xml", "<x/>").getPath());
        assertTrue(LocalScreens.alerted("Error viewing file!"));
        ShadowDialog.reset();
        open(zip(new File(tmp.getRoot(), "cut.odt"), "styles.xml", "<x/>", "content.xml", "<x>").getPath());
        assertTrue(LocalScreens.alerted("Error viewing file!"));
        ShadowDialog.reset();
        open(zip(new File(tmp.getRoot(), "cut.docx"), "word/_rels/document.xml.rels", "<x/>", "word/styles.xml", "<x/>",
                "word/document.xml", "<x>").getPath());
        assertTrue(LocalScreens.alerted("Error viewing file!"));

        File doc = new File(tmp.getRoot(), "old.doc");
        // A .doc file holding three bytes that form no zip package also ends in the error dialog.
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        ShadowDialog.reset();
        open(doc.getPath());
        assertTrue(LocalScreens.alerted("Error viewing file!"));
    }
}
