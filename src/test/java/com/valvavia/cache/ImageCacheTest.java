/*
 * Checks ImageCache's loading marker through the shared singleton, so the two tests use distinct
 * keys to avoid seeing each other's entries. The first call for a key returns null and marks the
 * key as loading. Later calls return Cache.LOADING until finishLoading either stores a bitmap or,
 * when given null, clears the mark.
 */
package com.valvavia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private final ImageCache cache = ImageCache.INSTANCE;

    @Test
    public void aLoadIsMarkedThenServedFromMemoryAndDisk() throws Exception {
        assertNull(cache.getAndStartIfNecessary("photo_1"));
        assertSame(Cache.LOADING, cache.getAndStartIfNecessary("photo_1"));
        assertNull(cache.getImageIfExists("photo_1"));
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        cache.finishLoading("photo_1", bitmap);
        assertSame(bitmap, cache.getAndStartIfNecessary("photo_1"));

        // Reads the private diskCache field by reflection to confirm the bitmap also reached disk
        // with its 4 by 3 size.
        Field disk = ImageCache.class.getDeclaredField("diskCache");
        disk.setAccessible(true);
        Bitmap fromDisk = ((DiskLruImageCache) disk.get(cache)).getBitmap("photo_1");
        assertEquals(4, fromDisk.getWidth());
        assertEquals(3, fromDisk.getHeight());
    }

    @Test
    public void aFailedLoadDropsTheMarker() {
        assertNull(cache.getAndStartIfNecessary("photo_2"));
        cache.finishLoading("photo_2", null);
        assertNull(cache.getAndStartIfNecessary("photo_2"));
        assertSame(Cache.LOADING, cache.getAndStartIfNecessary("photo_2"));
    }
}
