/*
 * Checks the rules the inbox rests on. These are how MessageListData reads a list row, which tab
 * of MessageActivity lists which kind of message, and how the inbox answers when the gateway no
 * longer has a message. They also cover how a friend invitation is answered in its row and how
 * SelectFriendActivity lists group members for a notice. Most tests sign up one member through the
 * app and others at the gateway, make them friends, and post messages at the gateway before
 * opening the inbox. They reuse helpers from MessagesTest.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.brivetro.ezbuy.cn.MessagesTest.openInbox;
import static tw.com.brivetro.ezbuy.cn.MessagesTest.push;
import static tw.com.brivetro.ezbuy.cn.MessagesTest.sendPrivate;
import static tw.com.brivetro.ezbuy.cn.MessagesTest.shownList;
import static tw.com.brivetro.ezbuy.cn.MessagesTest.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.MessageActivity;
import tw.com.brivetro.ezbuy.cn.message.define.MessageListData;
import tw.com.brivetro.ezbuy.cn.message.define.MessageListData.MessageType;
import tw.com.brivetro.ezbuy.cn.message.define.MessageListData.ReadStatus;
import tw.com.brivetro.ezbuy.cn.message.define.MessageListData.SourceType;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;

/** The rules the inbox rests on. */
public class MessageRulesTest extends TestSupport {

    @Test
    public void listRowsReadTheirTypeStatusAndSource() throws Exception {
        // Type codes 1 to 12 map in order onto the MessageType values, so code n is values()[n -
        // 1].
        for (int type = 1; type <= 12; type++) {
            assertEquals(MessageType.values()[type - 1], new MessageListData(2, new JSONObject("{\"Type\":" + type + "}")).type);
        }
        // The first constructor argument is stored as inputMessageType. Type arrives as the string
        // "9" yet still maps to privateMessage. Status 1 reads as unread, Source 1 as frontend,
        // and the date stays the raw seconds string.
        MessageListData row = new MessageListData(7, new JSONObject("{\"PushID\":\"p1\",\"Title\":\"Hi\",\"Type\":\"9\","
                + "\"PhoneNumber\":\"139\",\"Status\":1,\"Source\":1,\"PushDate\":\"1450000000\"}"));
        assertEquals(7, row.inputMessageType);
        assertEquals("p1", row.pushId);
        assertEquals("Hi", row.title);
        assertEquals(MessageType.privateMessage, row.type);
        assertEquals("139", row.phoneNumber);
        assertEquals(ReadStatus.unread, row.readStatus);
        assertEquals(SourceType.frontend, row.source);
        assertEquals("1450000000", row.date);
        // Type 13 is past the known values and gives a null type. Status 2 and Source 2 give read
        // and backend, and a missing PushID becomes an empty string.
        MessageListData bare = new MessageListData(2, new JSONObject("{\"Type\":13,\"Status\":2,\"Source\":2}"));
        assertEquals(null, bare.type);
        assertEquals(ReadStatus.read, bare.readStatus);
        assertEquals(SourceType.backend, bare.source);
        assertEquals("", bare.pushId);
        // With no Status at all, the read status is noneStatus.
        assertEquals(ReadStatus.noneStatus, new MessageListData(6, new JSONObject("{}")).readStatus);
    }

    @Test
    public void eachTabListsItsOwnKindOfMessage() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911160001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911160002");
        befriend(ben, me);
        sendPrivate(ben, "To me", me);
        GATEWAY.postBulletin("Board", "For everyone");
        // Creates a shopping group owned by me, with Ben as a member, ending 86400 seconds after
        // now in epoch seconds. Its id is what the pickup and success notices below refer to.
        String group = post("ShoppingGroup/Add", "ShoppingGroupData", "{\"MemberID\":\"" + me + "\",\"Name\":\"Created\","
                + "\"EndDateTime\":\"" + (System.currentTimeMillis() / 1000 + 86400) + "\",\"PayMode\":\"1\"}",
                "MerchandiseData", "[{\"MerchandiseName\":\"Tea\",\"MerchandisePrice\":\"3\"}]",
                "FriendsGroupData", "{\"FriendsGroupID\":[],\"MemberID\":[\"" + ben + "\"]}")
                .getJSONObject("Data").getString("ShoppingGroupID");
        // Action types 4 and 1 post the pickup and group-success notices from me to Ben, so each
        // lands in one of my sent sub-tabs.
        push(me, "4", group, "Pickup", ben);
        push(me, "1", group, "Succeeded", ben);
        sendPrivate(me, "Private", ben);

