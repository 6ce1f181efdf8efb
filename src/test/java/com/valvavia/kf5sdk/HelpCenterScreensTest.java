/*
 * Drives the help-center screens through Robolectric against HelpDeskServer, which is fed from
 * stubs/helpdesk.txt and bound to the port of the app's server_address setting. Each test starts a
 * screen, with "id" and "title" extras when an id is given, then waits for the ListView adapter to
 * reach an exact row count or for a message box to appear. It then clicks rows or views and checks
 * the Intent the screen started. Sign-in state lives in the application's base string, a Base64
 * credential stored after login. The tests read it, corrupt the account or clear it to force a new
 * login.
 */
package com.valvavia.kf5sdk;

import static com.valvavia.TestSupport.dialogText;
import static com.valvavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvavia.R;
import com.valvavia.app.KF5Application;
import com.valvavia.model.UserInfo;
import com.valvavia.view.ProgressDialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubs.HelpDeskServer;

/** The help-center screens against the stand-in server, on the settings' port. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterScreensTest {

    private HelpDeskServer server;
    private KF5Application app;
    /**
     * These are the three screens that load a list and each offer search; the failure tests loop
     * over them.
     */
    private final List<Class<? extends Activity>> listScreens = Arrays.asList(HelpCenterActivity.class,
            HelpCenterTypeActivity.class, HelpCenterTypeChildActivity.class);

    @Before
    public void startServer() throws Exception {
        app = (KF5Application) RuntimeEnvironment.getApplication();
        // The port is taken from the settings address so the app's own configured URL reaches this
        // server.
        server = HelpDeskServer.start(Uri.parse(app.getString(R.string.server_address)).getPort(), "stubs/helpdesk.txt");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A null id adds no extras, so the screen loads its full list; setup() runs the lifecycle up
     * to resume, which starts loading.
     */
    private <T extends Activity> T start(Class<T> screen, String id, String title) {
        Intent intent = new Intent(app, screen);
        if (id != null) {
            intent.putExtra("id", id).putExtra("title", title);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView waitForRows(Activity screen, int listId, int rows) {
        ListView list = screen.findViewById(listId);
        // Waiting for the exact count, not just any adapter, keeps an empty or partly filled list
        // from passing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static Intent clickRow(Activity screen, ListView list, int position, Class<?> opens) {
        // The view may be null here; position and id are the same number, and
        // getNextStartedActivity returns the Intent the click started.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    private void waitForMessageBox(String message) {
        // First waits until the latest dialog has a dialogText view; the title must then be "温馨提示"
        // and the text must match.
        waitFor(() -> dialogText(R.id.dialogText) != null);
        assertEquals("温馨提示", dialogText(R.id.dialogTitle));
        assertEquals(message, dialogText(R.id.dialogText));
    }

    @Test
    public void homeSignsInOnceThenListsCategories() {
        HelpCenterActivity home = start(HelpCenterActivity.class, null, null);
        ListView list = waitForRows(home, R.id.help_center_listview, 2);
        // The stored credential is Base64 with NO_WRAP; decoded, it must begin with
        // "10001/jwttoken:".
        String credential = new String(Base64.decode(app.getBaseString(), Base64.NO_WRAP));
        assertTrue(credential, credential.startsWith("10001/jwttoken:"));
        assertEquals("新手入门", list.getAdapter().getItem(0).toString());

        Intent next = clickRow(home, list, 0, HelpCenterTypeActivity.class);
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("新手入门", next.getStringExtra("title"));

        // With the credential stored, the categories come without a new login (a new token).
        waitForRows(start(HelpCenterActivity.class, null, null), R.id.help_center_listview, 2);
        // An unchanged decoded credential shows the second home screen reused it instead of
        // signing in again.
        assertEquals(credential, new String(Base64.decode(app.getBaseString(), Base64.NO_WRAP)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // Reflection puts "wrong" into the private password of the application's shared UserInfo,
        // so every login the three screens try is refused.
        Field password = UserInfo.class.getDeclaredField("password");
        password.setAccessible(true);
        password.set(app.getPerson(), "wrong");
        for (Class<? extends Activity> screen : listScreens) {
            start(screen, null, null);
            waitForMessageBox("账号或密码错误");
            assertLoadingClosed();
        }
        // A refused login must leave no credential stored.
        assertEquals(null, app.getBaseString());
    }

    private static void assertLoadingClosed() {
        // Every dialog shown so far is checked, so any progress dialog still showing fails the
        // test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialogView && dialog.isShowing());
        }
    }

    @Test
    public void refusalsCloseTheLoadingDialog() throws Exception {
        // The HelpDeskServer must stop first to free the settings' port for the refusing server
        // below.
        server.stop();
        // Signs anyone in, then refuses every other request.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(Uri.parse(app.getString(R.string.server_address)).getPort()), 0);
        refusing.createContext("/", exchange -> {
            boolean login = exchange.getRequestURI().getPath().endsWith("/login");
            // Any path ending in /login gets a token "t"; everything else gets error 1 with the
            // message "服务暂停".
            byte[] body = (login ? "{\"user\":{\"jwt_token\":\"t\"}}" : "{\"error\":1,\"message\":\"服务暂停\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            for (Class<? extends Activity> screen : listScreens) {
                // Clearing the credential makes the first start of each screen sign in again.
                app.setBaseString(null);
                Activity shown = null;
                // Signing in first, then with the stored credential (for one category or forum).
                for (String id : new String[] {null, "1"}) {
                    // With a null id the screen signs in and lists everything; with "1" it uses
                    // the stored credential and loads one category or forum. Both must show the
                    // refusal.
                    shown = start(screen, id, "");
                    waitForMessageBox("服务暂停");
                    assertLoadingClosed();
                }
                // Search is not driven on the posts screen in this loop.
                if (screen != HelpCenterTypeChildActivity.class) {
                    submitSearch(shown, "密码");
                    waitForMessageBox("服务暂停");
                    assertLoadingClosed();
                }
            }
        } finally {
            refusing.stop(0);
        }
    }

    private static void submitSearch(Activity screen, String text) {
        // Tapping the reminder must first reveal the search layout before the text field and
        // submit button are used.
        screen.findViewById(R.id.serch_reminder_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_layout_content).getVisibility());
        ((TextView) screen.findViewById(R.id.search_content_edittext)).setText(text);
        screen.findViewById(R.id.submit_textview).performClick();
    }

    private static ListView search(Activity screen, String text, int listId, int rows) {
        submitSearch(screen, text);
        return waitForRows(screen, listId, rows);
    }

    @Test
    public void searchReplacesTheListOnEachListScreen() {
        HelpCenterActivity home = start(HelpCenterActivity.class, null, null);
        ListView categories = waitForRows(home, R.id.help_center_listview, 2);
        // On home, results go to a separate search list that is shown while the category list is
        // set to GONE.
        ListView results = search(home, "续费", R.id.help_center_search_listview, 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, categories.getVisibility());
        Intent next = clickRow(home, results, 0, HelpCenterTypeDetailsActivity.class);
        assertEquals("202", next.getStringExtra("id"));
        assertEquals("VIP会员如何续费", next.getStringExtra("title"));

        HelpCenterTypeActivity forums = start(HelpCenterTypeActivity.class, "1", "新手入门");
        waitForRows(forums, R.id.help_center_listview, 2);
        // On the forum screen, "密码" gives two results, and the second one opens a post.
        clickRow(forums, search(forums, "密码", R.id.help_center_search_listview, 2), 1, HelpCenterTypeDetailsActivity.class);

        HelpCenterTypeChildActivity posts = start(HelpCenterTypeChildActivity.class, "21", "支付问题");
        waitForRows(posts, R.id.help_center_listview, 2);
        // On the posts screen, results replace the rows of help_center_listview itself instead of
        // a separate list.
        clickRow(posts, search(posts, "头像", R.id.help_center_listview, 1), 0, HelpCenterTypeDetailsActivity.class);
    }

    @Test
    public void forumsOfAllOrOfACategory() {
        HelpCenterTypeActivity all = start(HelpCenterTypeActivity.class, null, null);
        // With no id, all three forums are listed, and loading them must have signed in and stored
        // a credential.
        waitForRows(all, R.id.help_center_listview, 3);
        assertTrue(app.getBaseString() != null);

        HelpCenterTypeActivity ofCategory = start(HelpCenterTypeActivity.class, "1", "新手入门");
        ListView forums = waitForRows(ofCategory, R.id.help_center_listview, 2);
        // The title view shows the "title" extra passed in.
        assertEquals("新手入门", ((TextView) ofCategory.findViewById(R.id.title)).getText().toString());
        Intent next = clickRow(ofCategory, forums, 1, HelpCenterTypeChildActivity.class);
        assertEquals("12", next.getStringExtra("id"));
    }

    @Test
    public void postsOfAllOrOfAForum() {
        HelpCenterTypeChildActivity all = start(HelpCenterTypeChildActivity.class, null, null);
        // With no id, all five posts are listed.
        waitForRows(all, R.id.help_center_listview, 5);

        HelpCenterTypeChildActivity ofForum = start(HelpCenterTypeChildActivity.class, "11", "注册与登录");
        ListView posts = waitForRows(ofForum, R.id.help_center_listview, 2);
        Intent next = clickRow(ofForum, posts, 1, HelpCenterTypeDetailsActivity.class);
        assertEquals("102", next.getStringExtra("id"));
        assertEquals("忘记密码怎么办", next.getStringExtra("title"));
    }

    @Test
    public void postShowsTitleAndContentOrTheServersRefusal() {
        // Opening home first signs in, so the details screen starts with a stored credential.
        waitForRows(start(HelpCenterActivity.class, null, null), R.id.help_center_listview, 2);
        HelpCenterTypeDetailsActivity post = start(HelpCenterTypeDetailsActivity.class, "101", "");
        TextView title = post.findViewById(R.id.title);
        // The title arrives asynchronously, so the test waits for it rather than reading it at
        // once.
        waitFor(() -> title.getText().toString().equals("如何注册账号"));
        TextView content = post.findViewById(R.id.content);
        assertEquals("打开应用后点击注册，按提示填写邮箱和密码即可。", content.getText().toString());

        // An unknown post id must show the server's refusal message in a box.
        start(HelpCenterTypeDetailsActivity.class, "999", "");
        waitForMessageBox("帖子不存在");
    }

    @Test
    public void feedbackIsSentOrRefusedWhenEmpty() {
        HelpCenterActivity home = start(HelpCenterActivity.class, null, null);
        waitForRows(home, R.id.help_center_listview, 2);
        home.findViewById(R.id.help_center_connect_us).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        FeedBackActivity empty = start(FeedBackActivity.class, null, null);
        empty.findViewById(R.id.feedback_submit).performClick();
        // An empty submission shows a message, and the screen must stay open.
        waitForMessageBox("反馈内容不能为空");
        assertFalse(empty.isFinishing());

        FeedBackActivity feedback = start(FeedBackActivity.class, null, null);
        ((TextView) feedback.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // A filled submission finishes the screen; the server must have recorded the text and a
        // toast confirms it.
        waitFor(feedback::isFinishing);
        assertEquals("希望增加夜间模式", server.getFeedback().get(0));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returnClosesEveryScreen() {
        Class<?>[] screens = {HelpCenterActivity.class, HelpCenterTypeActivity.class, HelpCenterTypeChildActivity.class,
                HelpCenterTypeDetailsActivity.class, FeedBackActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets id "1" so the ones that need an id can start, and return_img must
            // finish each of them.
            Activity activity = start(screen.asSubclass(Activity.class), "1", "");
            activity.findViewById(R.id.return_img).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
