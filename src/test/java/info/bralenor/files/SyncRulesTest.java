/*
 * Checks the compare and run rules of SyncUtil directly, without the sync screens. A pair of the
 * phone folder and the server's box/ folder is saved, begin() starts a comparison, preview() turns
 * the change lists into a sorted text, and run() marks items and calls startSync on the same util.
 * The Heard listener records what SyncUtil reports, and the helpers poll its fields, so preview
 * must come before run. The cases cover new, changed and deleted files on each side, tree listing,
 * conflicts, direction, the delete flag, single level, failures and encoded folder names.
 */
package info.bralenor.files;

import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.FSSyncItem;
import info.bralenor.files.models.Sync;
import info.bralenor.files.utils.SyncListener;
import info.bralenor.files.utils.SyncUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The diff and run rules of SyncUtil, driven as the sync screens drive it, against the WebDAV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest extends SyncFixture {

    /** What the screens hear from SyncUtil. */
    static class Heard implements SyncListener {
        /**
         * complete is set when a comparison ends, reset when a run ends and error on failure. The
         * helpers wait on these fields.
         */
        SyncUtil complete;
        boolean reset;
        String error;

        public void onRefresh() {
        }

        public void onError(String message) {
            error = message;
        }

        public void onMessage(String message) {
        }

        public void onSyncComplete(SyncUtil sender) {
            complete = sender;
        }

        public void onReset() {
            reset = true;
        }

        public void onSyncFinished() {
        }
    }

    Activity screen;
    SyncUtil util;

    /** Saves a sync of the phone folder with the server folder "box/", as the editor does. */
    Sync define(int type, boolean allowDelete, int level) {
        model.setCurrentServer(account);
        Sync sync = new Sync(account.getId());
        sync.setName("Box");
        sync.setLocalUri(local.getPath() + "/");
        sync.setRemoteUri(davRoot + "box/");
        sync.setType(type);
        sync.setAllowDelete(allowDelete);
        sync.setLevel(level);
        model.saveSync(sync, false);
        return sync;
    }

    /** Starts a run as the sync button does; the listener hears how it ends. */
    Heard begin() {
        // The DAV client is reset and set up from the account before every run, so a change to the
        // tree fallback flag takes effect on the next one.
        DavClient client = DavClient.reset();
        client.setBaseUrl(account.getEffectiveUri());
        client.setDirectoryTreeMode(account.getDirTreeFallback());
        // One plain activity serves as the context for every run within a test.
        if (screen == null) {
            screen = Robolectric.buildActivity(Activity.class).setup().get();
        }
        Heard heard = new Heard();
        // A fresh SyncUtil is made for each comparison and kept in util for run().
        util = SyncUtil.createInstance();
        // The first saved pair is always used, so each test defines only one.
        util.begin(screen, (Sync) model.getSyncs().get(0), heard);
        return heard;
    }

    /** Starts a run and returns the non-empty change lists by name. */
    String preview() {
        Heard heard = begin();
        assertTrue(Screens.waitFor(() -> heard.complete != null));
        Map<String, ArrayList<String>> shown = new TreeMap<>();
        HashMap results = util.getSyncResults();
        // Each key names a change list, such as remote_new. Names are sorted, empty lists are
        // dropped and the TreeMap orders the keys, so the text is stable, e.g. {local_new=[c.txt],
        // remote_new=[a.txt]}.
        for (Object key : results.keySet()) {
            ArrayList<String> names = new ArrayList<>();
            for (Object item : (ArrayList) results.get(key)) {
                names.add(((FSSyncItem) item).getFileName());
            }
            names.sort(null);
            if (!names.isEmpty()) {
                shown.put((String) key, names);
            }
        }
        // hasChanges must be true exactly when some list is non-empty.
        assertEquals(!shown.isEmpty(), util.hasChanges());
        return shown.toString();
    }

    /** Marks every item outside the conflicts (or sets the conflicts' action) and runs the sync to its end. */
    void run(int conflictTaps) {
        HashMap results = util.getSyncResults();
        for (Object key : results.keySet()) {
            for (Object item : (ArrayList) results.get(key)) {
                // Conflict items are never marked. Their pending action is toggled conflictTaps
                // times instead: 0 leaves them alone, and 2 makes the server copy win.
                if ("conflicts".equals(key)) {
                    for (int i = 0; i < conflictTaps; i++) {
                        ((FSSyncItem) item).togglePendingAction();
                    }
                } else {
                    ((FSSyncItem) item).setMarked(true);
                }
            }
        }
        Heard heard = new Heard();
        // The util from the last preview is reused with a fresh listener, which is why run must
        // follow preview.
        util.setContext(screen);
        util.setListener(heard);
        util.startSync();
        // The run counts as over once onReset is heard.
        assertTrue(Screens.waitFor(() -> heard.reset));
    }

    /** A first run that copies "a.txt" and "b.txt" of the server and "c.txt" and "d.txt" of the phone across. */
    void baseline(int type, boolean allowDelete) throws Exception {
        define(type, allowDelete, 0);
        write(remote, "box/a.txt", "a");
        write(remote, "box/b.txt", "b");
        write(local, "c.txt", "c");
        write(local, "d.txt", "d");
        preview();
        run(0);
        // An empty second preview shows that the first run saved a baseline both sides now match.
        assertEquals("{}", preview());
    }

    @Test
    public void newChangedAndDeletedOnEachSide() throws Exception {
        baseline(0, true);
        write(remote, "box/a.txt", "a changed");
        assertTrue(new File(remote, "box/b.txt").delete());
        write(remote, "box/e.txt", "e");
        write(local, "c.txt", "c changed");
        assertTrue(new File(local, "d.txt").delete());
        write(local, "f.txt", "f");
        // Each of the six changes lands in its own list, e.g. the phone's deleted d.txt under
        // local_deleted.
        assertEquals("{local_changed=[c.txt], local_deleted=[d.txt], local_new=[f.txt], "
                + "remote_changed=[a.txt], remote_deleted=[b.txt], remote_new=[e.txt]}", preview());
        run(0);
        assertEquals("a changed", read(new File(local, "a.txt")));
        assertFalse(new File(local, "b.txt").exists());
        assertEquals("e", read(new File(local, "e.txt")));
        assertEquals("c changed", read(new File(remote, "box/c.txt")));
        assertFalse(new File(remote, "box/d.txt").exists());
        assertEquals("f", read(new File(remote, "box/f.txt")));
        assertEquals("{}", preview());
    }

    @Test
    public void treeModeListsFolderByFolder() throws Exception {
        account.setDirTreeFallback(true);
        define(0, false, 0);
        write(remote, "box/sub/deep/a.txt", "a");
        write(local, "c.txt", "c");
        // In tree mode the server's folders are listed as items of their own, so sub and deep
        // appear beside a.txt.
        assertEquals("{local_new=[c.txt], remote_new=[a.txt, deep, sub]}", preview());
        run(0);
        assertEquals("a", read(new File(local, "sub/deep/a.txt")));
        assertEquals("c", read(new File(remote, "box/c.txt")));
        assertEquals("{}", preview());
    }

    @Test
    public void conflictWhenChangedOnBothSidesTakesTheChosenSide() throws Exception {
        baseline(0, false);
        write(remote, "box/a.txt", "a server");
        write(local, "a.txt", "a phone!");
        // a.txt changed on both sides since the baseline, so it goes to conflicts and nowhere
        // else.
        assertEquals("{conflicts=[a.txt]}", preview());
        run(2);
        assertEquals("a server", read(new File(local, "a.txt")));
        assertEquals("{}", preview());
    }

    @Test
    public void directionKeepsOneSidesChanges() throws Exception {
        define(1, false, 0);
        write(remote, "box/a.txt", "a");
        write(local, "c.txt", "c");
        // Type 1 keeps only the server's changes, so c.txt is neither listed nor uploaded.
        assertEquals("{remote_new=[a.txt]}", preview());
        run(0);
        assertEquals("a", read(new File(local, "a.txt")));
        assertFalse(new File(remote, "box/c.txt").exists());

        Sync sync = (Sync) model.getSyncs().get(0);
        sync.setType(2);
        model.saveSync(sync, false);
        write(remote, "box/b.txt", "b");
        // After switching to type 2 only the phone's changes count: c.txt is now new, and the
        // server's b.txt is ignored.
        assertEquals("{local_new=[c.txt]}", preview());
        run(0);
        assertEquals("c", read(new File(remote, "box/c.txt")));
        assertFalse(new File(local, "b.txt").exists());
    }

    @Test
    public void deletionsStayWhenDeleteIsNotAllowed() throws Exception {
        baseline(0, false);
        assertTrue(new File(remote, "box/a.txt").delete());
        assertTrue(new File(local, "c.txt").delete());
        // Without allowDelete, deletions are not listed and the copies on the other side stay.
        assertEquals("{}", preview());
        assertTrue(new File(local, "a.txt").exists());
        assertTrue(new File(remote, "box/c.txt").exists());
    }

    @Test
    public void singleLevelLeavesSubfolders() throws Exception {
        define(0, false, 1);
        write(remote, "box/a.txt", "a");
        write(remote, "box/sub/deep.txt", "deep");
        write(local, "c.txt", "c");
        write(local, "lsub/x.txt", "x");
        // Level 1 lists only top-level files, so sub and lsub and everything in them are left out.
        assertEquals("{local_new=[c.txt], remote_new=[a.txt]}", preview());
        run(0);
        assertEquals("a", read(new File(local, "a.txt")));
        assertFalse(new File(local, "sub").exists());
        assertEquals("c", read(new File(remote, "box/c.txt")));
        assertFalse(new File(remote, "box/lsub").exists());
        assertEquals("{}", preview());
    }

    @Test
    public void failedListingIsReportedAndFailedBatchMovesOn() throws Exception {
        Sync sync = define(0, false, 0);
        // Port 1 has no server, so listing fails. onError is heard and onSyncComplete never is.
        sync.setRemoteUri("http://127.0.0.1:1/dav/box/");
        model.saveSync(sync, false);
        Heard heard = begin();
        assertTrue(Screens.waitFor(() -> heard.error != null));
        assertEquals(null, heard.complete);

        sync.setRemoteUri(davRoot + "box/");
        model.saveSync(sync, false);
        write(remote, "box/a.txt", "a");
        write(local, "c.txt", "c");
        assertEquals("{local_new=[c.txt], remote_new=[a.txt]}", preview());
        // a.txt is deleted after the preview, so its download fails. The run still uploads c.txt
        // and records a last-sync time.
        assertTrue(new File(remote, "box/a.txt").delete());
        run(0);
        assertFalse(new File(local, "a.txt").exists());
        assertEquals("c", read(new File(remote, "box/c.txt")));
        assertFalse(((Sync) model.getSyncs().get(0)).getLastSyncText().isEmpty());
    }

    @Test
    public void serverDeletionInAnEncodedFolderDeletesTheLocalCopy() throws Exception {
        Sync sync = define(1, true, 0);
        // The remote folder is given percent-encoded, while the folder on the server has a space
        // in its name.
        sync.setRemoteUri(davRoot + "my%20box/");
        model.saveSync(sync, false);
        write(remote, "my box/a.txt", "a");
        preview();
        run(0);
        assertEquals("a", read(new File(local, "a.txt")));
        assertTrue(new File(remote, "my box/a.txt").delete());
        // The server-side deletion is detected in the encoded folder, and the next run removes the
        // local copy because delete is allowed.
        assertEquals("{remote_deleted=[a.txt]}", preview());
        run(0);
        assertFalse(new File(local, "a.txt").exists());
    }

    @Test
    public void serverIdSetLaterResolvesTheServerUrl() {
        Sync sync = new Sync(-1);
        sync.setRemoteUri("/box/");
        // The pair is created with server id -1 and given the account's id afterwards.
        // getServerUrl then combines the account's effective URI with "box", leaving out the
        // slashes of the remote path.
        sync.setServerId(account.getId());
        assertEquals(account.getEffectiveUri() + "box", sync.getServerUrl());
    }
}
