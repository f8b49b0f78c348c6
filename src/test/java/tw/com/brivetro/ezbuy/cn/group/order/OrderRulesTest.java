/*
 * Checks how order, pickup and report JSON are read into the order classes, including which pay
 * and pickup codes map to which enums. The last test also feeds a parsed report to
 * SendNotifyMessageActivity and follows it to the intent for the next screen. The order helper
 * builds a minimal SendOrderList from only its two codes.
 */
package tw.com.brivetro.ezbuy.cn.group.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.TestSupport;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderData;
import tw.com.brivetro.ezbuy.cn.group.orderInfo.define.OrderListData;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderDetail;
import tw.com.brivetro.ezbuy.cn.group.sendOrder.define.SendOrderList;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeDetailData;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.define.TakeListData;
import tw.com.brivetro.ezbuy.cn.push.SendNotifyMessageActivity;

/** The rules the order screens rest on: how orders, reports and pickup lists parse, and the notice types left. */
public class OrderRulesTest extends TestSupport {

    private static SendOrderList order(String payMode, String isPay) throws Exception {
        // The codes go in as bare JSON tokens, so "1" is read as the number 1.
        return new SendOrderList(new JSONObject("{\"PayMode\":" + payMode + ",\"IsPay\":" + isPay + "}"));
    }

    @Test
    public void anOrderReadsItsPayModeAndIsPayAndItsItemsWithTheirTiers() throws Exception {
        SendOrderList order = new SendOrderList(new JSONObject("{\"OrderID\":\"o1\",\"ReceiveMethodID\":\"r2\","
                + "\"RemittanceAccount\":\"Bank 1\",\"PayMode\":2,\"IsPay\":1,\"Merchandise\":[{\"MerchandiseID\":\"i1\","
                + "\"MerchandiseName\":\"Egg\",\"MerchandisePrice\":\"3\",\"MerchandiseQuantity\":\"4\",\"QuantityLevel\":"
                + "[{\"Price\":3,\"Level\":2},{\"Price\":2.5,\"Level\":10}]}],\"StartTime\":\"0\",\"BuyTotal\":\"4\","
                + "\"PriceTotal\":\"10\",\"StorageCosts\":\"2\"}"));
        // String fields are kept as given, StartTime "0" reads as 0, and the total, price and
        // storage strings read as the numbers 4, 10 and 2.
        assertEquals("o1 r2 Bank 1 0 4 10 2", order.orderID + " " + order.receiveMethodID + " " + order.remittanceAccount
                + " " + order.startTime + " " + order.totalAmount + " " + order.totalPrice + " " + order.storageCharge);
        // PayMode 2 is remittance, and IsPay 1 means paid but not yet picked up.
        assertEquals(SendOrderList.PayType.payByRemittance, order.payType);
        assertEquals(SendOrderList.PayStatus.paid_and_not_take_product, order.payStatus);
        SendOrderDetail egg = order.arrayDetailData.get(0);
        assertEquals("i1 Egg 3 4", egg.itemId + " " + egg.itemName + " " + egg.itemPrice + " " + egg.itemAmount);
        // Price tiers keep their JSON order; the second tier has the fractional price 2.5 at level
        // 10.
        assertEquals(2.5, egg.arrayItemPrice.get(1).price, 0);
        assertEquals(10, egg.arrayItemPrice.get(1).level);

        // PayMode 1 is face-to-face; IsPay 0 means not paid and 2 means paid and picked up; code 3
        // in either field gives null.
        assertEquals(SendOrderList.PayType.payByFace, order("1", "0").payType);
        assertEquals(SendOrderList.PayStatus.not_pay_and_not_take_product, order("1", "0").payStatus);
        assertEquals(SendOrderList.PayStatus.paid_and_took_product, order("1", "2").payStatus);
        assertNull(order("3", "3").payType);
        assertNull(order("3", "3").payStatus);
        // An empty object gives an empty order id and an empty, non-null item list.
        SendOrderList empty = new SendOrderList(new JSONObject("{}"));
        assertEquals("", empty.orderID);
        assertTrue(empty.arrayDetailData.isEmpty());
    }

