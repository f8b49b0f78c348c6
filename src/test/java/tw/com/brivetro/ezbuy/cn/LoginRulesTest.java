/*
 * Checks, without driving any screen, the rules that sign-up and login depend on. These are how a
 * gateway reply's SysCode becomes a GatewayResult, how the JSON helpers treat missing keys and bad
 * input, and the password length and character rule. They also cover how the push token is kept in
 * preferences and what logging out clears. Each test stands alone and reads or writes preferences
 * directly.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.brivetro.ezbuy.cn.litepush.LitePushConfig;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushConstants;
import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants.GatewayResult;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.webservice.WebServiceResult;

/** The rules that signing up and logging in rest on. */
public class LoginRulesTest extends TestSupport {

    @Test
    public void gatewayCodesMapToResultsAndOnlyErrorsDropTheData() {
        // SysCode 200, 201, 401 and 500 map to pass, needSmsVerify, invalid and fail. The Data
        // object comes back as its JSON text.
        assertEquals(GatewayResult.pass, new WebServiceResult("{\"SysCode\":200,\"Data\":{\"A\":1}}").getResultCode());
        assertEquals("{\"A\":1}", new WebServiceResult("{\"SysCode\":200,\"Data\":{\"A\":1}}").getResultData());
        assertEquals(GatewayResult.needSmsVerify, new WebServiceResult("{\"SysCode\":201}").getResultCode());
        assertEquals(GatewayResult.invalid, new WebServiceResult("{\"SysCode\":401}").getResultCode());
        assertEquals(GatewayResult.fail, new WebServiceResult("{\"SysCode\":500}").getResultCode());
        // Any other code, here 404, gives error. For error the SysMsg is kept but Data is dropped,
        // even though the reply carries it.
        WebServiceResult other = new WebServiceResult("{\"SysCode\":404,\"SysMsg\":\"gone\",\"Data\":\"x\"}");
        assertEquals(GatewayResult.error, other.getResultCode());
        assertEquals("gone", other.getResultMessage());
        assertNull(other.getResultData());
        // A null reply also gives error, and text that is not JSON still yields an empty message
        // rather than null.
        assertEquals(GatewayResult.error, new WebServiceResult(null).getResultCode());
        assertEquals("", new WebServiceResult("not json").getResultMessage());
    }

    @Test
    public void jsonHelpersNeverReturnNullForStrings() throws Exception {
        JSONObject json = new JSONObject("{\"S\":\"a\",\"N\":\"7\",\"O\":{\"k\":1},\"L\":[1,2]}");
        assertEquals("a", Utility.getStringFromJSonObject(json, "S"));
        // A missing key or a null object both give an empty string from the string getter.
        assertEquals("", Utility.getStringFromJSonObject(json, "missing"));
        assertEquals("", Utility.getStringFromJSonObject(null, "S"));
        // A nested object comes back from the string getter as JSON text, which getJSONObject
        // parses again.
        assertEquals(1, Utility.getJSONObject(Utility.getStringFromJSonObject(json, "O")).getInt("k"));
        assertEquals(2, Utility.getJSonArrayFromJSonObject(json, "L").length());
        assertNull(Utility.getJSonArrayFromJSonObject(json, "missing"));
        // The int getter accepts a number stored as the string "7".
        assertEquals(7, Utility.getIntFromJSonObject(json, "N"));
        // Malformed or null input to the parsers gives null rather than an exception.
        assertNull(Utility.getJSONObject("["));
        assertNull(Utility.getJSONArray(null));
        assertEquals("v", Utility.putObjectToJSONObject(new JSONObject(), "k", "v").getString("k"));
    }

    @Test
    public void passwordRuleTakesSixToSixteenLettersOrDigits() {
        // Six and sixteen characters are the accepted ends of the range. Five, seventeen, a space
        // or an empty string are refused.
        assertTrue(Utility.checkPasswordRule("abc123"));
        assertTrue(Utility.checkPasswordRule("abcdefgh12345678"));
        assertFalse(Utility.checkPasswordRule("abc12"));
        assertFalse(Utility.checkPasswordRule("abcdefgh123456789"));
        assertFalse(Utility.checkPasswordRule("abc 123"));
        assertFalse(Utility.checkPasswordRule(""));
    }

    @Test
    public void pushTokenIsStoredEncryptedAndReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        LitePushConfig config = LitePushConfig.getInstance(app);
        // Before any token is set, the getter reports "0".
        assertEquals("0", config.getPushToken());
        config.setPushToken("token-1");
        assertEquals("token-1", config.getPushToken());
        // The raw preference under the same key differs from the token and does not contain its
        // text, so the value is encoded on write and decoded on read.
        String stored = config.getSharedPreferences().getString(LitePushConstants.PREF_KEY_PUSH_TOKEN, null);
        assertNotEquals("token-1", stored);
        assertFalse(stored.contains("token"));
    }

    @Test
    public void loggingOutClearsTheMemberButKeepsTheDevice() {
        EzBuySharePreference.setMemberId("m1");
        EzBuySharePreference.setAccount("a1");
        EzBuySharePreference.setDXID("d1");
        EzBuySharePreference.setSkipTeach(true);
        // Login is set true and then false so that the logout path runs. The member id and account
        // are emptied, while the DXID and the skip-tutorial flag survive.
        EzBuySharePreference.setLoginStatus(true);
        EzBuySharePreference.setLoginStatus(false);
        assertEquals("", EzBuySharePreference.getMemberId());
        assertEquals("", EzBuySharePreference.getAccount());
        assertEquals("d1", EzBuySharePreference.getDXID());
        assertTrue(EzBuySharePreference.getSkipTeach());
    }
}
