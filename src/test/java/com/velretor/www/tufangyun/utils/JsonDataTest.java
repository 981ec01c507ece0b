/*
 * Checks under Robolectric how JsonData reads server text: text that does not parse, absent keys
 * and JSON null, objects nested several levels, and which values list elements. Each case reads
 * values with optString, optInt, optJson, length and toArrayList.
 */
package com.velretor.www.tufangyun.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** JsonData's rules, which every screen's parsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {

    @Test
    public void textThatIsNotJsonGivesAnEmptyJsonData() {
        // An HTML error page must not throw here; every reader then gives its empty default.
        JsonData data = JsonData.create("<html>502 Bad Gateway</html>");
        assertEquals(0, data.length());
        assertEquals("", data.optString("code"));
        assertEquals(0, data.optInt("code"));
        assertEquals(0, data.toArrayList().size());
    }

    @Test
    public void missingKeysAndJsonNull() {
        JsonData data = JsonData.create("{\"code\":200000,\"driver_name\":null}");
        assertEquals(200000, data.optInt("code"));
        assertEquals("200000", data.optString("code"));
        assertEquals("", data.optString("message"));
        // JSON null reads as the text "null", not as the empty string that a missing key gives.
        assertEquals("null", data.optString("driver_name"));
        assertEquals(0, data.optJson("data").length());
    }

    @Test
    public void nestedValuesComeBackAsTheirJsonText() {
        JsonData data = JsonData.create("{\"data\":{\"userinfo\":{\"authinfo\":{\"auth_token\":\"t1\"}}}}");
        // optString on an object returns its JSON text, so each deeper level needs another create.
        String userinfo = data.optJson("data").optString("userinfo");
        assertEquals("t1", JsonData.create(JsonData.create(userinfo).optString("authinfo")).optString("auth_token"));
    }

    @Test
    public void arraysListTheirElementsAndOnlyArraysDo() {
        JsonData data = JsonData.create("{\"items\":[{\"hash\":\"a\"},{\"hash\":\"b\"}],\"_meta\":{\"pageCount\":2}}");
        ArrayList<JsonData> items = data.optJson("items").toArrayList();
        assertEquals(2, items.size());
        assertEquals(2, data.optJson("items").length());
        assertEquals("b", items.get(1).optString("hash"));
        // An object with fields still lists no elements. The array's text from optString parses
        // back to the same two elements.
        assertEquals(0, data.optJson("_meta").toArrayList().size());
        assertEquals(2, JsonData.create(data.optString("items")).toArrayList().size());
    }
}