    @Test
    public void aPickupPlaceComesFirstThenEachMemberWithPaymentAndPickupFromIsPay() throws Exception {
        // The %d slots fill, in order, the order number, the member number, PayMode and IsPay.
        String member = "{\"OrderID\":\"o%d\",\"MemberID\":\"m%d\",\"PhoneNumber\":\"138\",\"PayMode\":%d,\"IsPay\":%d,"
                + "\"StorageCosts\":2,\"BuyTotal\":\"3\",\"PriceTotal\":\"9\",\"Merchandise\":[{\"MerchandiseID\":\"i1\","
                + "\"MerchandiseName\":\"Egg\",\"MerchandisePrice\":\"3\",\"MerchandiseUnit\":\"pcs\",\"MerchandiseQuantity\":\"3\"}]}";
        // The four members carry PayMode and IsPay pairs of (1,0), (2,1), (2,2) and (0,9).
        TakeData place = new TakeData(new JSONObject("{\"ReceiveMethodID\":\"r1\",\"StartTime\":\"09:00\",\"EndTime\":\"18:00\","
                + "\"Address\":\"Gate\",\"Member\":[" + String.format(member, 1, 1, 1, 0) + "," + String.format(member, 2, 2, 2, 1)
                + "," + String.format(member, 3, 3, 2, 2) + "," + String.format(member, 4, 4, 0, 9) + "]}"));
        ArrayList<TakeListData> rows = place.arrayListData;
        // One SECTION row for the pickup place, then one PARENT row per member: 1 + 4 = 5.
        assertEquals(5, rows.size());
        assertEquals(TakeListData.SECTION, rows.get(0).itemType);
        assertEquals("09:00 18:00 Gate", rows.get(0).startTime + " " + rows.get(0).endTime + " " + rows.get(0).address);
        TakeListData first = rows.get(1);
        assertEquals(TakeListData.PARENT, first.itemType);
        assertEquals("o1 m1 3 9 2", first.orderId + " " + first.memberID + " " + first.totalAmount + " "
                + first.totalPrice + " " + first.storageCharge);
        // A member's items sit as CHILD entries inside that member's row, not as extra list rows.
        TakeDetailData egg = first.arrayDetailData.get(0);
        assertEquals(TakeDetailData.CHILD, egg.itemType);
        assertEquals("Egg 3 3", egg.itemName + " " + egg.itemPrice + " " + egg.itemAmount);
        // IsPay 0 gives not paid and not picked up, 1 gives paid and not picked up, 2 gives paid
        // and picked up; the unknown codes 0 and 9 leave all three null.
        String[] states = {"payByFace payNotyet takeProductNotYet", "payByRemittance paid takeProductNotYet",
                "payByRemittance paid tookProduct", "null null null"};
        for (int i = 0; i < states.length; i++) {
            TakeListData row = rows.get(i + 1);
            assertEquals(states[i], row.payType + " " + row.payStatus + " " + row.takeProductStatus);
        }
    }

    @Test
    public void aReportReadsItsTotalsTheNoticesLeftAndEachItemsMembers() throws Exception {
        OrderData report = new OrderData(new JSONObject("{\"BuyPeopleTotal\":\"2\",\"BuyTotal\":\"5\",\"PriceTotal\":\"12.5\","
                + "\"LastPush\":[\"3\",\"2\"],\"Merchandise\":[{\"MerchandiseID\":\"i1\",\"MerchandiseName\":\"Egg\","
                + "\"MerchandisePrice\":\"2.5\",\"MerchandiseQuantity\":\"5\",\"AppendQuantity\":\"1\",\"Member\":[{\"MemberID\":"
                + "\"m1\",\"PhoneNumber\":\"138\",\"OrderPrice\":\"10\",\"OrderQuantity\":\"4\"}]},{\"MerchandiseID\":\"i2\"}]}"));
        // LastPush is kept as a list in its JSON order, so it prints as [3, 2].
        assertEquals("2 5 12.5 [3, 2]", report.totalPeople + " " + report.totalAmount + " " + report.totalPrice + " " + report.lastPush);
        OrderListData egg = report.arrayListData.get(0);
        assertEquals("i1 Egg 2.5 5 1", egg.itemId + " " + egg.itemName + " " + egg.itemPrice + " " + egg.itemAmount + " " + egg.addAmount);
        assertEquals("m1 138 4", egg.arrayDetailData.get(0).memberId + " " + egg.arrayDetailData.get(0).memberPhone
                + " " + egg.arrayDetailData.get(0).orderAmount);
        // An item without a Member array gets an empty list, and a report without LastPush gets an
        // empty lastPush.
        assertTrue(report.arrayListData.get(1).arrayDetailData.isEmpty());
        assertTrue(new OrderData(new JSONObject("{}")).lastPush.isEmpty());

        // Push type "1" comes with the parsed report and an empty member list.
        Intent intent = new Intent().putExtra("EXTRAS_SEND_PUSH_TYPE", "1").putExtra("EXTRAS_GROUP_NAME", "Rice")
                .putExtra("EXTRAS_ORDER_DATA", report).putParcelableArrayListExtra("EXTRAS_GROUP_MEMBER", new ArrayList<>());
        SendNotifyMessageActivity notify = Robolectric.buildActivity(SendNotifyMessageActivity.class, intent).setup().get();
        // The title is the group name followed by the delete-order text.
        assertEquals("Rice" + string(R.string.notify_message_delete_order), ((android.widget.TextView) notify.findViewById(R.id.tv_title)).getText().toString());
        click(notify, R.id.ll_message_type);
        // Picking the second dialog entry (index 1) changes the message type; the next screen
        // later receives action type "2".
        pickFromDialog(1);
        // Empty content is refused with a toast and starts no screen.
        type(notify, R.id.et_content, "");
        click(notify, R.id.btn_next_step);
        assertEquals(string(R.string.toast_content_empty), toast());
        type(notify, R.id.et_content, "Sorry");
        click(notify, R.id.btn_next_step);
        Intent next = shadowOf(notify).getNextStartedActivity();
        assertEquals("2 Rice Sorry", next.getStringExtra("EXTRAS_ACTION_TYPE") + " " + next.getStringExtra("EXTRAS_TITLE")
                + " " + next.getStringExtra("EXTRAS_CONTENT"));
        // The next screen is told to select all members.
        assertTrue(next.getBooleanExtra("EXTRAS_IS_SELECT_ALL", false));
    }
}
