/*
 * Checks the rules the group screens rest on. The create form is stepped field by field, and the
 * group data it hands to the items screen is read back. The form's starting finish time is derived
 * from the saved daily or weekly default. A list fragment's request code comes from its type and
 * status, reached through reflection. Detail and list rows turn JSON codes into enums. Screens are
 * built with Robolectric after logging in through the GroupSteps helpers.
 */
package tw.com.brivetro.ezbuy.cn.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.create.CreateStatisticalListActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.define.GroupDetailData;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListFragment;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

/** The rules the group screens rest on. */
public class GroupRulesTest extends GroupSteps {

    /**
     * setup runs the activity through create, start and resume, so its views can be clicked and
     * typed into at once.
     */
    private static CreateGroupActivity createScreen(Intent intent) {
        return Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
    }

    /**
     * Presses next step and expects the toast it raises to be exactly the given string resource.
     */
    private static void next(android.app.Activity screen, int toast) {
        click(screen, R.id.btn_next_step);
        assertEquals(string(toast), toast());
    }

    @Test
    public void theCreateFormsCheckEachFieldInTurn() throws Exception {
        logInAs(member("13855550001"), true);
        CreateGroupActivity create = createScreen(new Intent());
        // Each press reports only the first field still missing, and filling that field moves the
        // message on to the next one, so the order of these steps is the order the form checks in.
        next(create, R.string.toast_group_name_empty);
        type(create, R.id.et_name, "Nuts");
        next(create, R.string.toast_total_amount_empty);
        // Choosing the total price setting makes the form ask for a total price rather than an
        // amount.
        click(create, R.id.iv_rb_total_price);
        next(create, R.string.toast_total_price_empty);
        type(create, R.id.et_total_price, "100");
        next(create, R.string.toast_take_product_type_empty);
        // An address in the first pickup view is enough to clear the pickup check.
        edit(create.findViewById(R.id.view_take_product1), R.id.et_address, "Dock");
        next(create, R.string.toast_pay_type_empty);
        click(create, R.id.iv_pay_type_face);
        next(create, R.string.toast_group_desc_empty);
        type(create, R.id.et_group_desc, "Mixed nuts");
        // A link without a scheme is refused with the invalid URL toast; the same link with https
        // passes.
        edit(create.findViewById(R.id.view_website3), R.id.et_website, "www.nuts.example");
        next(create, R.string.toast_url_invalid);
        edit(create.findViewById(R.id.view_website3), R.id.et_website, "https://nuts.example");
        click(create, R.id.btn_next_step);

        // The form passes its group JSON to the items screen: IntoSetting 2 for total price,
        // TotalSum 100, and PayMode 1 for face-to-face pay.
        Intent toItems = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
        JSONObject group = new JSONObject(toItems.getStringExtra("EXTRAS_GROUP_DATA"));
        assertEquals("2", group.getString("IntoSetting"));
        assertEquals("100", group.getString("TotalSum"));
        assertEquals("1", group.getString("PayMode"));
        CreateStatisticalListActivity items = Robolectric.buildActivity(CreateStatisticalListActivity.class, toItems).setup().get();
        CreateGroupTest.fillItem(items.findViewById(R.id.view_item1), "Almond", "9", "");
        // One item filled this way still leaves the list short, so next step shows the
        // at-least-one-item message.
        next(items, R.string.dialog_content_least_one_statistical_item);

        // End time in seconds, two hours from now; the message below formats it at one-minute
        // precision as end × 1000 milliseconds.
        long end = System.currentTimeMillis() / 1000 + 2 * 3600;
        GroupDetailData ezbuy = new GroupDetailData(new JSONObject("{\"Name\":\"Oats\",\"EndDateTime\":\"" + end + "\"}"));
        // Reopening a backend group with that end time is refused until a later finish time is
        // set.
        CreateGroupActivity reopen = createScreen(new Intent().putExtra("EXTRAS_IS_REOPEN", true)
                .putExtra("EXTRAS_IS_EZBUY", true).putExtra("EXTRAS_GROUP_DATA", ezbuy));
        click(reopen, R.id.btn_next_step);
        assertEquals(String.format(string(R.string.toast_time_bigger_than_be_time),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(end * 1000))), toast());
    }

    /** The finish time the form starts with, as a Calendar; checks the shown weekday name too. */
    private static Calendar shownFinishTime(String defaults, Intent intent) throws Exception {
        EzBuySharePreference.setDefaultSetting(defaults);
        CreateGroupActivity create = createScreen(intent);
        // The date text starts with a three-letter weekday and a space, so substring(4) leaves the
        // MM-dd-yyyy part to parse with the time text, and the first three letters are checked
        // against the US weekday name.
        String date = text(create, R.id.tv_finish_group_date);
        Calendar shown = Calendar.getInstance();
        shown.setTime(new SimpleDateFormat("MM-dd-yyyy HH:mm").parse(date.substring(4) + " "
                + text(create, R.id.tv_finish_group_time)));
        assertEquals(new SimpleDateFormat("EEE", Locale.US).format(shown.getTime()), date.substring(0, 3));
        return shown;
    }

    private static void assertWithin(Calendar shown, long from, long to) {
        // Both bounds are inclusive, and a failure prints the time the form showed.
        assertTrue(shown.getTime().toString(), shown.getTimeInMillis() >= from && shown.getTimeInMillis() <= to);
    }

    @Test
    public void theFinishTimeStartsFromTheSavedDailyOrWeeklyDefault() throws Exception {
        logInAs(member("13855550011"), true);
        // Truncated to the whole minute because the form shows minutes only; a time of
        // 12:34:56.789 becomes 12:34:00.000.
        long now = System.currentTimeMillis() / 60000 * 60000;
        // Daily default (Type 1): the form starts at the next 06:40, at most a day away.
        Calendar daily = shownFinishTime("{\"Type\":\"1\",\"EndTime\":\"06:40\"}", new Intent());
        assertEquals(6, daily.get(Calendar.HOUR_OF_DAY));
        assertEquals(40, daily.get(Calendar.MINUTE));
        assertWithin(daily, now, now + 86400000L);

        // Weekly default (Type 2) with EndWeekDate 3: the form starts on the next Wednesday at
        // 21:15, at most a week away.
        Calendar weekly = shownFinishTime("{\"Type\":\"2\",\"EndWeekDate\":3,\"EndWeekTime\":\"21:15\"}", new Intent());
        assertEquals(Calendar.WEDNESDAY, weekly.get(Calendar.DAY_OF_WEEK));
        assertEquals(21, weekly.get(Calendar.HOUR_OF_DAY));
        assertWithin(weekly, now, now + 7 * 86400000L);

        // A daily EndTime of "0" gives a start within two minutes of now.
        assertWithin(shownFinishTime("{\"Type\":\"1\",\"EndTime\":\"0\"}", new Intent()), now, now + 120000L);
        // When reopening, the weekly default is not used; the start falls between one day and one
        // day plus two minutes from now.
        assertWithin(shownFinishTime("{\"Type\":\"2\",\"EndWeekDate\":3,\"EndWeekTime\":\"21:15\"}",
                new Intent().putExtra("EXTRAS_IS_REOPEN", true)), now + 86400000L, now + 86520000L);
    }

    @Test
    public void aListsTypeAndStatusMakeItsRequestCodeAndAnUnknownTypeGetsTheGatewaysMessage() throws Exception {
        // Both methods are private, so they are called through reflection; getExtras runs first so
        // the fragment reads its type and status before the code is built.
        Method extras = GroupListFragment.class.getDeclaredMethod("getExtras");
        Method code = GroupListFragment.class.getDeclaredMethod("getGroupListType");
        extras.setAccessible(true);
        code.setAccessible(true);
        for (int type = 1; type <= 4; type++) {
            for (int status = 1; status <= 2; status++) {
                GroupListFragment fragment = GroupListFragment.newInstance(type, status);
                extras.invoke(fragment);
                // The code is type × 2 − 2 + status: type 1 status 1 gives "1", type 3 status 2
                // gives "6", and type 4 gives null.
                assertEquals(type == 4 ? null : String.valueOf(type * 2 - 2 + status), code.invoke(fragment));
            }
        }
        logInAs(member("13855550021"), true);
        // Opening the screen with type 4 sends an unknown type, and the toast then shows the
        // gateway's reply.
        groupList(4);
        waitFor(() -> toast() != null && toast().startsWith("Unknown group list Type"));
    }

    @Test
    public void groupDetailAndListRowsParseTheirCodes() throws Exception {
        // IntoSetting 2 maps to price, EndMethod 2 to the available-setting finish, PayMode 2 to
        // remittance, the string "6" to storage 6, Blog types 1 and 2 to website and blog,
        // ISRecommend 1 to true, and Source 4 to reopenByEzBuy.
        GroupDetailData detail = new GroupDetailData(new JSONObject("{\"IntoSetting\":2,\"TotalSum\":\"300\","
                + "\"EndMethod\":2,\"PayMode\":2,\"StorageCosts\":\"6\",\"ReceiveMethod\":[{\"Address\":\"Quay\"}],"
                + "\"Blog\":[{\"Type\":1,\"Url\":\"http://a\"},{\"Type\":2,\"Url\":\"http://b\"}],\"ISRecommend\":1,\"Source\":4}"));
        assertEquals(GroupDetailData.AvailableGroupSetting.price, detail.availableGroupSetting);
        assertEquals(GroupDetailData.FinishGroupType.availableGroupSetting, detail.finishGroupType);
        assertEquals(GroupDetailData.PayType.payByRemittance, detail.payType);
        assertEquals(6, detail.storageCharge);
        assertEquals("Quay", detail.arrayTakeProductType.get(0).address);
        assertEquals(GroupDetailData.BlogType.website, detail.arrayLinkType.get(0).type);
        assertEquals(GroupDetailData.BlogType.blog, detail.arrayLinkType.get(1).type);
        assertTrue(detail.isRecommend);
        assertEquals(GroupDetailData.SourceType.reopenByEzBuy, detail.sourceType);
        // Codes of 1, 1 and 3 give amount, finish by time and pay by all; ISRecommend 2 is false;
        // the unknown Source 9 gives null; and both an empty Blog and a missing ReceiveMethod
        // leave their lists null.
        GroupDetailData bare = new GroupDetailData(new JSONObject("{\"IntoSetting\":1,\"EndMethod\":1,\"PayMode\":3,"
                + "\"ISRecommend\":2,\"Source\":9,\"Blog\":[]}"));
        assertEquals(GroupDetailData.AvailableGroupSetting.amount, bare.availableGroupSetting);
        assertEquals(GroupDetailData.FinishGroupType.finishGroupTime, bare.finishGroupType);
        assertEquals(GroupDetailData.PayType.payByAll, bare.payType);
        assertFalse(bare.isRecommend);
        assertNull(bare.sourceType);
        assertNull(bare.arrayLinkType);
        assertNull(bare.arrayTakeProductType);

        // BuyTotal "7" becomes the int 7. With Status and IntoStatus both 1 the row is read and
        // finished, and Source 2 is a backend group.
        GroupListData row = new GroupListData(new JSONObject("{\"BuyPeopleTotal\":3,\"BuyTotal\":\"7\","
                + "\"Status\":1,\"IntoStatus\":1,\"Source\":2}"));
        assertEquals(7, row.totalAmount);
        assertEquals(GroupListData.ReadStatus.read, row.readStatus);
        assertEquals(GroupListData.FinishGroupStatus.finish, row.finishGroupStatus);
        assertEquals(GroupListData.SourceType.createByBackend, row.sourceType);
        // Status 0 with IntoStatus 2 makes the row unread and not yet finished; the unknown Source
        // 5 gives null.
        GroupListData other = new GroupListData(new JSONObject("{\"Status\":0,\"IntoStatus\":2,\"Source\":5}"));
        assertEquals(GroupListData.ReadStatus.unread, other.readStatus);
        assertEquals(GroupListData.FinishGroupStatus.yet, other.finishGroupStatus);
        assertNull(other.sourceType);
    }
}
