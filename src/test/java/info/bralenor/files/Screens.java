/*
 * Shared test helpers. waitFor polls a condition while driving the main looper, rows and texts
 * turn what a ListView's adapter builds into plain strings for comparison, and EmptyProvider is a
 * content provider whose every call returns nothing. rows relies on texts, which walks the view
 * tree depth-first, so the texts in a row follow the layout's child order.
 */
package info.bralenor.files;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper until a condition holds, read what a list shows, and a content
 * provider stand-in to fill in.
 */
public final class Screens {
    private Screens() {
    }

    /** Idles the main looper (and lets worker threads run) until the condition holds or 5 s pass. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, and the 20 ms sleep lets other threads make progress
        // between idles; the condition is checked once more after the deadline, so a result that
        // landed during the last sleep still counts.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the condition is not checked again and false is returned.
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The texts of each row of a list, as its adapter builds the row views. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list. Each row is built fresh with no convert view, and
        // its texts are joined with " | ", for example "Docs | My Docs/".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(String.join(" | ", texts(row)));
        }
        return rows;
    }

    /** The non-empty texts of the visible text views under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, so texts inside a hidden container
        // are skipped even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** A content provider that holds nothing; stand-ins override what their test asks of it. */
    public static class EmptyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
