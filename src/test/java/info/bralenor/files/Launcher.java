/*
 * Boots the app's launcher activity under Robolectric and reports its screen for manual
 * inspection. It resolves the launcher entry through the package manager and starts that activity.
 * It waits for the main list to get an adapter, then prints the title, the rows and the visible
 * menu items, and renders the decor view to a PNG. Nothing is asserted, so the run fails only if
 * launching, drawing or writing throws.
 */
package info.bralenor.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host: launches the manifest's launcher activity, prints what the
 * screen shows (title, list rows, menu items) and writes a PNG of it to target/screen.png.
 * Run with: mvn test -Dtest=Launcher (surefire leaves it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // get(0) takes the first launcher match; an empty result throws, so the manifest must
        // declare a launcher activity.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // A screen with no android.R.id.list passes at once; otherwise waitFor idles for up to 5 s
        // until the adapter is set.
        Screens.waitFor(() -> list == null || list.getAdapter() != null);

        System.out.println("== " + info.activityInfo.name + " (application "
                + context.getApplicationContext().getClass().getName() + ")");
        System.out.println("title: " + activity.getTitle());
        if (list != null) {
            System.out.println("rows:");
            for (String row : Screens.rows(list)) {
                System.out.println("  " + row);
            }
        }
        // The activity's own create and prepare callbacks fill a standalone MenuBuilder, in that
        // order, so items hidden during prepare are dropped by the isVisible check below.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        System.out.println("menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("  " + item.getTitle());
            }
        }

        View decor = activity.getWindow().getDecorView();
        // Math.max keeps each side at least 1 px because createBitmap rejects a zero width or
        // height, as a decor view that was never laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
