/*
 * Checks how the VideoInfoManager singleton keeps the episode index within the list and holds on
 * to the last good video info. State carries over between tests because the instance is shared.
 */
package com.rallebex.videoinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoManagerTest {
    private final VideoInfoManager manager = VideoInfoManager.getInstance();

    @Test
    public void episodesStayInsideTheList() {
        // The videoIndex of 1 selects QmB, the last of two entries, so there is no next URL.
        manager.updateVideoInfo("{\"videoIndex\":1,\"list\":[{\"hash\":\"QmA\"},{\"hash\":\"QmB\"}]}");
        assertEquals("QmB", manager.getVideoHash());
        assertFalse(manager.hasNextUrl());
        manager.setVideoIndex(0);
        assertTrue(manager.hasNextUrl());
        // Index 2 lies past the end of the list; the hash is expected to be empty, not an error.
        manager.setVideoIndex(2);
        assertEquals("", manager.getVideoHash());

        List<String> urls = new ArrayList<>();
        // For an index past the end the callback is not called at all, so only the index 1 URL on
        // the local gateway is collected.
        manager.getVideoUrlByIndex(1, urls::add);
        manager.getVideoUrlByIndex(2, urls::add);
        assertEquals(List.of("http://127.0.0.1:8080/ipfs/QmB"), urls);
    }

    @Test
    public void aBadUpdateKeepsTheVideo() {
        manager.updateVideoInfo("{\"title\":\"Kept\",\"list\":[]}");
        // Input that is not JSON leaves the earlier info in place, so the title is still Kept and
        // the empty list still gives an empty hash.
        manager.updateVideoInfo("{not json");
        assertEquals("Kept", manager.getTitle());
        assertEquals("", manager.getVideoHash());
    }
}
