/*
 * Checks that the bookmark dialog lists saved bookmarks with their folder paths percent-decoded
 * and the server root labelled by name, and that a row's delete button removes that bookmark while
 * the dialog stays open. Both bookmarks go into the shared model singleton for the current server
 * before the dialog is built and shown, so the rows are expected as soon as show() returns.
 */
package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import info.bralenor.files.dialogs.BookmarkDialog;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkRowsTest extends AccountsBase {

    @Test
    public void rowsShowDecodedFolderAndDeleteButtonRemovesOne() {
        WebDavAccount a = account("Home", "a", "http://127.0.0.1:8080/");
        AppModel model = AppModel.getInstance();
        model.setCurrentServer(a);
        model.addBookmark("Docs", "http://127.0.0.1:8080/dav/My%20Docs/");
        model.addBookmark("Top", "http://127.0.0.1:8080/dav/");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        BookmarkDialog dialog = new BookmarkDialog(host, null, a.getEffectiveUri(), a.getEffectiveUri());
        dialog.show();
        ListView list = dialog.findViewById(R.id.listView);
        assertEquals(List.of("Docs | My Docs/", "Top | Root folder"), Screens.rows(list));

        // A fresh view for position 0 (Docs) is built so its delete button can be clicked
        // directly; Screens.rows then rebuilds every row from the adapter.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteButton).getVisibility());
        row.findViewById(R.id.deleteButton).performClick();
        assertEquals(List.of("Top | Root folder"), Screens.rows(list));
        // The delete must update the model's bookmark list as well as the visible rows.
        assertEquals(1, model.getBookmarks(false).size());
        assertTrue(dialog.isShowing());
    }
}
