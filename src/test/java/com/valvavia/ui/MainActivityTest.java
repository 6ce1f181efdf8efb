package com.valvavia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valvavia.R;
import com.valvavia.app.KF5Application;
import com.valvavia.kf5sdk.HelpCenterActivity;
import com.valvavia.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHelpCenterWithTheSettingsAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KF5Application app = KF5Application.getInstance();
        UserInfo person = app.getPerson();
        assertEquals(app.getString(R.string.app_id), person.getApp_id());
        assertEquals(app.getString(R.string.user_email), person.getEmail());
        assertEquals(app.getString(R.string.user_password), person.getPassword());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpCenterActivity.class.getName(), next.getComponent().getClassName());
        HelpCenterActivity home = Robolectric.buildActivity(HelpCenterActivity.class, next).setup().get();
        assertNull(ShadowToast.getLatestToast());
        TextView title = home.findViewById(R.id.title);
        assertEquals(app.getString(R.string.area_list), title.getText().toString());
    }
}
