/*
 * Covers the take-info tab of a finished tea party. It lists pickup places and their members as
 * groups of one expandable list, where the owner flips payment and pickup states. Each tap goes to
 * the gateway, so toggle waits for the success toast, and states then reads the stored IsPay
 * values back in place-then-member order. The test ends by opening a member's items and sending a
 * pickup notice to one place, and it checks that only that place's member gets it.
 */
package tw.com.brivetro.ezbuy.cn.group.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.takeInfo.detail.TakeInfoDetailActivity;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;
import tw.com.brivetro.ezbuy.cn.push.SendNotifyMessageActivity;

public class PickupTest extends OrderSteps {

    /** IsPay of each pickup place's members, as the gateway keeps them. */
    private static String states(String group) throws Exception {
        // The answer is an array of places, each with its Member array; digits are appended in
        // that nesting order, so for the tea party the first digit is Bob's at North gate and the
        // second is Cat's at South gate.
        JSONArray places = (JSONArray) postForData("ShoppingGroup/GetOrderByMember", "ShoppingGroupID", group);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < places.length(); i++) {
            JSONArray members = places.getJSONObject(i).getJSONArray("Member");
            for (int j = 0; j < members.length(); j++) {
                out.append(members.getJSONObject(j).getInt("IsPay"));
            }
        }
        return out.toString();
    }

    /** Taps a status of a member's expanded row and waits for the gateway's answer. */
    private static void toggle(ExpandableListView list, int member, int status) {
        // Reset so the wait below cannot pass on the toast left by the previous tap.
        ShadowToast.reset();
        // Asks the adapter for a fresh view of the member's only child row, position 0, and taps
        // the given status inside it.
        View child = list.getExpandableListAdapter().getChildView(member, 0, true, null, list);
        child.findViewById(status).performClick();
        waitFor(() -> string(R.string.toast_setting_success).equals(toast()));
    }

    private static void expand(ExpandableListView list, int member) {
        // A group position must first be turned into a flat list position; clicking it expands or
        // collapses that group.
        shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(member)));
    }

    @Test
    public void theOwnerTracksPaymentAndPickupByPlaceOpensAMembersItemsAndNotifiesAPlace() throws Exception {
        String[] party = teaParty("1386666301", true);
        AppCompatActivity screen = openGroup(1, true);
        ExpandableListView list = (ExpandableListView) tab(screen, R.id.tv_take_info).findViewById(R.id.listView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Four groups alternate place and member: North gate, Bob, South gate, Cat.
        waitFor(() -> rows.getGroupCount() == 4);
        assertEquals("North gate", text(rows.getGroupView(0, false, null, list), R.id.tv_address));
        assertEquals("13866663012", text(rows.getGroupView(1, false, null, list), R.id.tv_name));
        assertEquals("South gate", text(rows.getGroupView(2, false, null, list), R.id.tv_address));
        assertEquals("13866663013", text(rows.getGroupView(3, false, null, list), R.id.tv_name));

        expand(list, 1);
        assertTrue(list.isGroupExpanded(1));
        View bob = rows.getChildView(1, 0, true, null, list);
        // 5 = 2 + 3, and 31.5 = 2×12 + 3×2.5.
        assertEquals("5 31.5", text(bob, R.id.tv_total_amount) + " " + text(bob, R.id.tv_total_price));
        // Bob's row offers only the cash status; Cat's row below offers remittance and pickup
        // instead.
        assertTrue(shows(bob, R.id.tv_pay_by_face_status));
        assertFalse(shows(bob, R.id.tv_pay_by_remit_status) || shows(bob, R.id.tv_take_product_status));
        toggle(list, 1, R.id.tv_pay_by_face_status);
        // Bob's IsPay now reads 1, and Cat's is still 0.
        assertEquals("10", states(party[3]));
        View cat = rows.getChildView(3, 0, true, null, list);
        assertFalse(shows(cat, R.id.tv_pay_by_face_status));
        toggle(list, 3, R.id.tv_pay_by_remit_status);
        toggle(list, 3, R.id.tv_take_product_status);
        // After the remittance and pickup taps, Cat's digit reads 2.
        assertEquals("12", states(party[3]));
        toggle(list, 1, R.id.tv_pay_by_face_status);
        // A second tap on Bob's cash status sets his digit back to 0.
        assertEquals("02", states(party[3]));

        expand(list, 3);
        // Expanding Cat's group collapses Bob's.
        assertFalse(list.isGroupExpanded(1));
        shadowOf(list).performItemClick(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)));
        // Clicking the member row opens that member's ordered items: one row, Cup, 4 at 3.
        TakeInfoDetailActivity items = startNext(screen);
        ListView itemRows = (ListView) items.findViewById(R.id.listView);
        assertEquals(1, itemRows.getAdapter().getCount());
        assertEquals("Cup 4 3", text(row(itemRows, 0), R.id.tv_name) + " " + text(row(itemRows, 0), R.id.tv_amount)
                + " " + text(row(itemRows, 0), R.id.tv_price));

        // The notify button sits on the place row, here North gate.
        rows.getGroupView(0, false, null, list).findViewById(R.id.tv_take_product_notify).performClick();
        SendNotifyMessageActivity notify = startNext(screen);
        assertEquals("Tea party" + string(R.string.take_product_notify), text(notify, R.id.tv_title));
        // The message text ends with the place's address on its own line.
        assertTrue(text(notify, R.id.et_content).endsWith("\nNorth gate"));
        click(notify, R.id.btn_next_step);
        SelectFriendActivity friends = startNext(notify);
        ListView members = (ListView) friends.findViewById(R.id.listView);
        assertEquals(2, members.getAdapter().getCount());
        shadowOf(friends).clickMenuItem(R.id.action_send);
        waitFor(friends::isFinishing);
        // Bob, at North gate, gets the notice; Cat, at South gate, does not.
        assertTrue(OwnerReportTest.inbox(party[1]).contains("Tea party (8)"));
        assertFalse(OwnerReportTest.inbox(party[2]).contains("Tea party (8)"));
    }
}
