/*
 * Tests three things about the friend screens. FriendData reads member and group rows from JSON
 * and keeps its fields through a Parcel. The friend list adds a group section only when groups
 * exist and shows its empty view only when there are no friends. SelectFriendActivity ticks only
 * friend and group rows, sends to the ticked friend, and closes when started without an action.
 * Each test builds members at the gateway with the FriendTestSupport helpers member, join and
 * signIn, starts screens under Robolectric, and reads the drawn rows back through rows and ticked.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;

/** The rules the friend screens rest on: FriendData, section rows, selection. */
public class FriendRulesTest extends FriendTestSupport {

    @Test
    public void friendDataReadsMembersAndGroupsAndKeepsThemThroughAParcel() throws Exception {
        // ISFriend picks the status: 1 gives waiting, 0 gives notFriend and 2 gives friend. Any
        // other value, such as 5, leaves friendStatus null.
        FriendData member = new FriendData(FriendData.CHILD,
                new JSONObject("{\"MemberID\":\"m2\",\"PhoneNumber\":\"138\",\"ISFriend\":1}"));
        assertEquals("m2", member.memberId);
        assertEquals("138", member.phone);
        assertEquals(FriendData.FirendStatus.waiting, member.friendStatus);
        assertEquals(FriendData.FirendStatus.notFriend, new FriendData(FriendData.CHILD, new JSONObject("{\"ISFriend\":0}")).friendStatus);
        assertEquals(FriendData.FirendStatus.friend, new FriendData(FriendData.CHILD, new JSONObject("{\"ISFriend\":2}")).friendStatus);
        assertNull(new FriendData(FriendData.CHILD, new JSONObject("{\"ISFriend\":5}")).friendStatus);

        // A PARENT row reads the group fields only; the MemberID in the JSON is not taken, so
        // memberId stays null, as the next assertion shows.
        FriendData group = new FriendData(FriendData.PARENT,
                new JSONObject("{\"GroupID\":\"g1\",\"GroupName\":\"Family\",\"Total\":\"3\",\"MemberID\":\"m2\"}"));
        assertEquals(Arrays.asList("g1", "Family", "3", null), Arrays.asList(group.groupId, group.groupName, group.totalCount, group.memberId));
        // A NO_DATA row built from a null JSON object still has a totalCount of "0".
        FriendData spacer = new FriendData(FriendData.NO_DATA, null);
        assertEquals(FriendData.NO_DATA, spacer.itemType);
        assertEquals("0", spacer.totalCount);

        // These fields are set after construction to check that writeToParcel carries them as well
        // as the fields read from JSON.
        group.sectionName = "Groups";
        group.isSelect = true;
        FriendData copy = parcelled(group);
        assertEquals(Arrays.asList(FriendData.PARENT, "Groups", "g1", "Family", "3"),
                Arrays.asList(copy.itemType, copy.sectionName, copy.groupId, copy.groupName, copy.totalCount));
        assertTrue(copy.isSelect);
        // The member row never had isSelect set, so its copy comes back false.
        copy = parcelled(member);
        assertEquals(Arrays.asList(FriendData.CHILD, "m2", "138"), Arrays.asList(copy.itemType, copy.memberId, copy.phone));
        assertEquals(FriendData.FirendStatus.waiting, copy.friendStatus);
        assertFalse(copy.isSelect);
    }

