/*
 * Drives the friend-group screens against the gateway. Each test sets up members, friendships and
 * groups by direct gateway posts, signs one member in, opens a screen, acts on its list, and
 * checks both the rows shown and what the gateway now returns. Screens opened for a result are
 * started with next, which also waits out the first load. They are closed with back, which hands
 * the finished screen's result to the screen that asked, so that screen reacts as it would on a
 * device. friendGroup and inbox read and write the gateway directly rather than through any
 * screen.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.friend.friendgroup.CreateFriendGroupActivity;
import tw.com.brivetro.ezbuy.cn.friend.friendgroup.EditFriendGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;

/** Friend groups: create, edit; choosing friends for a new group or a message. */
public class FriendGroupTest extends FriendTestSupport {

    /** The screen the last one started for a result, and its request. */
    static <T extends Activity> T next(Activity from) {
        // startNext builds the screen from the intent the asking screen queued. settle then runs
        // the main looper until that screen's first gateway load has cleared its progress dialog,
        // so callers see a loaded list.
        T next = startNext(from);
        settle();
        return next;
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    static void back(Activity from, Activity finished) {
        // Only a screen that has called finish has a result to hand back, so the check stops a
        // still-open screen from being passed.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        // receiveResult pairs finished's start intent with the request that from made with it. It
        // then delivers the result code and data set on finished to from's result handler.
        shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        settle();
    }

    /**
     * Each member array's entry 0 is sent as an id in a JSON array under Data. The new group's id
     * is read from the reply's Data object.
     */
    static String friendGroup(String[] owner, String name, String[]... members) {
        JSONArray ids = new JSONArray();
        for (String[] m : members) {
            ids.put(m[0]);
        }
        return post("Friends/AddGroup", "MemberID", owner[0], "GroupName", name, "ActionType", "1", "Data", ids.toString())
                .optJSONObject("Data").optString("GroupID");
    }

    @Test
    public void aFriendGroupIsCreatedFromPickedFriendsAndShowsInTheList() {
        String[] me = member(), a = member(), b = member();
        join(a, me);
        join(b, me);
        signIn(me);
        Activity screen = started(FriendActivity.class);
        settle();
        shadowOf(screen).clickMenuItem(R.id.action_create_friend_group);
        CreateFriendGroupActivity create = next(screen);
        ListView list = list(create.getWindow().getDecorView());
        // Row 0 is a header counting ticked friends, and it starts at 0. a and b follow, shown by
        // their entry 2.
        assertEquals(Arrays.asList("Friends 0 /", a[2], b[2]), rows(list));

        // The name is checked before the selection. The first save toasts about the empty name,
        // and the second, made after a name is typed, toasts that no friend is picked.
        click(create, R.id.btn_save);
        assertEquals(string(R.string.toast_friend_group_name_empty), toast());
        type(create, R.id.et_group_name, "Walkers");
        click(create, R.id.btn_save);
        assertEquals(string(R.string.toast_select_null_friend), toast());
        // Row 2 is b. Ticking it leaves the header and a unticked, and the header count becomes 1.
        shadowOf(list).performItemClick(2);
        assertEquals(Arrays.asList(false, false, true), ticked(list));
        assertEquals("Friends 1 /", rows(list).get(0));
        click(create, R.id.btn_save);
        settle();
        assertEquals(string(R.string.toast_save_success), toast());

        // Passing the create screen's result back refreshes the friend tab. The new group then
        // shows under Friend Groups with its count, followed by a blank separator row and the
        // Friends section.
        back(screen, create);
        ListView friends = list(FriendListTest.tab(screen, 0).getView());
        assertEquals(Arrays.asList("Friend Groups", "Walkers 1 friends", "", "Friends", a[2], b[2]), rows(friends));
    }

    @Test
    public void aFriendGroupIsRenamedGetsFriendsAndLosesAMember() {
        String[] me = member(), a = member(), b = member(), c = member();
        join(a, me);
        join(b, me);
        join(c, me);
        // A contact name for a's entry 2 makes a show as Ann in each list that follows.
        CONTACTS.put(a[2], "Ann");
        String group = friendGroup(me, "Family", a, b);
        signIn(me);
        Activity screen = started(FriendActivity.class);
        ListView friends = list(FriendListTest.tab(screen, 0).getView());
        // Row 1 is the first group under the Friend Groups header, so this click opens the edit
        // screen for Family.
        shadowOf(friends).performItemClick(1);
        EditFriendGroupActivity edit = next(screen);
        ListView list = list(edit.getWindow().getDecorView());
        assertEquals("Family", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());
        assertEquals(Arrays.asList("Friends", "Ann", b[2]), rows(list));

        click(edit, R.id.iv_group_name_edit);
        Activity rename = next(edit);
        assertEquals("Family", ((EditText) rename.findViewById(R.id.et_group_name)).getText().toString());
        type(rename, R.id.et_group_name, "Walkers");
        click(rename, R.id.btn_save);
        settle();
        assertEquals(string(R.string.toast_save_success), toast());
        back(edit, rename);
        assertEquals("Walkers", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());

        click(edit, R.id.iv_friend_add);
        Activity add = next(edit);
        ListView all = list(add.getWindow().getDecorView());
        // The add picker lists every friend, including the two already in the group, with none
        // ticked. Row 3 is c.
        assertEquals(Arrays.asList("Friends 0 /", "Ann", b[2], c[2]), rows(all));
        shadowOf(all).performItemClick(3);
        // The toast is reset so the check below sees this save's toast and not the rename's
        // identical one.
        ShadowToast.reset();
        click(add, R.id.btn_save);
        settle();
        assertEquals(string(R.string.toast_save_success), toast());
        back(edit, add);
        // Rows are counted from the end because the group's members fill the last three rows.
        // Before the removal, rows - 3 is Ann, rows - 2 is b and rows - 1 is c.
        int rows = rows(list).size();
        assertEquals(Arrays.asList("Ann", b[2], c[2]), rows(list).subList(rows - 3, rows));

        // The long press targets b. After confirming, the list is one row shorter, so Ann and c
        // sit at rows - 3 and rows - 2.
        longPress(list, rows - 2);
        assertEquals(string(R.string.dialog_content_confirm_remove_friend_from_group), dialogMessage());
        confirm();
        assertEquals(string(R.string.toast_leave_success), toast());
        assertEquals(Arrays.asList("Ann", c[2]), rows(list).subList(rows - 3, rows - 1));

        // Finishing the edit screen and handing back its result updates the friend tab to two
        // friends. The gateway's first member page for the group holds two entries as well.
        edit.finish();
        back(screen, edit);
        assertEquals("Walkers 2 friends", rows(friends).get(1));
        assertEquals(2, post("Friends/GroupMemberData", "GroupID", group, "Page", "1").optJSONArray("Data").length());
    }

    @Test
    public void friendsAndFriendGroupsAreChosenForANewGroupThenAllOrSomeOfItsMembersForANotice() {
        String[] me = member(), a = member(), b = member(), c = member();
        join(a, me);
        join(b, me);
        join(c, me);
        friendGroup(me, "Family", a, b);
        signIn(me);

        // The intent describes a shopping group still to be created, with one item and no
        // pictures, so the picker lists friend groups and friends to send it to.
        Intent create = new Intent().putExtra("EXTRAS_IS_CREATE_GROUP", true)
                .putExtra("EXTRAS_GROUP_DATA", "{\"MemberID\":\"" + me[0] + "\",\"Name\":\"Tea\",\"PayMode\":\"1\"}")
                .putExtra("EXTRAS_ITEM_DATA", "[{\"MerchandiseName\":\"Tea\",\"MerchandisePrice\":\"3\"}]")
                .putStringArrayListExtra("EXTRAS_PIC_PATH", new ArrayList<String>());
        SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class, create).setup().get();
        settle();
        ListView list = list(select.getWindow().getDecorView());
        // Sending with nothing ticked is refused with a toast. Then row 1 (Family) and row 6 (c)
        // are ticked together.
        assertEquals(Arrays.asList("Friend Groups", "Family", "", "Friends", a[2], b[2], c[2]), rows(list));
        shadowOf(select).clickMenuItem(R.id.action_send);
        assertEquals(string(R.string.toast_select_null_friend), toast());
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(6);
        assertEquals(Arrays.asList(false, true, false, false, false, false, true), ticked(list));
        // A successful send opens GroupListActivity. The gateway then returns the same group first
        // when queried with Type 1 for me and with Type 3 for each of a, b and c. So a and b, who
        // are reached only through Family, receive it as well as c.
        shadowOf(select).clickMenuItem(R.id.action_send);
        settle();
        assertEquals(string(R.string.toast_send_success), toast());
        assertEquals(GroupListActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        String groupId = post("ShoppingGroup/List", "MemberID", me[0], "Type", "1", "Page", "1").optJSONArray("Data")
                .optJSONObject(0).optString("ShoppingGroupID");
        for (String[] follower : new String[][]{a, b, c}) {
            assertEquals(groupId, post("ShoppingGroup/List", "MemberID", follower[0], "Type", "3", "Page", "1")
                    .optJSONArray("Data").optJSONObject(0).optString("ShoppingGroupID"));
        }

        // Each member handed to the notice screen carries only its id and its entry 2 as phone.
        ArrayList<FriendData> members = new ArrayList<FriendData>();
        for (String[] m : new String[][]{a, b, c}) {
            FriendData data = new FriendData();
            data.memberId = m[0];
            data.phone = m[2];
            members.add(data);
        }
        Intent notice = new Intent().putExtra("EXTRAS_GROUP_ID", groupId).putExtra("EXTRAS_TITLE", "Tea")
                .putExtra("EXTRAS_CONTENT", "Pick up at noon").putExtra("EXTRAS_ACTION_TYPE", "4")
                .putExtra("EXTRAS_IS_GROUP_MEMBER", true).putExtra("EXTRAS_IS_SELECT_ALL", true)
                .putParcelableArrayListExtra("EXTRAS_GROUP_MEMBER", members);
        select = Robolectric.buildActivity(SelectFriendActivity.class, notice).setup().get();
        list = list(select.getWindow().getDecorView());
        // For a notice, the picker shows only the group's members under a Friends header. Because
        // select-all is set, each member row starts ticked.
        assertEquals(Arrays.asList("Friends", a[2], b[2], c[2]), rows(list));
        assertEquals(Arrays.asList(false, true, true, true), ticked(list));
        // Clicking row 2 unticks b. After the send, a's and c's newest inbox entries have Type 8,
        // b's newest stays Type 4, and the screen's result carries EXTRAS_IS_FINISH.
        shadowOf(list).performItemClick(2);
        ShadowToast.reset();
        shadowOf(select).clickMenuItem(R.id.action_send);
        settle();
        assertEquals(string(R.string.toast_send_success), toast());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("EXTRAS_IS_FINISH", false));
        assertEquals(8, inbox(a).optJSONObject(0).optInt("Type"));
        assertEquals(8, inbox(c).optJSONObject(0).optInt("Type"));
        assertEquals(4, inbox(b).optJSONObject(0).optInt("Type"));
    }

