package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebDAVNavTest {

    @Test
    public void mainScreenShowsSavedAccountAsRow() {
        AppModel model = AppModel.getInstance();
        model.initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setCommonName("Home server");
        account.setUsername("alice");
        account.setPassword("secret");
        account.setRootURI("http://localhost:8080/");
        model.addServer(account);

        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.findViewById(android.R.id.list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        List<String> rows = Screens.rows(list);
        assertEquals("Home server | alice", rows.get(0));
    }
}
