/*
 * Launches MainActivity while HelpDeskServer listens on the port of the server_address setting. It
 * checks that the shared UserInfo is built from the app_id, user_email and user_password strings.
 * It then builds HelpCenterActivity from the Intent MainActivity started and checks that the home
 * screen opens with no toast, shows the area_list title and lists the server's two categories.
 */
package com.valvavia.ui;

import static com.valvavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.R;
import com.valvavia.app.KF5Application;
import com.valvavia.kf5sdk.HelpCenterActivity;
import com.valvavia.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.HelpDeskServer;

/** Starts the app from its launcher, with the help-desk stand-in serving on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private HelpDeskServer server;

    @Before
    public void startServer() throws Exception {
        String address = RuntimeEnvironment.getApplication().getString(R.string.server_address);
        server = HelpDeskServer.start(Uri.parse(address).getPort(), "stubs/helpdesk.txt");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensHelpCenterWithTheSettingsAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account is read from the application instance after MainActivity has run.
        KF5Application app = KF5Application.getInstance();
        UserInfo person = app.getPerson();
        assertEquals(app.getString(R.string.app_id), person.getApp_id());
        assertEquals(app.getString(R.string.user_email), person.getEmail());
        assertEquals(app.getString(R.string.user_password), person.getPassword());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the captured Intent, so it gets whatever extras MainActivity
        // put in it.
        HelpCenterActivity home = Robolectric.buildActivity(HelpCenterActivity.class, next).setup().get();
        // No toast shows that startup reported no error.
        assertNull(ShadowToast.getLatestToast());
        TextView title = home.findViewById(R.id.title);
        assertEquals(app.getString(R.string.area_list), title.getText().toString());

        // The home screen signs in to the stand-in and lists its two categories.
        ListView list = home.findViewById(R.id.help_center_listview);
        // Categories load asynchronously after sign-in, so the test polls for exactly two rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("新手入门", list.getAdapter().getItem(0).toString());
        assertEquals("常见问题", list.getAdapter().getItem(1).toString());
    }
}
