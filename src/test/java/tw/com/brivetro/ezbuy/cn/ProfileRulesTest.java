/*
 * Checks two sets of profile rules. The first two tests build DefaultSettingData straight from
 * JSON and check how the group defaults are read, including the fallbacks for missing, odd or
 * badly typed fields. The third test drives ProfileActivity's version row against the stubbed
 * gateway's appVersion and compares it with the installed "1.0". It restores that value in finally
 * so later tests see the default again.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.profile.ProfileActivity;
import tw.com.brivetro.ezbuy.cn.profile.define.DefaultSettingData;
import tw.com.brivetro.ezbuy.cn.profile.define.DefaultSettingData.FinishGroupTimeType;
import tw.com.brivetro.ezbuy.cn.profile.define.DefaultSettingData.PayType;

/** The rules the profile screens rest on. */
public class ProfileRulesTest extends ProfileSupport {

    @Test
    public void weeklyDefaultsAreReadAndABadPickupPlaceIsSkipped() throws Exception {
        // ReceiveMode mixes two objects with a bare string, and Explain and ServiceCosts both hold
        // the text "null".
        DefaultSettingData data = new DefaultSettingData(new JSONObject("{\"Type\":\"2\",\"EndWeekDate\":\"3\","
                + "\"EndWeekTime\":\"18:30\",\"ReceiveMode\":[{\"StartTime\":\"09:00\",\"EndTime\":\"11:00\",\"Address\":\"A\"},"
                + "\"bad\",{\"Address\":\"B\"}],\"PayMode\":\"3\",\"Explain\":\"null\",\"ServiceCosts\":\"null\",\"StorageCosts\":\"2\"}"));
        assertEquals(FinishGroupTimeType.everyWeek, data.finishGroupTimeType);
        assertEquals(3, data.everyWeekDay);
        assertEquals("18:30", data.everyWeekTime);
        // The "bad" string entry is dropped, so only two places remain, and the second one keeps
        // only its address.
        assertEquals(2, data.arrayTakeProductType.size());
        assertEquals("09:00", data.arrayTakeProductType.get(0).startTime);
        assertEquals("B", data.arrayTakeProductType.get(1).address);
        assertEquals(PayType.payByAll, data.payType);
        // A "null" Explain becomes an empty description, but the same text in ServiceCosts is kept
        // as it is.
        assertEquals("", data.groupDesc);
        assertEquals("null", data.serviceCharge);
        assertEquals("2", data.storageCharge);
    }

    @Test
    public void missingOrOddDefaultsFallBackToDailyAtMidnight() throws Exception {
        // With no JSON at all, the result is daily at 00:00, with no pickup places and no pay
        // type.
        DefaultSettingData none = new DefaultSettingData(null);
        assertEquals(FinishGroupTimeType.everyDay, none.finishGroupTimeType);
        assertEquals("00:00", none.everyDayTime);
        assertEquals("00:00", none.everyWeekTime);
        assertTrue(none.arrayTakeProductType.isEmpty());
        assertEquals(PayType.payNone, none.payType);

        // Type 9 is not a known kind, so the result falls back to daily. EndTime "null" gives
        // 00:00, PayMode 7 maps to no pay type, and a ReceiveMode given as a JSON string is still
        // parsed.
        DefaultSettingData odd = new DefaultSettingData(new JSONObject("{\"Type\":9,\"EndTime\":\"null\",\"PayMode\":7,"
                + "\"ReceiveMode\":\"[{\\\"Address\\\":\\\"A\\\"}]\"}"));
        assertEquals(FinishGroupTimeType.everyDay, odd.finishGroupTimeType);
        assertEquals("00:00", odd.everyDayTime);
        assertNull(odd.payType);
        assertEquals("A", odd.arrayTakeProductType.get(0).address);
        // PayMode is read the same way whether it arrives as the number 1 or as the string "2".
        assertEquals(PayType.payByFace, new DefaultSettingData(new JSONObject("{\"PayMode\":1}")).payType);
        assertEquals(PayType.payByRemittance, new DefaultSettingData(new JSONObject("{\"PayMode\":\"2\"}")).payType);
    }

    @Test
    public void versionsCompareMajorThenMinorAndBadTextIsReported() {
        ProfileActivity profile = openProfile(signUpThroughApp(unique("vr"), "abc12345", "13900000020"));
        try {
            // "2.0" against the installed "1.0" has a higher major part, so the upgrade dialog
            // opens.
            GATEWAY.appVersion = "2.0";
            click(profile, R.id.ll_version);
            assertEquals(string(R.string.app_can_upgrade), dialogMessage());
            dialog().dismiss();

            // "1" has no minor part, so it is reported as a bad version instead of being compared.
            GATEWAY.appVersion = "1";
            click(profile, R.id.ll_version);
            waitForToast(R.string.app_check_upgrade_error);

            // "0.9" is lower than "1.0", so there is nothing to upgrade to.
            GATEWAY.appVersion = "0.9";
            click(profile, R.id.ll_version);
            waitForToast(R.string.app_cannot_upgrade);

            GATEWAY.appVersion = "";
            // The toast count is taken first so the test can show that an empty version adds no
            // toast and opens no dialog.
            int toasts = ShadowToast.shownToastCount();
            click(profile, R.id.ll_version);
            settle();
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            GATEWAY.appVersion = "1.0";
        }
    }
}
