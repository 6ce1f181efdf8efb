/*
 * Checks several custom views with Robolectric. It covers how MessageBox lays out its title, text,
 * buttons and item list, and calls the listeners. It also covers how MoreTextView turns a
 * bracketed image URL into an ImageSpan that a download later updates, and which notification
 * NotificationView posts. Each test uses a plain Activity as host and context, and reads dialogs
 * through ShadowDialog.getLatestDialog.
 */
package com.valvavia.view;

import static com.valvavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvavia.R;
import com.valvavia.cache.ImageCache;
import com.valvavia.ui.MainActivity;
import com.valvavia.utils.ResourceIDFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import stubs.HelpDeskServer;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void messageBoxShowsTitleAndMessageOnlyWhenSet() {
        new MessageBox(activity).setMessage("正文").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no title set, the title view is GONE; with no buttons set, dialogBtn is not in the
        // layout at all.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogTitle).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialogText).getVisibility());
        assertEquals("正文", ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString());
        assertNull(dialog.findViewById(R.id.dialogBtn));
    }

    @Test
    public void messageBoxButtonsCallTheirListenerOrDismiss() {
        // A single button uses dialogBtn only; with a null listener, a click dismisses the dialog.
        new MessageBox(activity).setTitle("温馨提示").setButton1("确定", null).show();
        Dialog single = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, single.findViewById(R.id.dialogTitle).getVisibility());
        assertNull(single.findViewById(R.id.dialogLeftBtn));
        single.findViewById(R.id.dialogBtn).performClick();
        assertFalse(single.isShowing());

        AtomicReference<MessageBox> clicked = new AtomicReference<MessageBox>();
        // With two buttons, the left and right views replace dialogBtn; a listener gets the
        // MessageBox itself, and the dialog stays open.
        MessageBox box = new MessageBox(activity).setButton1("取消", null).setButton2("好", clicked::set);
        box.show();
        Dialog dual = ShadowDialog.getLatestDialog();
        assertNull(dual.findViewById(R.id.dialogBtn));
        dual.findViewById(R.id.dialogRightBtn).performClick();
        assertSame(box, clicked.get());
        assertTrue(dual.isShowing());
        // The left button's null listener dismisses, just as a single button's does.
        dual.findViewById(R.id.dialogLeftBtn).performClick();
        assertFalse(dual.isShowing());
    }

    @Test
    public void messageBoxItemsReportTheClickedPosition() {
        AtomicReference<Integer> position = new AtomicReference<Integer>();
        new MessageBox(activity).setItems(new CharSequence[] {"拍照", "相册"}, (box, id) -> position.set(id)).show();
        // The item list is found as the last child of the layout that holds the title view.
        LinearLayout main = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle).getParent();
        ListView items = (ListView) main.getChildAt(main.getChildCount() - 1);
        assertEquals("相册", items.getAdapter().getItem(1));
        // Clicking row 1 must pass 1 to the items listener.
        items.performItemClick(null, 1, 1);
        assertEquals(Integer.valueOf(1), position.get());
    }

    @Test
    public void moreTextViewShowsAPlaceholderThenTheDownloadedImage() throws Exception {
        String address = activity.getString(R.string.server_address);
        HelpDeskServer server = HelpDeskServer.start(Uri.parse(address).getPort(), "stubs/helpdesk.txt");
        try {
            // The URL is the server address with "files/sample.png" appended, served by
            // HelpDeskServer.
            String url = address + "files/sample.png";
            MoreTextView view = new MoreTextView(activity);
            // The bracketed URL becomes one ImageSpan; before any download, its bitmap is 32 high.
            view.setText("如下图：[" + url + "]");
            ImageSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ImageSpan.class);
            assertEquals(1, spans.length);
            assertEquals(32, ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getHeight());

            // When the download finishes, the last span's bitmap must become 16 high, while the
            // cached bitmap is 32 wide.
            waitFor(() -> {
                ImageSpan[] now = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ImageSpan.class);
                return ((BitmapDrawable) now[now.length - 1].getDrawable()).getBitmap().getHeight() == 16;
            });
            assertEquals(32, ImageCache.INSTANCE.getImageIfExists(url).getWidth());

            // A row that gets new text before its download finishes keeps the new text.
            String other = url + "?recycled";
            view.setText("[" + other + "]");
            view.setText("新内容");
            // Waiting until the image is cached ensures the download finished before the text is
            // checked.
            waitFor(() -> ImageCache.INSTANCE.getImageIfExists(other) != null);
            assertEquals("新内容", view.getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void notificationOpensMainActivity() throws Exception {
        // Setting the finder's static context to null means any ResourceIDFinder lookup would
        // throw NullPointerException. The notification must therefore be built without it.
        Field finderContext = ResourceIDFinder.class.getDeclaredField("mContext");
        finderContext.setAccessible(true);
        finderContext.set(null, null);
        new NotificationView(activity, "您有新的回复");

        // The notification is posted under id 101; its flags must be exactly FLAG_AUTO_CANCEL and
        // its layout view_custom.
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(101);
        assertNotNull(notification);
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        assertEquals(R.layout.view_custom, notification.contentView.getLayoutId());
        // The RemoteViews are inflated into a real view so the text they set can be read.
        View content = notification.contentView.apply(activity, new FrameLayout(activity));
        assertEquals("您有新的回复", ((TextView) content.findViewById(R.id.tv_custom_content)).getText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
