/*
 * Exercises the owner's side of a tea party built by teaParty, where Bob orders 2 Tea and 3 Cake
 * and Cat orders 4 Cup, through the statistics and order-info tabs. Each test checks what the
 * screens show against what the gateway stores, read back with postForData. Each test passes its
 * own phone prefix, so it creates its own three members. An edit is a tap on a row's edit button,
 * a new value typed in, a second tap, then a wait for the save toast. The notify test hands each
 * child activity's result back by hand, since Robolectric does not deliver activity results by
 * itself.
 */
package tw.com.brivetro.ezbuy.cn.group.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;
import tw.com.brivetro.ezbuy.cn.push.SendNotifyMessageActivity;

public class OwnerReportTest extends OrderSteps {

    /**
     * Reads the gateway's order report and returns the merchandise entry at that position; the
     * tests below read position 0 as Tea, the first item entered.
     */
    private static JSONObject item(String group, int position) throws Exception {
        return ((JSONObject) postForData("ShoppingGroup/GetOrderReport", "ShoppingGroupID", group))
                .getJSONArray("Merchandise").getJSONObject(position);
    }

    /** The titles of a member's inbox messages. */
    static String inbox(String member) throws Exception {
        // Only the first page of messages of type 1 is fetched, so older messages beyond that page
        // are not seen.
        JSONArray rows = ((JSONObject) postForData("InBox/List", "MemberID", member, "Type", "1", "Page", "1")).getJSONArray("PushData");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Each message becomes "Title (Type) ", so a check such as contains("Tea party (5)")
            // matches a title together with its type number.
            out.append(rows.getJSONObject(i).getString("Title")).append(" (").append(rows.getJSONObject(i).getInt("Type")).append(") ");
        }
        return out.toString();
    }

    @Test
    public void whileTheGroupRunsTheOwnerSeesThePeopleAndAmountOrderedOfEachItem() {
        // The group is left running, so the statistics count Bob and Cat as its two ordering
        // people.
        teaParty("1386666201", false);
        View page = tab(openGroup(1, false), R.id.tv_send_statistical_list);
        ListView rows = (ListView) page.findViewById(R.id.listView);
        // The adapter fills only after the gateway answers; waiting for all four items keeps the
        // row reads below from meeting an empty list.
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals("2", text(page, R.id.tv_people));
        // 9 = 2 Tea + 3 Cake + 4 Cup, and 43.5 on the next line = 2×12 + 3×2.5 + 4×3.
        assertEquals("9", text(page, R.id.tv_amount));
        assertEquals("43.5", text(page, R.id.tv_price));
        // Jam, which nobody ordered, still gets its own row, with amount 0.
        String[][] shown = {{"Tea", "12", "2"}, {"Cake", "2.5", "3"}, {"Cup", "3", "4"}, {"Jam", "5", "0"}};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], text(row(rows, i), R.id.tv_title));
            assertEquals(shown[i][1], text(row(rows, i), R.id.tv_price));
            assertEquals(shown[i][2], text(row(rows, i), R.id.tv_amount));
        }
    }

    @Test
    public void afterTheEndTheOwnerEditsAnItemsPriceAndAddedAmountThenTellsTheMembers() throws Exception {
        String[] party = teaParty("1386666211", true);
        AppCompatActivity screen = openGroup(1, true);
        View page = tab(screen, R.id.tv_send_statistical_list);
        // Once the group is finished, this tab lays its items out in a plain container, not the
        // list it used while running.
        ViewGroup items = (ViewGroup) page.findViewById(R.id.ll_container);
        waitFor(() -> items.getChildCount() == 4);
        assertEquals("2 9 43.5", text(page, R.id.tv_people) + " " + text(page, R.id.tv_amount) + " " + text(page, R.id.tv_price));
        View tea = items.getChildAt(0);
        // The first tap on tv_edit opens the row for editing; the second tap saves it.
        tea.findViewById(R.id.tv_edit).performClick();
        edit(tea, R.id.et_price, "10");
        edit(tea, R.id.et_add_amount, "1");
        tea.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertTrue(shows(tea, R.id.tv_price));
        assertEquals("10", text(tea, R.id.tv_price));
        assertEquals("1", text(tea, R.id.tv_add_amount));
        assertEquals("10", item(party[3], 0).getString("MerchandisePrice"));
        assertEquals("1", item(party[3], 0).getString("AppendQuantity"));
        // MerchandiseQuantity comes back as 3: Bob's 2 plus the 1 added by the owner.
        assertEquals("3", item(party[3], 0).getString("MerchandiseQuantity"));

        page.findViewById(R.id.btn_finish_group_notify).performClick();
        // The notify button starts an activity for result; the test builds that activity itself
        // from the captured intent.
        ShadowActivity.IntentForResult ask = takeForResult(screen);
        SendNotifyMessageActivity notify = Robolectric.buildActivity(SendNotifyMessageActivity.class, ask.intent).setup().get();
        assertEquals("Tea party" + string(R.string.notify_message_success_group), text(notify, R.id.tv_title));
        click(notify, R.id.btn_next_step);
        ShadowActivity.IntentForResult pick = takeForResult(notify);
        SelectFriendActivity friends = Robolectric.buildActivity(SelectFriendActivity.class, pick.intent).setup().get();
        ListView members = (ListView) friends.findViewById(R.id.listView);
        // Three rows are offered to pick recipients from.
        assertEquals(3, members.getAdapter().getCount());
        shadowOf(friends).clickMenuItem(R.id.action_send);
        waitFor(friends::isFinishing);
        assertEquals(string(R.string.toast_send_success), toast());
        // Results go back up the chain by hand: from the friend picker to the notify screen, then
        // from the notify screen to the owner's screen.
        shadowOf(notify).receiveResult(pick.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertTrue(notify.isFinishing());
        shadowOf(screen).receiveResult(ask.intent, shadowOf(notify).getResultCode(), shadowOf(notify).getResultIntent());
        // The tab reloads after the result; 49.5 = 3 Tea at the new price 10 + 3×2.5 + 4×3.
        waitFor(() -> items.getChildCount() == 4 && "49.5".equals(text(page, R.id.tv_price)));
        // After the members have been told, the item row can no longer be edited.
        assertEquals(View.INVISIBLE, items.getChildAt(0).findViewById(R.id.tv_edit).getVisibility());
        page.findViewById(R.id.btn_finish_group_notify).performClick();
        // A second notify attempt is refused with a toast.
        assertEquals(string(R.string.dialog_content_no_enough_push), toast());
        // Both ordering members receive the message.
        assertTrue(inbox(party[1]).contains("Tea party (5)"));
        assertTrue(inbox(party[2]).contains("Tea party (5)"));
    }

    @Test
    public void theOwnersOrderInfoShowsEachMembersAmountsWhichSaveWithTheTotalsFollowing() throws Exception {
        String[] party = teaParty("1386666221", true);
        View page = tab(openGroup(1, true), R.id.tv_order_info);
        ViewGroup items = (ViewGroup) page.findViewById(R.id.ll_container);
        waitFor(() -> items.getChildCount() == 4);
        assertEquals("9", text(page, R.id.tv_total_amount));
        assertEquals("43.5", text(page, R.id.tv_total_price));
        View tea = items.getChildAt(0);
        // Each row reads item, amount, price: Tea was ordered 2 times at 12.
        assertEquals("Tea 2 12", text(tea, R.id.tv_item) + " " + text(tea, R.id.tv_amount) + " " + text(tea, R.id.tv_price));
        tea.findViewById(R.id.tv_edit).performClick();
        // Editing a row opens one child row for each member who ordered the item; only Bob ordered
        // Tea.
        ViewGroup bobRows = (ViewGroup) tea.findViewById(R.id.ll_container_child);
        assertTrue(bobRows.isShown());
        assertEquals(1, bobRows.getChildCount());
        // Members are shown by phone number, here the test's prefix followed by 2.
        assertEquals("13866662212", text(bobRows.getChildAt(0), R.id.tv_name));
        edit(bobRows.getChildAt(0), R.id.et_amount, "5");
        tea.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertEquals("5", text(tea, R.id.tv_amount));
        assertEquals("5", text(bobRows.getChildAt(0), R.id.tv_amount));
        // 12 = 9 − 2 + 5, and 79.5 on the next line = 43.5 + 3 more Tea at 12.
        assertEquals("12", text(page, R.id.tv_total_amount));
        assertEquals("79.5", text(page, R.id.tv_total_price));
        assertEquals("5", item(party[3], 0).getString("MerchandiseQuantity"));

        // Cleared so the wait below needs a fresh save toast, not the one left over from the Tea
        // save.
        ShadowToast.reset();
        View jam = items.getChildAt(3);
        assertEquals(0, ((ViewGroup) jam.findViewById(R.id.ll_container_child)).getChildCount());
        // Jam has no member rows, yet opening and saving it still succeeds, puts the label back to
        // edit and leaves the totals as they were.
        jam.findViewById(R.id.tv_edit).performClick();
        jam.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertEquals(string(R.string.edit), text(jam, R.id.tv_edit));
        assertEquals("79.5", text(page, R.id.tv_total_price));
    }

    @Test
    public void theOrderInfoBuiltAgainSavesAndTotalsOnlyItsNewRows() throws Exception {
        String[] party = teaParty("1386666231", true);
        AppCompatActivity screen = openGroup(1, true);
        tab(screen, R.id.tv_order_info);
        Fragment info = visibleFragment(screen);
        // The order-info fragment is built a second time through rebuild before its rows load.
        rebuild(screen, info);
        View page = info.getView();
        ViewGroup items = (ViewGroup) page.findViewById(R.id.ll_container);
        waitFor(() -> items.getChildCount() == 4);
        View tea = items.getChildAt(0);
        tea.findViewById(R.id.tv_edit).performClick();
        edit(((ViewGroup) tea.findViewById(R.id.ll_container_child)).getChildAt(0), R.id.et_amount, "5");
        tea.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertEquals("5", item(party[3], 0).getString("MerchandiseQuantity"));
        assertEquals("12", text(page, R.id.tv_total_amount));
        // These are the same totals as with a single build, so rows from the first build are not
        // counted again.
        assertEquals("79.5", text(page, R.id.tv_total_price));
    }
}
