/*
 * Exercises each tab of the friend screen against the gateway. Members, friendships and groups are
 * set up by direct posts, one member is signed in, and each test reads the rows a tab's list
 * shows. It then acts on rows by click or long press and checks both the refreshed rows and the
 * gateway's own answer. The tab helper is the shared way into a tab. The paging tests expect 50
 * entries per page, a failed page to be asked for again, and a rebuilt view to start again from
 * page one.
 */
package tw.com.brivetro.ezbuy.cn.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tw.com.brivetro.ezbuy.cn.R;

/** The friend screen's four tabs: friends and friend groups, followed owners, search, invitations. */
public class FriendListTest extends FriendTestSupport {

    /**
     * Tab 0 is shown on open and needs no click, so entry 0 of the id table is never read. Tabs 1
     * to 3 are picked by their buttons.
     */
    static Fragment tab(Activity screen, int tab) {
        if (tab > 0) {
            click(screen, new int[]{0, R.id.tv_follow_group_list, R.id.tv_find_group, R.id.tv_add_friend}[tab]);
        }
        // Fragment transactions are committed for a later pass of the main looper, so the wait
        // loops until the fragment tagged "tab" plus its index is there, and settle lets its load
        // finish.
        waitFor(() -> ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("tab" + tab) != null);
        settle();
        return ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("tab" + tab);
    }

    @Test
    public void friendListShowsGroupsAndFriendsByContactNamePagesAndDeletes() {
        String[] me = member();
        String[][] friends = friendsOf(me, 51);
        CONTACTS.put(friends[0][2], "Aunt May");
        post("Friends/AddGroup", "MemberID", me[0], "GroupName", "Family", "ActionType", "1",
                "Data", "[\"" + friends[0][0] + "\",\"" + friends[1][0] + "\"]");
        signIn(me);

        // The two startNext calls follow the screens the launcher starts in turn. The last of
        // these has the friend tab, whose click starts the friend screen.
        Activity groups = startNext(startNext(launch()));
        click(groups, R.id.tv_tab_friend);
        ListView list = list(tab(startNext(groups), 0).getView());
        List<String> rows = rows(list);
        // The first four rows are the Friend Groups header, Family with its count, a blank
        // separator and the Friends header. Friend 0 shows as its contact name. The total of 54 is
        // these 4 rows plus a first page of 50 friends.
        assertEquals(Arrays.asList("Friend Groups", "Family 2 friends", "", "Friends", "Aunt May", friends[1][2]),
                rows.subList(0, 6));
        assertEquals(54, rows.size());

        // The retried scroll adds only friend 50, at row 54, for 55 rows in all.
        scrollToEndOfflineThenAgain(list);
        assertEquals(friends[50][2], rows(list).get(54));
        assertEquals(55, rows(list).size());

        // Row 5 is friend 1. Confirming the unbind removes it from the list.
        longPress(list, 5);
        assertEquals(string(R.string.dialog_content_confirm_unbind_friend), dialogMessage());
        confirm();
        assertEquals(string(R.string.toast_unbind_success), toast());
        assertFalse(rows(list).contains(friends[1][2]));

        // Row 1 is Family, and the long press reports it handled. Deleting the group removes the
        // whole Friend Groups section, so Friends becomes row 0, and the gateway's GroupData comes
        // back empty.
        assertTrue(longPress(list, 1));
        assertEquals(string(R.string.dialog_content_confirm_delete_group), dialogMessage());
        confirm();
        assertEquals(string(R.string.toast_delete_success), toast());
        assertEquals(Arrays.asList("Friends", "Aunt May"), rows(list).subList(0, 2));
        assertEquals(0, post("Friends/List", "MemberID", me[0], "Page", "1").optJSONObject("Data")
                .optJSONArray("GroupData").length());
    }

    @Test
    public void followedOwnersAreListedAndOneIsRemoved() {
        String[] me = member(), joined = member(), opener = member();
        // The owner joined here and the owner who opens a shopping group for me are both listed
        // under the group_owner header, in that order.
        join(me, joined);
        post("ShoppingGroup/Add", "ShoppingGroupData", "{\"MemberID\":\"" + opener[0] + "\",\"Name\":\"Tea\",\"PayMode\":\"1\"}",
                "MerchandiseData", "[{\"MerchandiseName\":\"Tea\",\"MerchandisePrice\":\"3\"}]",
                "FriendsGroupData", "{\"MemberID\":[\"" + me[0] + "\"]}");
        CONTACTS.put(opener[2], "Uncle Ben");
        signIn(me);

        ListView list = list(tab(started(FriendActivity.class), 1).getView());
        assertEquals(Arrays.asList(string(R.string.group_owner), joined[2], "Uncle Ben"), rows(list));
        // Removing row 1, the joined owner, leaves opener as the first entry of the gateway's
        // follow list.
        longPress(list, 1);
        assertEquals(string(R.string.dialog_content_leave_group_owner), dialogMessage());
        confirm();
        assertEquals(string(R.string.toast_delete_success), toast());
        assertEquals(Arrays.asList(string(R.string.group_owner), "Uncle Ben"), rows(list));
        assertEquals(opener[0], post("Friends/FollowList", "MemberID", me[0], "Page", "1").optJSONArray("Data")
                .optJSONObject(0).optString("MemberID"));
    }

