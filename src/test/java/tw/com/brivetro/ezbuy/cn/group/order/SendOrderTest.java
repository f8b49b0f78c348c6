/*
 * Tests the member's order screen. It covers tier prices and totals as amounts are typed, the
 * checks that block a send, and the pickup-detail dialog an EzBuy order asks for. It also covers
 * what the gateway stores once an order goes through. Groups come from eggsAndMilk on the back
 * end, or from teaParty or openThroughApp through the app. Each test logs in a member of its own.
 * The finished-group tests read a sent order and its payment and pickup state back from the
 * screens; the last test opens item descriptions from four screens.
 */
package tw.com.brivetro.ezbuy.cn.group.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;

public class SendOrderTest extends OrderSteps {

    /** A back-end group: Egg 3 a piece, 2.5 from 3 on and 2 from 11 on; Milk 4. */
    private static String eggsAndMilk() {
        // EndDateTime is in seconds, so milliseconds are divided by 1000 and 86400 added to end a
        // day later. Each QuantityLevel price holds for amounts up to its Level: 1 to 2 at 3, 3 to
        // 10 at 2.5, 11 to 20 at 2, and the tests show 99 still priced at 2.
        return GATEWAY.openBackendGroup("{\"Name\":\"Farm\",\"PayMode\":\"3\",\"EndDateTime\":\""
                + (System.currentTimeMillis() / 1000 + 86400) + "\"}", "[{\"MerchandiseName\":\"Egg\",\"MerchandisePrice\":\"3\","
                + "\"QuantityLevel\":[{\"Price\":3,\"Level\":2},{\"Price\":2.5,\"Level\":10},{\"Price\":2,\"Level\":20}]},"
                + "{\"MerchandiseName\":\"Milk\",\"MerchandisePrice\":\"4\"}]");
    }

    /**
     * Opens the picker behind a form field and confirms it; casting to AlertDialog works because
     * both DatePickerDialog and TimePickerDialog extend it.
     */
    private static void pick(View form, int field) {
        form.findViewById(field).performClick();
        Dialog picker = dialog();
        // A date field gets 2 January 2030, since months count from 0. A time field gets 9:30 if
        // it is the start time and 11:30 otherwise.
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(2030, 0, 2);
        } else {
            ((TimePickerDialog) picker).updateTime(field == R.id.ll_start_time ? 9 : 11, 30);
        }
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anEzBuyOrderTakesTierPricesAndTotalsAsksForThePickupDetailsAndOpensTheList() throws Exception {
        String cat = member("13866661001");
        // The remittance account saved in the member's settings is what the send dialog fills in
        // below.
        postForData("Member/EditSetting", "MemberID", cat, "Type", "3", "RemittanceAccount", "Bank 123");
        String group = eggsAndMilk();
        logInAs(cat, true);
        AppCompatActivity screen = openGroup(3, false);
        View page = amounts(screen, "3", "2");
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_container);
        // 3 Eggs fall in the 3-to-10 tier, so the price is 2.5; Milk has no tiers and shows 4.0.
        assertEquals("2.5", text(rows.getChildAt(0), R.id.tv_price));
        assertEquals("4.0", text(rows.getChildAt(1), R.id.tv_price));
        assertEquals("5", text(page, R.id.tv_total_amount));
        // 15.5 = 3×2.5 + 2×4.
        assertEquals("15.5", text(page, R.id.tv_total_price));

