/*
 * Runs ImageDetailFragment inside a bare FragmentActivity under Robolectric and pumps the main
 * looper until its background load finishes. A readable file must end up in the image view, and an
 * unreadable path must show the 下载错误 toast; in both cases the loading view must become GONE. A
 * fragment removed before its load fails must still hide the loading view but show no toast.
 */
package com.valvavia.fragment;

import static com.valvavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.valvavia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailFragmentTest {

    private static ImageDetailFragment show(String url) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageDetailFragment fragment = ImageDetailFragment.newInstance(url);
        // commitNow attaches the fragment synchronously, so getView is ready when show returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void aFileLoadsIntoTheImage() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        // The sample is copied to a temporary file so the fragment receives a plain absolute path.
        Files.copy(Paths.get("stubs/files/sample.png"), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        View root = show(file.getAbsolutePath()).getView();
        ImageView image = root.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aMissingFileShowsTheFailureToast() {
        View root = show("/no/such/photo.png").getView();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("下载错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aFailureAfterLeavingShowsNoToast() {
        ImageDetailFragment fragment = show("/no/such/photo.png");
        View root = fragment.getView();
        // Removing the fragment before waiting makes the failure arrive after the fragment has
        // left its activity.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor(() -> root.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertNull(ShadowToast.getLatestToast());
    }
}