    @Test
    public void followedOwnersPageOnAfterAFailedPageAndFromPageOneWhenTheViewIsRebuilt() {
        String[] me = member();
        // With 51 owners, the first page shows the header and owners 0 to 49. The page added after
        // the retry brings its own group_owner header, followed by owner 50.
        String[][] owners = new String[51][];
        for (int i = 0; i < owners.length; i++) {
            owners[i] = member();
            join(me, owners[i]);
        }
        signIn(me);
        Activity screen = started(FriendActivity.class);
        Fragment follow = tab(screen, 1);
        ListView list = list(follow.getView());
        assertEquals(51, rows(list).size());
        scrollToEndOfflineThenAgain(list);
        assertEquals(Arrays.asList(string(R.string.group_owner), owners[50][2]), rows(list).subList(51, rows(list).size()));

        // Rebuilding the view loads from page one again, so only the first page's 51 rows show,
        // starting with owner 0.
        rebuild(screen, follow);
        List<String> rows = rows(list(follow.getView()));
        assertEquals(Arrays.asList(string(R.string.group_owner), owners[0][2]), rows.subList(0, 2));
        assertEquals(51, rows.size());
    }

    /** Searches on the find tab and returns the name line shown, or null when nothing shows. */
    static String search(View find, String text) {
        ((EditText) find.findViewById(R.id.et_search)).setText(text);
        find.findViewById(R.id.btn_search).performClick();
        settle();
        TextView name = (TextView) find.findViewById(R.id.tv_name);
        // Visibility decides the result, so the text of a hidden tv_name is never read.
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : null;
    }

    @Test
    public void aMemberIsFoundAndAskedToJoinThenEachSideListsTheOther() {
        String[] me = member(), owner = member();
        signIn(me);
        View find = tab(started(FriendActivity.class), 2).getView();
        // A unique name matches nobody and shows the no-friend message. The owner is then found by
        // their entry 1 and displayed by contact name.
        assertEquals(null, search(find, unique("nobody")));
        assertEquals(View.VISIBLE, find.findViewById(R.id.tv_search_no_friend).getVisibility());

        CONTACTS.put(owner[2], "Olive");
        assertEquals("Olive " + string(R.string.add_into_someone_group), search(find, owner[1]));
        assertEquals(View.GONE, find.findViewById(R.id.tv_search_no_friend).getVisibility());
        Button add = (Button) find.findViewById(R.id.btn_add_into);
        assertEquals(string(R.string.add_into), add.getText().toString());
        // Asking to join only sends a request. The owner then finds me by my entry 2, sees
        // confirm_to_add, and accepting puts me in their friend list.
        add.performClick();
        settle();
        assertEquals(string(R.string.toast_send_and_wait_agree_success), toast());

        signIn(owner);
        find = tab(started(FriendActivity.class), 2).getView();
        search(find, me[2]);
        add = (Button) find.findViewById(R.id.btn_add_into);
        assertEquals(string(R.string.confirm_to_add), add.getText().toString());
        add.performClick();
        settle();
        assertEquals(Arrays.asList("Friends", me[2]), rows(list(tab(started(FriendActivity.class), 0).getView())));

        // Back as me, the owner appears as followed, and searching for them again shows the join
        // button disabled.
        signIn(me);
        Activity mine = started(FriendActivity.class);
        assertEquals(Arrays.asList(string(R.string.group_owner), "Olive"), rows(list(tab(mine, 1).getView())));
        search(tab(mine, 2).getView(), owner[2]);
        assertFalse(tab(mine, 2).getView().findViewById(R.id.btn_add_into).isEnabled());
    }

    @Test
    public void inviteBySharingSendsTheShareTextOrOffersToInstallTheApp() {
        String[] me = member();
        signIn(me);
        Activity screen = started(FriendActivity.class);
        View add = tab(screen, 3).getView();
        // The package manager is given a LINE activity that takes text/plain ACTION_SEND, and
        // checkActivities makes a start fail unless an activity resolves it. Pick 1 then starts a
        // send to LINE, with share_content filled from my entries 1 and 2. Pick 4 names WhatsApp,
        // which has no registered activity, so it ends in the share_no_app dialog.
        ComponentName line = new ComponentName(AddFriendFragment.PACKAGE_NAME_LINE, "jp.naver.line.android.Share");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(line);
        shadowOf(pm).addIntentFilterForActivity(line, send);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        add.findViewById(R.id.btn_invite_friend).performClick();
        pickFromDialog(1);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(AddFriendFragment.PACKAGE_NAME_LINE, sent.getPackage());
        assertEquals(String.format(string(R.string.share_content), me[1], me[2]), sent.getStringExtra(Intent.EXTRA_TEXT));

        add.findViewById(R.id.btn_invite_friend).performClick();
        pickFromDialog(4);
        assertEquals(String.format(string(R.string.share_no_app), "WhatsApp"), dialogMessage());
    }
}
