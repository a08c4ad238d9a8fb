// Stand-in for the EMF-to-SVG converter library's result handler (com.document.convert.core, not served):
// turns the basic EMF drawing records (lines, rectangles, ellipses, polygons, text) into SVG text.
package com.document.convert.core.parser;

import com.document.convert.core.output.FileTarget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class ResultHandler {
    private final StringBuilder body = new StringBuilder();
    private final HashMap<Integer, String[]> objects = new HashMap<Integer, String[]>();
    private int left, top, right, bottom;
    private int winOrgX, winOrgY, winExtX = 1, winExtY = 1, vpOrgX, vpOrgY, vpExtX = 1, vpExtY = 1;
    private boolean mapped = false;
    private int curX, curY;
    private String stroke = "#000000", fill = "#ffffff", textColor = "#000000";

    public ResultHandler(FileTarget target) {
    }

    static int int32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] << 24);
    }

    static int int16(byte[] b, int off) {
        return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
    }

    private static String color(int ref) {
        return String.format("#%02x%02x%02x", ref & 0xff, (ref >> 8) & 0xff, (ref >> 16) & 0xff);
    }

    private double x(int v) {
        return mapped ? (double) (v - winOrgX) * vpExtX / winExtX + vpOrgX : v;
    }

    private double y(int v) {
        return mapped ? (double) (v - winOrgY) * vpExtY / winExtY + vpOrgY : v;
    }

    private String style() {
        return String.format("stroke=\"%s\" fill=\"%s\"", stroke, fill);
    }

    void record(int type, byte[] r) {
        switch (type) {
            case 1: // EMR_HEADER
                left = int32(r, 8); top = int32(r, 12); right = int32(r, 16); bottom = int32(r, 20);
                break;
            case 9: winExtX = nz(int32(r, 8)); winExtY = nz(int32(r, 12)); mapped = true; break;
            case 10: winOrgX = int32(r, 8); winOrgY = int32(r, 12); mapped = true; break;
            case 11: vpExtX = nz(int32(r, 8)); vpExtY = nz(int32(r, 12)); mapped = true; break;
            case 12: vpOrgX = int32(r, 8); vpOrgY = int32(r, 12); mapped = true; break;
            case 24: textColor = color(int32(r, 8)); break;
            case 27: curX = int32(r, 8); curY = int32(r, 12); break;
            case 54: // EMR_LINETO
                int nx = int32(r, 8), ny = int32(r, 12);
                body.append(String.format(Locale.US, "<line x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"%s\"/>\n",
                        x(curX), y(curY), x(nx), y(ny), stroke));
                curX = nx; curY = ny;
                break;
            case 43: // EMR_RECTANGLE
                body.append(String.format(Locale.US, "<rect x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\" %s/>\n",
                        x(int32(r, 8)), y(int32(r, 12)), x(int32(r, 16)) - x(int32(r, 8)), y(int32(r, 20)) - y(int32(r, 12)), style()));
                break;
            case 42: // EMR_ELLIPSE
                double l = x(int32(r, 8)), t = y(int32(r, 12)), rr = x(int32(r, 16)), b = y(int32(r, 20));
                body.append(String.format(Locale.US, "<ellipse cx=\"%.1f\" cy=\"%.1f\" rx=\"%.1f\" ry=\"%.1f\" %s/>\n",
                        (l + rr) / 2, (t + b) / 2, Math.abs(rr - l) / 2, Math.abs(b - t) / 2, style()));
                break;
            case 3: case 4: case 86: case 87: // EMR_POLYGON, EMR_POLYLINE and their 16-bit forms
                boolean small = type > 80;
                int count = int32(r, 24);
                StringBuilder pts = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    int px = small ? int16(r, 28 + i * 4) : int32(r, 28 + i * 8);
                    int py = small ? int16(r, 30 + i * 4) : int32(r, 32 + i * 8);
                    pts.append(String.format(Locale.US, "%.1f,%.1f ", x(px), y(py)));
                }
                boolean polygon = type == 3 || type == 86;
                body.append(String.format("<%s points=\"%s\" %s/>\n", polygon ? "polygon" : "polyline", pts.toString().trim(),
                        polygon ? style() : "stroke=\"" + stroke + "\" fill=\"none\""));
                break;
            case 38: // EMR_CREATEPEN
                objects.put(int32(r, 8), new String[]{"pen", int32(r, 12) == 5 ? "none" : color(int32(r, 24))});
                break;
            case 39: // EMR_CREATEBRUSHINDIRECT
                objects.put(int32(r, 8), new String[]{"brush", int32(r, 12) == 1 ? "none" : color(int32(r, 16))});
                break;
            case 37: // EMR_SELECTOBJECT
                select(int32(r, 8));
                break;
            case 84: // EMR_EXTTEXTOUTW
                int count16 = int32(r, 44), offset = int32(r, 48);
                if (offset + count16 * 2 <= r.length) {
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < count16; i++) {
                        char c = (char) ((r[offset + i * 2] & 0xff) | (r[offset + i * 2 + 1] & 0xff) << 8);
                        text.append(c == '<' ? "&lt;" : c == '&' ? "&amp;" : c == '>' ? "&gt;" : String.valueOf(c));
                    }
                    body.append(String.format(Locale.US, "<text x=\"%.1f\" y=\"%.1f\" fill=\"%s\" dominant-baseline=\"hanging\">%s</text>\n",
                            x(int32(r, 36)), y(int32(r, 40)), textColor, text));
                }
                break;
            default:
                break;
        }
    }

    private static int nz(int v) {
        return v == 0 ? 1 : v;
    }

    private void select(int handle) {
        if ((handle & 0x80000000) != 0) {
            switch (handle & 0x7fffffff) {
                case 0: fill = "#ffffff"; break;
                case 4: fill = "#000000"; break;
                case 5: fill = "none"; break;
                case 6: stroke = "#ffffff"; break;
                case 7: stroke = "#000000"; break;
                case 8: stroke = "none"; break;
                default: break;
            }
            return;
        }
        String[] obj = objects.get(handle);
        if (obj != null) {
            if (obj[0].equals("pen")) {
                stroke = obj[1];
            } else {
                fill = obj[1];
            }
        }
    }

    void finish() throws IOException {
    }

    public String getResult() {
        return String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"%d %d %d %d\">\n%s</svg>\n",
                Math.max(1, right - left + 1), Math.max(1, bottom - top + 1), left, top,
                Math.max(1, right - left + 1), Math.max(1, bottom - top + 1), body);
    }
}