        MessageActivity inbox = openInbox(groupList);
        assertTab(inbox, "To me");
        // A row from a member shows the name area, while a bulletin row hides it.
        assertEquals(View.VISIBLE, shownList(inbox, 1).getChildAt(0).findViewById(R.id.ll_name).getVisibility());
        click(inbox, R.id.tv_bulletin_board);
        assertTab(inbox, "Board");
        assertEquals(View.GONE, shownList(inbox, 1).getChildAt(0).findViewById(R.id.ll_name).getVisibility());
        // The sent tab reveals a second row of sub-tabs, and each of those lists exactly its one
        // message.
        click(inbox, R.id.tv_sent_message);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.ll_sent_message_tab).getVisibility());
        click(inbox, R.id.tv_take_product_message);
        assertTab(inbox, "Pickup");
        click(inbox, R.id.tv_finish_group_notify);
        assertTab(inbox, "Succeeded");
        click(inbox, R.id.tv_create_group_message);
        assertTab(inbox, "Created");
        click(inbox, R.id.tv_private_message);
        assertTab(inbox, "Private");
        click(inbox, R.id.tv_my_message);
        // Going back to my messages hides the sent sub-tabs and shows the received private message
        // again.
        assertEquals(View.GONE, inbox.findViewById(R.id.ll_sent_message_tab).getVisibility());
        assertTab(inbox, "To me");
    }

    @Test
    public void aMessageGoneAtTheGatewayShowsTheGatewaysAnswer() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911170001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911170002");
        befriend(ben, me);
        String pid = sendPrivate(ben, "Soon gone", me);
        MessageActivity inbox = openInbox(groupList);
        ListView list = shownList(inbox, 1);
        // The message is deleted at the gateway after the list has loaded. The row stays on
        // screen, but the gateway no longer knows it.
        post("InBox/Delete", "MemberID", me, "PushId", pid);

        // Opening the row still starts the detail screen, which then shows the gateway's answer as
        // a toast.
        shadowOf(list).performItemClick(0);
        startNext(inbox);
        waitFor(() -> "This message does not exist".equals(toast()));
        // The toast count is taken first so the wait below can tell the delete attempt's toast
        // from the earlier one with the same text. The failed delete leaves the row listed.
        int toasts = ShadowToast.shownToastCount();
        list.getChildAt(0).performLongClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("This message does not exist", toast());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aFriendInvitationIsAnsweredFromTheInboxNotOpened() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911180001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911180002");
        post("Friends/Invite", "MemberID", me, "InviteID", ben);
        MessageActivity inbox = openInbox(groupList);
        ListView list = shownList(inbox, 1);
        View invitation = list.getChildAt(0);
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.tv_decline).getVisibility());
        // Tapping an invitation row starts no screen. It is answered with the agree and decline
        // controls inside the row.
        shadowOf(list).performItemClick(0);
        assertEquals(null, shadowOf(inbox).getNextStartedActivity());

        // Agreeing removes the row, shows the success toast and makes Ben the first entry of my
        // friend list at the gateway.
        invitation.findViewById(R.id.tv_agree).performClick();
        waitFor(() -> list.getCount() == 0);
        assertEquals(string(R.string.toast_setting_success), toast());
        assertEquals(ben, post("Friends/List", "MemberID", me, "Page", "1").getJSONObject("Data")
                .getJSONArray("MemberData").getJSONObject(0).getString("MemberID"));
    }

    @Test
    public void aNoticeToGroupMembersListsOnlyThemWhenScrolledToTheEnd() throws Exception {
        String me = signUpAtGateway(unique("amy"), "abc12345", "13911210000");
        // Fifty-one real friends exist at the gateway, yet the screen must list only the thirty
        // group members passed in.
        for (int i = 1; i <= 51; i++) {
            befriend(signUpAtGateway(unique("friend"), "abc12345", String.valueOf(13911210000L + i)), me);
        }
        EzBuySharePreference.setMemberId(me);
        EzBuySharePreference.setLoginStatus(true);
        ArrayList<FriendData> members = new ArrayList<FriendData>();
        for (int i = 0; i < 30; i++) {
            FriendData member = new FriendData();
            member.memberId = "m" + i;
            member.phone = String.valueOf(13911210100L + i);
            members.add(member);
        }
        // Action type 4 with the group-member flag hands the screen thirty members. The expected
        // count of 31 is one row more than the entries, as in MessagesTest's friend picker.
        Intent notice = new Intent().putExtra("EXTRAS_ACTION_TYPE", "4").putExtra("EXTRAS_IS_GROUP_MEMBER", true)
                .putParcelableArrayListExtra("EXTRAS_GROUP_MEMBER", members);
        ListView list = (ListView) Robolectric.buildActivity(SelectFriendActivity.class, notice).setup().get().findViewById(R.id.listView);
        assertEquals(31, list.getCount());
        // Selecting the last row and then letting the main looper and pending work settle must not
        // load a further page, so the count stays 31.
        list.setSelection(30);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals(31, list.getCount());
    }

    /**
     * Waits for the shown tab to have a row, then requires exactly one row whose title matches.
     */
    private static void assertTab(MessageActivity inbox, String title) {
        ListView list = shownList(inbox, 1);
        assertEquals(1, list.getCount());
        assertEquals(title, text(row(list, 0), R.id.tv_title));
    }
}
