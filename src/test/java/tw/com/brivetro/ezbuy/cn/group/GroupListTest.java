/*
 * Exercises the group list screen against the gateway. Members, friendships, groups and orders are
 * made at the gateway first, then the device is logged in through preferences and
 * GroupListActivity is built with a type extra. Each check reads the ListView of whichever
 * fragment is visible, waiting for rows because they arrive after the screen is set up. The first
 * test walks the leading, finished, following and backend tabs, paging and reload on return. The
 * second checks which members are sent to the create screen.
 */
package tw.com.brivetro.ezbuy.cn.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.group.detail.GroupActiveInfoActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

public class GroupListTest extends GroupSteps {

    /**
     * Reads the first merchandise of the group from its order report, then posts an order of that
     * item for the member. With openAtGateway's items the later money check, 36 for 3 units,
     * matches the item priced 12.
     */
    private static void order(String member, String group, int quantity) throws Exception {
        String item = ((JSONObject) postForData("ShoppingGroup/GetOrderReport", "ShoppingGroupID", group))
                .getJSONArray("Merchandise").getJSONObject(0).getString("MerchandiseID");
        postForData("ShoppingGroup/Order", "Data", "{\"MemberID\":\"" + member + "\",\"ShoppingGroupID\":\"" + group
                + "\",\"Merchandise\":[{\"MerchandiseID\":\"" + item + "\",\"MerchandiseQuantity\":\"" + quantity + "\"}]}");
    }

    @Test
    public void theThreeListsShowTheirTabsRowsAndPagesAndReloadOnReturn() throws Exception {
        String ann = member("13844440001");
        String bob = member("13844440002");
        befriend(ann, bob);
        // Minus one hour puts this group's end in the past, so it shows in the finished list and
        // not the active one.
        openAtGateway(ann, "Old jam", -1, bob);
        String newest = null;
        // Twenty-one open groups are one more than the 20 rows of a page, so a second page must
        // load to show them all.
        for (int i = 0; i < 21; i++) {
            newest = openAtGateway(ann, "Jam " + i, 48, bob);
        }
        // newest is the last group opened ("Jam 20"), which the list puts on the first row.
        order(bob, newest, 3);
        GATEWAY.openBackendGroup("Honey", "Honey jar", "40");
        // Passing true keeps the list from sending ann to the create screen first.
        logInAs(ann, true);
        Intent start = new Intent().putExtra("EXTRAS_GO_GROUP_TYPE", 1);
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class, start).setup();
        GroupListActivity leading = controller.get();

        ListView active = shownList(leading);
        waitFor(() -> active.getAdapter().getCount() == 20);
        assertEquals("Jam 20", text(row(active, 0), R.id.tv_title));
        // One buyer ordered 3 units, and 3 × 12 gives the money shown, 36.
        assertEquals("1", text(row(active, 0), R.id.tv_people));
        assertEquals("3", text(row(active, 0), R.id.tv_amount));
        assertEquals("36", text(row(active, 0), R.id.tv_money));
        scrollToEndOfflineThenAgain(active);
        // After the second page loads, row 20 holds the oldest group, "Jam 0".
        assertEquals("Jam 0", text(row(active, 20), R.id.tv_title));

        shadowOf(active).performItemClick(0);
        assertEquals(GroupActiveInfoActivity.class.getName(), shadowOf(leading).getNextStartedActivity().getComponent().getClassName());
        // The new order is placed while the screen is stopped, so the row can only show 5 if the
        // list reloads on restart; the count going back to 20 shows the reload starts again from
        // the first page.
        controller.pause().stop();
        order(bob, newest, 5);
        controller.restart().resume();
        waitFor(() -> active.getAdapter().getCount() == 20 && "5".equals(text(row(active, 0), R.id.tv_amount)));
        // Selecting the last row of the first page asks for the next page again, bringing the
        // count to 21.
        active.setSelection(19);
        waitFor(() -> active.getAdapter().getCount() == 21);

        click(leading, R.id.tv_finish_group);
        ListView finished = shownList(leading);
        waitFor(() -> finished.getAdapter().getCount() == 1);
        assertEquals("Old jam", text(row(finished, 0), R.id.tv_title));
        assertTrue(shows(row(finished, 0), R.id.tv_group_yet));

        // The follow tab starts a new GroupListActivity and finishes this one, so later checks use
        // the started screen.
        click(leading, R.id.tv_tab_follow_group);
        GroupListActivity following = startNext(leading);
        assertTrue(leading.isFinishing());
        shownList(following);
        // ann follows no group, so the empty view shows.
        waitFor(() -> following.findViewById(R.id.tv_no_content).isShown());

        click(following, R.id.tv_tab_ezbuy);
        GroupListActivity ezbuy = startNext(following);
        assertEquals(string(R.string.ezbuy_tab_follow_group), text(ezbuy, R.id.tv_active_group));
        ListView backend = shownList(ezbuy);
        waitFor(() -> backend.getAdapter().getCount() > 0);
        assertEquals("Honey", text(row(backend, 0), R.id.tv_title));
        assertEquals("EzBuy", text(row(backend, 0), R.id.tv_owner));

        // bob received every group ann opened, so his followed list fills a first page of 20, each
        // row showing the owner's phone.
        logInAs(bob, true);
        ListView followed = shownList(groupList(2));
        waitFor(() -> followed.getAdapter().getCount() == 20);
        assertTrue(shows(row(followed, 0), R.id.ll_owner));
        assertEquals("13844440001", text(row(followed, 0), R.id.tv_owner));
    }

    @Test
    public void theFirstVisitToLeadingGroupsOpensTheCreateScreenOnlyForAMemberWhoNeverOpenedOne() {
        String ann = member("13844440011");
        openAtGateway(ann, "Bread", 48);
        // This member never opened a group and the flag is false, so the list sends them to the
        // create screen and the flag stays false.
        logInAs(member("13844440012"), false);
        GroupListActivity first = groupList(1);
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(CreateGroupActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(EzBuySharePreference.getIsCreateGroupEver());

        // ann has the flag false yet owns a group; the screen sets the flag true, shows her one
        // row and starts no create screen.
        logInAs(ann, false);
        GroupListActivity owner = groupList(1);
        waitFor(EzBuySharePreference::getIsCreateGroupEver);
        ListView rows = shownList(owner);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertNull(shadowOf(owner).getNextStartedActivity());
    }
}
