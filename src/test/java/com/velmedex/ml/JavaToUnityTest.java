/*
 * Robolectric tests of the static senders in JavaToUnity, checked through the list in which
 * UnityPlayer records each message as an {object, method, message} array.
 */
package com.velmedex.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class JavaToUnityTest {

    @Test
    public void nothingIsSentUntilTheObjectNameIsSet() {
        // sentMessages and unityObjectName are static and shared by all tests, so each test resets
        // both before it sends anything.
        UnityPlayer.sentMessages.clear();
        JavaToUnity.unityObjectName = "";
        // While the object name is empty, each sender drops its message, whatever arguments it is
        // given.
        JavaToUnity.send_login(null, "{}");
        JavaToUnity.send_purchase("{}", "sig");
        JavaToUnity.send_unity_common_msg("m", "v");
        assertTrue(UnityPlayer.sentMessages.isEmpty());

        JavaToUnity.unityObjectName = "GameRoot";
        // A true flag goes out as "1", and str_Faild goes out as "0".
        JavaToUnity.send_sdk_Init(null, true);
        JavaToUnity.send_facebook_like(JavaToUnity.str_Faild);
        assertArrayEquals(new String[]{"GameRoot", "sdk_init", "1"}, UnityPlayer.sentMessages.get(0));
        assertArrayEquals(new String[]{"GameRoot", "fb_like_callback", "0"}, UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void purchasesAreUrlEncodedJsonEnvelopes() throws Exception {
        UnityPlayer.sentMessages.clear();
        JavaToUnity.unityObjectName = "GameRoot";
        // Both purchase senders put the purchase JSON under "orijson" and the signature under
        // "signature" in one object, then URL-encode it, so the test decodes with UTF-8 before it
        // parses.
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_10\"}";
        JavaToUnity.send_purchase(purchase, "c2ln");
        JavaToUnity.send_faild_orders(purchase, "c2ln");

        assertEquals("purchase", UnityPlayer.sentMessages.get(0)[1]);
        assertEquals("faild_orders", UnityPlayer.sentMessages.get(1)[1]);
        for (String[] sent : UnityPlayer.sentMessages) {
            JSONObject envelope = new JSONObject(URLDecoder.decode(sent[2], "UTF-8"));
            assertEquals("c2ln", envelope.getString("signature"));
            assertEquals(purchase, envelope.getString("orijson"));
        }
    }
}