    /**
     * Writes the row, rewinds the parcel to position 0 and rebuilds it through CREATOR. The rewind
     * is needed because writing leaves the position at the end, so reading without it would start
     * past the data. recycle returns the parcel to Android's pool once the copy is made.
     */
    private static FriendData parcelled(FriendData data) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FriendData copy = FriendData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void theFriendListHasTheGroupSectionOnlyWithGroupsAndTheEmptyTextOnlyWhenEmpty() {
        // A freshly signed-up member has no friends, so the list holds only the "Friends" header
        // and the empty view shows.
        signIn(member());
        View empty = FriendListTest.tab(started(FriendActivity.class), 0).getView();
        assertEquals(Arrays.asList("Friends"), rows(list(empty)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_content).getVisibility());

        // friend[2] is the friend's phone, which is the text its row draws. With one friend and no
        // group, there is no group section.
        String[] owner = member(), friend = member(), other = member();
        join(friend, owner);
        signIn(owner);
        assertEquals(Arrays.asList("Friends", friend[2]), rows(list(FriendListTest.tab(started(FriendActivity.class), 0).getView())));
        // Once the owner has a group, five rows are drawn: the group header, the group row (name
        // and member count), a row with no visible text, the Friends header and the friend. The
        // empty view is also hidden.
        FriendGroupTest.friendGroup(owner, "Club", other);
        Activity screen = started(FriendActivity.class);
        View groups = FriendListTest.tab(screen, 0).getView();
        assertEquals(Arrays.asList("Friend Groups", "Club 1 friends", "", "Friends", friend[2]), rows(list(groups)));
        assertEquals(View.GONE, groups.findViewById(R.id.ll_no_content).getVisibility());
        // The same five rows must come back after the tab is rebuilt.
        rebuild(screen, FriendListTest.tab(screen, 0));
        assertEquals(Arrays.asList("Friend Groups", "Club 1 friends", "", "Friends", friend[2]),
                rows(list(FriendListTest.tab(screen, 0).getView())));
    }

    @Test
    public void onlyFriendAndGroupRowsTakeATickAndASecondTapClearsIt() {
        // Gives me one friend, a, and a group named Family holding a, so the select list draws the
        // same five-row layout as the friend list.
        String[] me = member(), a = member();
        join(a, me);
        FriendGroupTest.friendGroup(me, "Family", a);
        signIn(me);
        Intent message = new Intent().putExtra("EXTRAS_TITLE", "Hi").putExtra("EXTRAS_CONTENT", "Tea?").putExtra("EXTRAS_ACTION_TYPE", "5");
        SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class, message).setup().get();
        settle();
        ListView list = list(select.getWindow().getDecorView());
        // Tapping rows 0, 2, 3 and then 1 leaves only row 1, the group row, ticked: the header
        // rows and the text-less row never take a tick.
        for (int row : new int[]{0, 2, 3, 1}) {
            shadowOf(list).performItemClick(row);
        }
        assertEquals(Arrays.asList(false, true, false, false, false), ticked(list));
        // A second tap on the ticked row clears it.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList(false, false, false, false, false), ticked(list));
        // Sending with nothing ticked only shows the select-a-friend toast.
        shadowOf(select).clickMenuItem(R.id.action_send);
        assertEquals(string(R.string.toast_select_null_friend), toast());
        // Row 4 is friend a; sending to it puts the message titled "Hi" first in a's inbox.
        shadowOf(list).performItemClick(4);
        shadowOf(select).clickMenuItem(R.id.action_send);
        settle();
        assertEquals("Hi", FriendGroupTest.inbox(a).optJSONObject(0).optString("Title"));

        // Starts the screen with action "3", marked as a group-member pick and given a list
        // holding a. It draws two rows, and neither is ticked.
        FriendData member = new FriendData();
        member.memberId = a[0];
        member.phone = a[2];
        ArrayList<FriendData> members = new ArrayList<FriendData>(Arrays.asList(member));
        Intent notice = new Intent().putExtra("EXTRAS_ACTION_TYPE", "3").putExtra("EXTRAS_IS_GROUP_MEMBER", true)
                .putParcelableArrayListExtra("EXTRAS_GROUP_MEMBER", members);
        assertEquals(Arrays.asList(false, false),
                ticked(list(Robolectric.buildActivity(SelectFriendActivity.class, notice).setup().get().getWindow().getDecorView())));

        // With no extras at all, the screen finishes itself at once and shows the input-error
        // toast.
        Activity noAction = Robolectric.buildActivity(SelectFriendActivity.class, new Intent()).setup().get();
        assertTrue(noAction.isFinishing());
        assertEquals(string(R.string.toast_input_error), toast());
    }
}
