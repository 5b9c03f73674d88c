/*
 * Robolectric tests for SDK helpers that are called from outside their package: the query history
 * in CafePreferences, the defaults it returns before anything is saved, ByteLengthInputFilter
 * attached to an EditText, and the host check in GlinkConfigure.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import com.naver.glink.android.sdk.GlinkConfigure;
import com.naver.glink.android.sdk.GlinkSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The SDK's helpers with public calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepNewestQueriesFirstAndFallBackForUnsetValues() {
        // Adding "a" again moves it to the front instead of storing it twice, so the history reads
        // newest first: [a, b].
        CafePreferences.addQueryHistory(app, "a");
        CafePreferences.addQueryHistory(app, "b");
        CafePreferences.addQueryHistory(app, "a");
        assertEquals(Arrays.asList("a", "b"), CafePreferences.getQueryHistories(app));
        // Twenty-five more queries overflow the history, so its size is capped at
        // MAX_QUERY_HISTORY and the newest query, q24, leads the list.
        for (int i = 0; i < 25; i++) {
            CafePreferences.addQueryHistory(app, "q" + i);
        }
        assertEquals(CafePreferences.MAX_QUERY_HISTORY, CafePreferences.getQueryHistories(app).size());
        assertEquals("q24", CafePreferences.getQueryHistories(app).get(0));
        CafePreferences.removeQueryHistory(app, "q24");
        assertFalse(CafePreferences.getQueryHistories(app).contains("q24"));

        // This test never saves these values, so each read returns its default: the game-user
        // field name, a widget x of -1, transparency on and recording off.
        assertEquals("게임 ID", CafePreferences.loadGameUser(app).fieldName);
        assertEquals(-1, CafePreferences.loadWidgetPosition(app).x);
        assertTrue(CafePreferences.isTransparent(app));
        assertFalse(CafePreferences.isUseRecord(app));
    }

    @Test
    public void byteLengthFilterCountsKoreanAsTwoBytesAndConfigureKnowsItsHosts() {
        EditText field = new EditText(app);
        // Each Korean syllable counts as 2 bytes, so of the 11 syllables (22 bytes), only the
        // first 10 (20 bytes) fit under the limit of 20.
        field.setFilters(new InputFilter[]{new ByteLengthInputFilter(20)});
        field.setText("가나다라마바사아자차카");
        assertEquals("가나다라마바사아자차", field.getText().toString());
        // The text already holds 20 bytes, so the filter refuses the appended one-byte "a" and the
        // length stays at 20.
        field.append("a");
        assertEquals(20, ByteLengthInputFilter.getByteLength(field.getText().toString()));

        // The open API URL's host counts as known, while the cafe URL's host does not.
        GlinkConfigure configure = GlinkSdk.getConfigure();
        assertTrue(configure.isKnownHost(configure.urls.openApiUrl));
        assertFalse(configure.isKnownHost(configure.urls.cafeUrl));
    }
}
