/*
 * Checks that AudioCacheManager gives different save paths to two URLs that share a file name, and
 * that it reports a recorded download only while that file exists on disk.
 */
package com.tortatix.activity.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tortatix.activity.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheManagerTest {
    @Test
    public void savePathsAndCachedDownloads() throws Exception {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication(), null);
        AudioCacheManager cache = AudioCacheManager.getInstance();
        String url = "http://a.test/x/voice.ptt";
        String path = cache.getSavePath(url);
        // Both URLs end in voice.ptt, so the save path must depend on more than the last path
        // segment.
        assertNotEquals(path, cache.getSavePath("http://a.test/y/voice.ptt"));

        assertEquals("", cache.getCachedFilePath(url));
        new File(path).createNewFile();
        cache.recordDownload(url, path);
        assertEquals(path, cache.getCachedFilePath(url));
        // The record itself is kept, so the lookup is expected to fall back to empty once the file
        // is gone.
        new File(path).delete();
        assertEquals("", cache.getCachedFilePath(url));
    }
}
