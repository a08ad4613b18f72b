/*
 * Checks that a search sends the torrent hashes it finds to the stub server once each, and that
 * turning uploads off sends nothing. Each test starts from an empty server store, logs in through
 * TestApp.start, searches and then compares the stub's stored list with the expected JSON.
 */
package com.zalraria.magbear;

import static org.junit.Assert.assertEquals;

import com.zalraria.magbear.service.AppSettings;
import com.zalraria.magbear.ui.SearchMainFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Stub endpoint that lists the hashes received for the test device, as a JSON array.
     */
    private static final String STORED = "http://api.service.example:3331/stub/infohashes?device_id=" + TestApp.DEVICE;
    private static final String FOUND = "[\"418AEDB0E1ECA0B453EC6C0E5D3025F0BC9E6006\", \"516689B17102EC0BF67E34B8E4AA1BA21B20CDD8\", "
            + "\"8EBC9926BF8EB4800C25D5C96BB7EE7A928BE729\"]";

    @Before
    public void clearServer() throws Exception {
        // Empties the stub's store so each test, and the second half of the first test, sees only
        // its own uploads.
        TestApp.stub("DELETE", "http://api.service.example:3331/stub/infohashes");
    }

    @Test
    public void searchUploadsItsUniqueHashesOnceAndNeverAgain() throws Exception {
        MainActivity activity = TestApp.start();
        SearchMainFragment main = activity.searchFragment;
        TestApp.search(activity, "linux");
        // The upload runs in the background, so the test waits on the fragment's record of sent
        // hashes.
        TestApp.until("upload", () -> main.uploadedInfohashes.size() == 3);
        assertEquals(FOUND, TestApp.stub("GET", STORED));

        clearServer();
        // The first hash is a lower-case copy of one already sent, so only the second one is new.
        main.uploadInfohashBatch(new ArrayList<>(List.of("8ebc9926bf8eb4800c25d5c96bb7ee7a928be729", "992958d381f8f58c10707395b7aa1b8b3e51013e")));
        TestApp.until("second upload", () -> main.uploadedInfohashes.size() == 4);
        // The repeated hash is not sent again even with different case, and the new one is stored
        // upper-cased.
        assertEquals("[\"99EA369037E897A25002ED9C7234C0EA0022CBE2\"]", TestApp.stub("GET", STORED));
    }

    @Test
    public void switchOffSendsNothing() throws Exception {
        MainActivity activity = TestApp.start();
        AppSettings.infohashUploadEnabled = false;
        TestApp.search(activity, "linux");
        // Calls the upload directly too, so an empty result cannot come from the upload never
        // being triggered.
        activity.searchFragment.uploadInfohashes();
        assertEquals(0, activity.searchFragment.uploadedInfohashes.size());
        assertEquals("[]", TestApp.stub("GET", STORED));
    }
}