        click(screen, R.id.btn_send);
        AlertDialog ask = (AlertDialog) dialog();
        View form = ask.getWindow().getDecorView();
        assertEquals("Bank 123", text(form, R.id.et_remittance_account));
        edit(form, R.id.et_name, "Cat");
        edit(form, R.id.et_address, "1 Sea Road");
        pick(form, R.id.ll_date);
        pick(form, R.id.ll_start_time);
        pick(form, R.id.ll_end_time);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list starts only after the gateway answers, so the test waits for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), list.getComponent().getClassName());
        // The list opens on type 2, the followed list in openGroup's numbering.
        assertEquals(2, list.getIntExtra("EXTRAS_GO_GROUP_TYPE", 0));
        assertTrue(screen.isFinishing());
        assertEquals(string(R.string.toast_send_success), toast());

        JSONObject order = (JSONObject) postForData("ShoppingGroup/GetOrder", "MemberID", cat, "ShoppingGroupID", group);
        assertEquals("15.5", order.getString("PriceTotal"));
        assertEquals("Bank 123", order.getString("RemittanceAccount"));
        assertEquals("1 Sea Road", order.getString("Address"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // StartTime and EndTime are stored as epoch seconds of the picked local date and times.
        assertEquals(format.parse("2030-01-02 09:30").getTime() / 1000, order.getLong("StartTime"));
        assertEquals(format.parse("2030-01-02 11:30").getTime() / 1000, order.getLong("EndTime"));
    }

    @Test
    public void tierPricesHoldUpToTheirLevelAndSendingNeedsAnAmountAndEveryPickupDetail() throws Exception {
        String me = member("13866661011");
        logInAs(me, true);
        String group = eggsAndMilk();
        AppCompatActivity screen = openGroup(3, false);
        // Called with no amounts, amounts just shows the tab; the empty Egg row shows the first
        // tier's price, 3.
        View egg = ((ViewGroup) amounts(screen).findViewById(R.id.ll_container)).getChildAt(0);
        assertEquals("3", text(egg, R.id.tv_price));
        click(screen, R.id.btn_send);
        // A send with every amount empty is refused.
        assertEquals(string(R.string.toast_empty), toast());
        // Each pair is an amount and the price it must show: 10 is the last amount at 2.5, 11 the
        // first at 2.0, and 99 lies past the top level yet keeps 2.0.
        String[][] prices = {{"2", "3.0"}, {"10", "2.5"}, {"11", "2.0"}, {"99", "2.0"}};
        for (String[] amountAndPrice : prices) {
            edit(egg, R.id.et_amount, amountAndPrice[0]);
            assertEquals(amountAndPrice[1], text(egg, R.id.tv_price));
        }

        // Egg is left at 99, so this send passes the amount check and opens the details dialog.
        click(screen, R.id.btn_send);
        AlertDialog ask = (AlertDialog) dialog();
        edit(ask.getWindow().getDecorView(), R.id.et_remittance_account, "Bank 9");
        ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the account was typed; the main looper is drained so the dialog's answer lands
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The missing name, address, date and times are refused with the same empty toast.
        assertEquals(string(R.string.toast_empty), toast());
        // No order was stored, so the gateway returns an empty OrderID.
        assertEquals("", ((JSONObject) postForData("ShoppingGroup/GetOrder", "MemberID", me, "ShoppingGroupID", group)).getString("OrderID"));
    }

    @Test
    public void aRecommendedGroupAsksForAPickupPlaceThenAPayMethodBeforeSending() throws Exception {
        String[] party = teaParty("1386666102", false);
        // A new member, not a friend of Ann, finds the recommended group on the EzBuy list.
        logInAs(member("13866661024"), true);
        AppCompatActivity screen = openGroup(3, false);
        // Waits for the title so that the group's details have loaded before anything is tapped.
        waitFor(() -> text(screen, R.id.tv_title).equals("Tea party"));
        amounts(screen, "1");
        click(screen, R.id.btn_send);
        assertEquals(string(R.string.toast_take_product_edit_empty), toast());
        // Pickup places are chosen from the group info part; child 0 is North gate.
        click(screen, R.id.tv_active_group_info);
        ViewGroup pickups = (ViewGroup) screen.findViewById(R.id.ll_container_take_product_type);
        pickups.getChildAt(0).findViewById(R.id.iv_rb).performClick();
        click(screen, R.id.btn_send);
        assertEquals(string(R.string.toast_pay_type_edit_empty), toast());
        click(screen, R.id.iv_rb_pay_type_face);
        click(screen, R.id.btn_send);
        waitForNext(screen);
        assertEquals(string(R.string.toast_send_success), toast());
        // North gate is the first place. Dan is read at index 1 of its members, and cash shows as
        // PayMode 1.
        JSONObject north = ((JSONArray) postForData("ShoppingGroup/GetOrderByMember", "ShoppingGroupID", party[3])).getJSONObject(0);
        assertEquals("North gate", north.getString("Address"));
        JSONObject dan = north.getJSONArray("Member").getJSONObject(1);
        assertEquals("13866661024", dan.getString("PhoneNumber"));
        assertEquals(1, dan.getInt("PayMode"));
    }

    @Test
    public void aRecommendedGroupPaidByRemittanceSendsTheAccountAskedFor() throws Exception {
        String[] party = teaParty("1386666105", false);
        // teaParty already sent Cat's remittance order with account "Bank 3"; the gateway holds it
        // with PayMode 2.
        JSONObject order = (JSONObject) postForData("ShoppingGroup/GetOrder", "MemberID", party[2], "ShoppingGroupID", party[3]);
        assertEquals("Bank 3", order.getString("RemittanceAccount"));
        assertEquals(2, order.getInt("PayMode"));
    }

    @Test
    public void aClearedAmountLeavesTheTotals() throws Exception {
        logInAs(member("13866661061"), true);
        eggsAndMilk();
        AppCompatActivity screen = openGroup(3, false);
        View page = amounts(screen, "3", "2");
        // Clearing Egg drops it from the totals: only 2 Milk at 4.0 remain, so 2 and 8.0.
        edit(((ViewGroup) page.findViewById(R.id.ll_container)).getChildAt(0), R.id.et_amount, "");
        assertEquals("2", text(page, R.id.tv_total_amount));
        assertEquals("8.0", text(page, R.id.tv_total_price));
    }

    @Test
    public void aMemberSeesTheSentOrderOfAFinishedGroupAndItsPaymentAndPickupState() throws Exception {
        String[] party = teaParty("1386666103", true);
        logInAs(party[1], true);
        AppCompatActivity screen = openGroup(2, true);
        ListView sent = (ListView) tab(screen, R.id.tv_send_order).findViewById(R.id.listView);
        // Five rows: the four items, then a totals row, where Bob's totals are 5 and 31.5.
        waitFor(() -> sent.getAdapter().getCount() == 5);
        assertEquals("Cake", text(row(sent, 1), R.id.tv_title));
        assertEquals("3", text(row(sent, 1), R.id.tv_amount));
        assertEquals("2.5", text(row(sent, 1), R.id.tv_price));
        assertEquals("5", text(row(sent, 4), R.id.tv_total_amount));
        assertEquals("31.5", text(row(sent, 4), R.id.tv_total_price));
        View footer = orderInfo(screen);
        assertEquals("31.5", text(footer, R.id.tv_total_price));
        assertEquals(string(R.string.pay_cash_not_yet), text(footer, R.id.tv_pay_status));
        assertEquals(string(R.string.take_product_not_yet), text(footer, R.id.tv_take_product_status));

        String orderId = ((JSONObject) postForData("ShoppingGroup/GetOrder", "MemberID", party[1], "ShoppingGroupID", party[3])).getString("OrderID");
        // Payment and pickup states are changed on the gateway directly, with PayMode 1 then 3.
        // The group is opened again so the footer reloads them.
        for (String mode : new String[]{"1", "3"}) {
            postForData("ShoppingGroup/ChangeOrderStatus", "MemberID", party[1], "ShoppingGroupID", party[3], "OrderID", orderId, "PayMode", mode);
        }
        footer = orderInfo(openGroup(2, true));
        assertEquals(string(R.string.paid_cash), text(footer, R.id.tv_pay_status));
        assertEquals(string(R.string.took_product), text(footer, R.id.tv_take_product_status));
    }

    /** The footer of the order-info tab, once the order shows. */
    private static View orderInfo(AppCompatActivity screen) {
        // The order-info tab has the same five-row layout; the last row is the footer this
        // returns.
        ListView rows = (ListView) tab(screen, R.id.tv_order_info).findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 5);
        assertEquals("Tea", text(row(rows, 0), R.id.tv_item));
        assertEquals("2", text(row(rows, 0), R.id.tv_amount));
        assertEquals("5", text(row(rows, 4), R.id.tv_total_amount));
        return row(rows, 4);
    }

    /**
     * Clicks a description button and waits until the opened screen's title matches the item,
     * since its details load after it starts.
     */
    private static void opensDescription(AppCompatActivity screen, View button, String name) {
        button.performClick();
        ItemDescriptionActivity desc = startNext(screen);
        waitFor(() -> name.equals(text(desc, R.id.tv_title)));
    }

    @Test
    public void eachItemsDescriptionOpensFromTheOrderAndStatisticsScreens() {
        String ann = member("13866661041");
        String bob = member("13866661042");
        befriend(ann, bob);
        // Ann opens "Soup" with Leek at 4 and Salt at 1, sent to her friend Bob.
        openThroughApp(ann, "Soup", "Leek", "4", "Salt", "1");
        AppCompatActivity leading = openGroup(1, false);
        ListView stats = (ListView) tab(leading, R.id.tv_send_statistical_list).findViewById(R.id.listView);
        waitFor(() -> stats.getAdapter().getCount() == 2);
        opensDescription(leading, row(stats, 1).findViewById(R.id.btn_item_desc), "Salt");
        logInAs(bob, true);
        AppCompatActivity following = openGroup(2, false);
        // Bob has not ordered; amounts with no values only shows the send-order tab, where Leek is
        // the first row.
        View leek = ((ViewGroup) amounts(following).findViewById(R.id.ll_container)).getChildAt(0);
        opensDescription(following, leek.findViewById(R.id.btn_item_desc), "Leek");

        logInAs(ann, true);
        finishEarly();
        AppCompatActivity finished = openGroup(1, true);
        // Finished statistics use a container rather than a list, as in the owner report tests.
        ViewGroup items = (ViewGroup) tab(finished, R.id.tv_send_statistical_list).findViewById(R.id.ll_container);
        waitFor(() -> items.getChildCount() == 2);
        opensDescription(finished, items.getChildAt(0).findViewById(R.id.btn_item_desc), "Leek");
        logInAs(bob, true);
        AppCompatActivity ordered = openGroup(2, true);
        ListView sent = (ListView) tab(ordered, R.id.tv_send_order).findViewById(R.id.listView);
        // Three rows for the two items.
        waitFor(() -> sent.getAdapter().getCount() == 3);
        opensDescription(ordered, row(sent, 1).findViewById(R.id.btn_item_desc), "Salt");
    }
}