    @Test
    public void aFailedPageOfFriendsIsAskedForAgainWhenCreatingOrEditingAFriendGroup() {
        String[] me = member();
        // The first page holds 50 friends. The initial list therefore has 51 rows: the header plus
        // friends 0 to 49 in rows 1 to 50.
        String[][] friends = friendsOf(me, 51);
        String group = friendGroup(me, "Many", friends);
        signIn(me);

        CreateFriendGroupActivity create = started(CreateFriendGroupActivity.class);
        settle();
        ListView list = list(create.getWindow().getDecorView());
        assertEquals(51, rows(list).size());
        scrollToEndOfflineThenAgain(list);
        // After the offline scroll and the failed retry, the next good scroll adds only friend 50.
        // This shows the failed page was asked for again, not skipped or added twice.
        assertEquals(Arrays.asList(friends[49][2], friends[50][2]), rows(list).subList(50, rows(list).size()));

        Intent intent = new Intent().putExtra("EXTRAS_GROUP_ID", group).putExtra("EXTRAS_GROUP_NAME", "Many");
        // The edit screen for the group holding all 51 friends pages the same way: 51 rows at
        // first, and friend 50 added after the retried page.
        EditFriendGroupActivity edit = Robolectric.buildActivity(EditFriendGroupActivity.class, intent).setup().get();
        settle();
        list = list(edit.getWindow().getDecorView());
        assertEquals(51, rows(list).size());
        scrollToEndOfflineThenAgain(list);
        assertEquals(Arrays.asList(friends[49][2], friends[50][2]), rows(list).subList(50, rows(list).size()));
    }

    /** The member's inbox (My messages) at the gateway, newest first. */
    static JSONArray inbox(String[] member) {
        // Entry 0 of PushData is read as the newest notice by the assertions above.
        return post("InBox/List", "MemberID", member[0], "Type", "1", "Page", "1").optJSONObject("Data").optJSONArray("PushData");
    }
}
