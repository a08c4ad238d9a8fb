/*
 * Checks that GeoParser.parserFor picks a parser by file extension and that the parsers turn KML,
 * KMZ and GPX into waypoints, polylines and polygons with their styles. One KML document, checked
 * by assertKmlFeatures, is used both as a plain file and zipped inside a KMZ, so both paths must
 * give identical results. parseKmz sets up mounted storage and initialises AppModel before
 * parsing, and the unpacked copy is then found in the model's cache folder. parserFor only chooses
 * the parser; parse is always called on it separately with the path.
 */
package info.bralenor.files.utils.geo;

import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;

import info.bralenor.files.models.AppModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GeoParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Coordinates are written lng,lat[,alt], so 13.4,52.5 must become lat 52.5 and lng 13.4; the
     * outer ring lists four points with the first repeated last, and the hole lists three.
     */
    private static final String KML = "<?xml version=\"1.0\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Style id=\"lake\"><LineStyle><color>ff0000ff</color><width>3</width></LineStyle>"
            + "<PolyStyle><color>7fff0000</color></PolyStyle></Style>"
            + "<Placemark><name>Summit</name><Point><coordinates>13.4,52.5,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Path</name><LineString><coordinates>13.4,52.5 13.5,52.6</coordinates></LineString></Placemark>"
            + "<Placemark><name>Lake</name><styleUrl>#lake</styleUrl><Polygon>"
            + "<outerBoundaryIs><LinearRing><coordinates>1,10 2,10 2,11 1,10</coordinates></LinearRing></outerBoundaryIs>"
            + "<innerBoundaryIs><LinearRing><coordinates>1.2,10.2 1.4,10.2 1.2,10.2</coordinates></LinearRing></innerBoundaryIs>"
            + "</Polygon></Placemark></Document></kml>";

    private static void assertKmlFeatures(GeoParser parser) {
        ArrayList<GeoPoint> points = parser.getWaypoints();
        assertEquals(1, points.size());
        assertEquals("Summit", points.get(0).name);
        // lat and lng are floats, so the expected values are floats compared with a small
        // tolerance.
        assertEquals(52.5f, points.get(0).lat, 1e-6);
        assertEquals(13.4f, points.get(0).lng, 1e-6);

        ArrayList<GeoPolyline> routes = parser.getRoutes();
        assertEquals(1, routes.size());
        assertEquals(2, routes.get(0).points.size());
        // The route's points need a cast to GeoPoint to read lat.
        assertEquals(52.6f, ((GeoPoint) routes.get(0).points.get(1)).lat, 1e-6);

        ArrayList<GeoPolygon> polygons = parser.getPolygons();
        assertEquals(1, polygons.size());
        GeoPolygon lake = polygons.get(0);
        // The closing point that repeats the first is kept, so the ring holds all four listed
        // points.
        assertEquals(4, lake.outerRing.size());
        // The polygon takes its colours and width from the style that its styleUrl names, with #
        // put before the eight digits and their order kept.
        assertEquals("#ff0000ff", lake.style.lineColor);
        assertEquals("#7fff0000", lake.style.fillColor);
        assertEquals(3f, lake.style.lineWidth, 0);
        ArrayList<ArrayList<LatLng>> holes = lake.getHoleLatLngs();
        assertEquals(1, holes.size());
        assertEquals(3, holes.get(0).size());
    }

    @Test
    public void kmlPointsLinesAndPolygons() throws Exception {
        // .KML in capitals must still select KmlParser, so the extension is matched regardless of
        // case.
        GeoParser parser = GeoParser.parserFor(write(tmp.getRoot(), "trip.KML", KML).getAbsolutePath());
        assertTrue(parser instanceof KmlParser);
        parser.parse(tmp.getRoot() + "/trip.KML");
        assertKmlFeatures(parser);
    }

    /** A KMZ holding one entry, parsed the way a caller would. */
    private GeoParser parseKmz(String name, String entry, String text) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
        File kmz = tmp.newFile(name);
        // Try-with-resources closes the zip, so the archive is complete before it is parsed.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        GeoParser parser = GeoParser.parserFor(kmz.getAbsolutePath());
        parser.parse(kmz.getAbsolutePath());
        return parser;
    }

    @Test
    public void kmzIsUnpackedAndItsKmlRead() throws Exception {
        assertKmlFeatures(parseKmz("trip.kmz", "doc.kml", KML));
        // trip.kmz is unpacked into kml/trip/ in the cache folder, so its entry appears as
        // kml/trip/doc.kml.
        assertTrue(new File(AppModel.getInstance().getCacheDir(), "kml/trip/doc.kml").exists());
    }

    @Test
    public void kmzWithoutKmlGivesNothing() throws Exception {
        // An archive holding no .kml entry gives empty results rather than an error.
        GeoParser parser = parseKmz("empty.kmz", "readme.txt", "x");
        assertEquals(0, parser.getWaypoints().size() + parser.getRoutes().size() + parser.getPolygons().size());
    }

    @Test
    public void gpxWaypointsRoutesAndTracks() throws Exception {
        // The second waypoint has no name, the route's first point has one, and the track's colour
        // comes from the gpxx DisplayColor extension.
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\""
                + " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\">"
                + "<wpt lat=\"48.1\" lon=\"11.5\"><name>Camp</name></wpt><wpt lat=\"48.2\" lon=\"11.6\"/>"
                + "<rte><name>R</name><rtept lat=\"1\" lon=\"2\"><name>A</name></rtept><rtept lat=\"3\" lon=\"4\"/></rte>"
                + "<trk><extensions><gpxx:TrackExtension><gpxx:DisplayColor>Blue</gpxx:DisplayColor></gpxx:TrackExtension></extensions>"
                + "<trkseg><trkpt lat=\"5\" lon=\"6\"/><trkpt lat=\"7\" lon=\"8\"/><trkpt lat=\"9\" lon=\"10\"/></trkseg></trk></gpx>";
        GeoParser parser = GeoParser.parserFor(write(tmp.getRoot(), "walk.gpx", gpx).getAbsolutePath());
        assertTrue(parser instanceof GpxParser);
        parser.parse(tmp.getRoot() + "/walk.gpx");

        ArrayList<GeoPoint> points = parser.getWaypoints();
        assertEquals(2, points.size());
        assertEquals("Camp", points.get(0).name);
        assertNull(points.get(1).name);
        assertEquals(11.6f, points.get(1).lng, 1e-6);

        ArrayList<GeoPolyline> ways = parser.getRoutes();
        // Routes and tracks both land in getRoutes, the route first with 2 points, then the track
        // with 3.
        assertEquals(2, ways.size());
        assertEquals("A", ((GeoPoint) ways.get(0).points.get(0)).name);
        assertEquals(2, ways.get(0).points.size());
        // With no colour given, the route is expected in opaque red, 0xffff0000; the track's Blue
        // becomes 0xff0000ff.
        assertEquals(0xffff0000, ways.get(0).color);
        assertEquals(3, ways.get(1).points.size());
        assertEquals(0xff0000ff, ways.get(1).color);
        assertEquals(0, parser.getPolygons().size());
    }

    @Test
    public void otherFilesHaveNoParser() {
        // Any other extension gives null, so a caller must check before calling parse.
        assertNull(GeoParser.parserFor("/sdcard/map.json"));
    }
}
