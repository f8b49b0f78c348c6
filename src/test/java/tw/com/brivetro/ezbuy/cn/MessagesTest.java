/*
 * Drives the inbox end to end as a member would. Members are signed up and made friends at the
 * gateway, messages are posted there with push and sendPrivate, and the app's screens are opened
 * and checked against what the gateway reports. Static helpers wait for a started screen or for
 * the visible tab's list to fill, hold a long press, and carry a GCM push through the app's
 * receiver and LitePushService to the LitePushDialog screen. MessageRulesTest reuses several of
 * these helpers. The tests cover unread marks and paging, opening and deleting messages, paging of
 * the sent and receiver lists, sending a private message, and what a push's button opens.
 */
package tw.com.brivetro.ezbuy.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.litepush.LitePushDialog;
import tw.com.brivetro.ezbuy.cn.litepush.gcm.LitePushService;
import tw.com.brivetro.ezbuy.cn.login.LoginActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.message.MessageActivity;
import tw.com.brivetro.ezbuy.cn.message.MessageDetailActivity;
import tw.com.brivetro.ezbuy.cn.message.MessageReceiverListActivity;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;
import tw.com.brivetro.ezbuy.cn.push.SendPrivateMessageActivity;

/** The inbox, messages and pushes, run as a member would. */
public class MessagesTest extends TestSupport {



    /** A message sent at the gateway (ActionType "5" private, "1"-"4" group notices); returns its PushID. */
    static String push(String from, String action, String groupId, String title, String... to) throws Exception {
        // Recipients are joined into the JSON MemberID array, with an empty FriendsGroupID list.
        // The contents are always the title plus " text", which the detail check relies on.
        return post("InBox/Push", "MemberID", from, "ShoppingGroupID", groupId, "Title", title, "Contents", title + " text",
                "ActionType", action, "Data", "{\"FriendsGroupID\":[],\"MemberID\":[\"" + String.join("\",\"", to) + "\"]}")
                .getJSONObject("Data").getString("PushID");
    }

    static String sendPrivate(String from, String title, String... to) throws Exception {
        // A private message uses action type 5 and no shopping group.
        return push(from, "5", "", title, to);
    }

    static int unreadAtGateway(String member) throws Exception {
        // Reads only MessageUnreadCount from the gateway's Data object.
        return post("InBox/UnreadCount", "MemberID", member).getJSONObject("Data").getInt("MessageUnreadCount");
    }

    /** The member's "my messages" list at the gateway, newest first. */
    static JSONArray inboxAtGateway(String member) throws Exception {
        // Asks for type 1 and only the first page.
        return post("InBox/List", "MemberID", member, "Type", "1", "Page", "1").getJSONObject("Data").getJSONArray("PushData");
    }

    /** The member's inbox, opened from the group list's bottom bar. */
    static MessageActivity openInbox(Activity groupList) {
        // The bottom-bar message tab starts the inbox. Any other screens the group list started on
        // the way are skipped by opened.
        click(groupList, R.id.tv_tab_message);
        return opened(groupList, MessageActivity.class);
    }


    /** The screen of that class the given one started, among any others it started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Intents for other classes at the head of the started-activity queue are popped and
        // dropped until the wanted class is on top. Only peek is used on the match, so it stays
        // queued for startNext.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(type.getName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        // The unchecked cast holds because the wait only ends once the queued intent names the
        // wanted class.
        return (T) startNext(from);
    }

    /** The list of the inbox tab that shows, once its rows are in. */
    static ListView shownList(MessageActivity inbox, int rows) {
        // Succeeds once any fragment that is not hidden and has a view lists at least the given
        // number of rows, so a tab that is still loading is waited for.
        waitFor(() -> {
            for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
                if (f != null && !f.isHidden() && f.getView() != null
                        && ((ListView) f.getView().findViewById(R.id.listView)).getCount() >= rows) {
                    return true;
                }
            }
            return false;
        });
        // Returns the list of the first fragment that is not hidden, or null when every fragment
        // is hidden.
        for (Fragment f : inbox.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        return null;
    }


    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxOpensFromTheBottomBarWithUnreadMarksCountsAndPages() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911110001");
        String me = EzBuySharePreference.getMemberId();
        String friend = signUpAtGateway(unique("ben"), "abc12345", "13911110002");
        befriend(friend, me);
        // Fifty-one messages are sent, and only the first is opened at the gateway through
        // InBox/Detail. That leaves 50 unread, the count the badge must show.
        String first = sendPrivate(friend, "Hello 0", me);
        for (int i = 1; i <= 50; i++) {
            sendPrivate(friend, "Hello " + i, me);
        }
        post("InBox/Detail", "MemberID", me, "PushId", first);
        // A backend group is opened. The ezbuy badge must then be visible and equal the gateway's
        // EzbuyUnreadCount.
        GATEWAY.openBackendGroup("Rice", "Rice", "5");

        MessageActivity inbox = openInbox(groupList);
        // The first page holds fifty rows, newest first, so "Hello 50" leads it with the unread
        // colour 0xFFE8F5E9.
        ListView list = shownList(inbox, 50);
        assertEquals(50, list.getCount());
        waitFor(() -> "50".equals(text(inbox.getWindow().getDecorView(), R.id.tv_unread_message)));
        assertEquals(post("InBox/UnreadCount", "MemberID", me).getJSONObject("Data").getString("EzbuyUnreadCount"),
                text(inbox.getWindow().getDecorView(), R.id.tv_unread_ezbuy));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.tv_unread_ezbuy).getVisibility());
        View newest = row(list, 0);
        assertEquals("Hello 50", text(newest, R.id.tv_title));
        assertEquals(0xFFE8F5E9, ((ColorDrawable) newest.findViewById(R.id.ll_bg).getBackground()).getColor());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.btn_send_message).getVisibility());

        // Selecting the last of the fifty rows loads the next page, which adds the single oldest
        // message at position 50. That message was read, so it is white. It shows the sender's
        // phone as the name and today's date.
        list.setSelection(49);
        waitFor(() -> list.getCount() == 51);
        View oldest = row(list, 50);
        assertEquals("Hello 0", text(oldest, R.id.tv_title));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) oldest.findViewById(R.id.ll_bg).getBackground()).getColor());
        assertEquals("13911110002", text(oldest, R.id.tv_name));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(oldest, R.id.tv_date));
    }

    @Test
    public void openingAMessageShowsItCountsItReadAndASentOneShowsItsReceivers() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911120001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911120002");
        String cat = signUpAtGateway(unique("cat"), "abc12345", "13911120003");
        befriend(ben, me);
        befriend(cat, me);
        sendPrivate(ben, "Tea at five", me);
        sendPrivate(me, "Party", ben, cat);

        MessageActivity inbox = openInbox(groupList);
        ListView list = shownList(inbox, 1);
        // Opening the row shows its title and content and hides the receiver button for a received
        // message. It also drops the gateway's unread count to 0 and repaints the row white.
        shadowOf(list).performItemClick(0);
        MessageDetailActivity detail = startNext(inbox);
        waitFor(() -> "Tea at five".equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
        assertEquals("Tea at five text", text(detail.getWindow().getDecorView(), R.id.tv_content));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_message_receiver).getVisibility());
        assertEquals(0, unreadAtGateway(me));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, 0).findViewById(R.id.ll_bg).getBackground()).getColor());

        click(inbox, R.id.tv_sent_message);
        click(inbox, R.id.tv_private_message);
        ListView sent = shownList(inbox, 1);
        shadowOf(sent).performItemClick(0);
        MessageDetailActivity sentDetail = startNext(inbox);
        waitFor(() -> "Party".equals(text(sentDetail.getWindow().getDecorView(), R.id.tv_title)));
        click(sentDetail, R.id.btn_message_receiver);
        MessageReceiverListActivity receivers = startNext(sentDetail);
        ListView names = (ListView) receivers.findViewById(R.id.listView);
        // Two receivers give three rows, with the receivers from position 1, so the list has one
        // row ahead of them.
        waitFor(() -> names.getCount() == 3);
        assertEquals("13911120002", text(row(names, 1), R.id.tv_phone));
        assertEquals("13911120003", text(row(names, 2), R.id.tv_phone));
    }

    @Test
    public void deletingAMessageAsksFirstThenRemovesIt() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911130001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911130002");
        befriend(ben, me);
        sendPrivate(ben, "Keep me", me);
        sendPrivate(ben, "Bin me", me);

        MessageActivity inbox = openInbox(groupList);
        ListView list = shownList(inbox, 2);
        // A real long press, not performLongClick, raises the delete confirmation and starts no
        // screen. The negative button leaves both rows.
        longPress(list, 0);
        assertEquals(string(R.string.dialog_content_confirm_delete_message), dialogMessage());
        assertEquals(null, shadowOf(inbox).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) dialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertEquals(2, list.getCount());
        // This time the positive button confirms. The row goes both from the screen and from the
        // gateway's list.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 1);
        assertEquals(string(R.string.toast_delete_success), toast());
        assertEquals("Keep me", text(row(list, 0), R.id.tv_title));
        JSONArray left = inboxAtGateway(me);
        assertEquals(1, left.length());
        assertEquals("Keep me", left.getJSONObject(0).getString("Title"));
    }

    /** A finger held on a row past the long-press time, then lifted. */
    static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // The press is aimed at the row's centre in list coordinates. The looper is advanced by
        // twice the long-press timeout so the long press fires before the up event arrives.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSentListAsksAgainForAPageThatFailedAndPagesAfreshAfterARefresh() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911190001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911190002");
        befriend(ben, me);
        // Fifty-one sent messages give one full page of fifty plus one message left for a second
        // page.
        for (int i = 0; i <= 50; i++) {
            sendPrivate(me, "Sent " + i, ben);
        }
        MessageActivity inbox = openInbox(groupList);
        click(inbox, R.id.tv_sent_message);
        click(inbox, R.id.tv_private_message);
        ListView sent = shownList(inbox, 50);
        // Once the second page arrives, the oldest message "Sent 0" sits at position 50.
        scrollToEndOfflineThenAgain(sent);
        assertEquals("Sent 0", text(row(sent, 50), R.id.tv_title));

        // A new message is posted at the gateway, and the send-message button is pressed from my
        // messages before the sent list is shown again. The list must then start with "Sent 51"
        // and page afresh to 52 rows, with "Sent 0" last.
        sendPrivate(me, "Sent 51", ben);
        click(inbox, R.id.tv_my_message);
        waitFor(() -> inbox.findViewById(R.id.btn_send_message).getVisibility() == View.VISIBLE);
        click(inbox, R.id.btn_send_message);
        click(inbox, R.id.tv_sent_message);
        click(inbox, R.id.tv_private_message);
        ListView refreshed = shownList(inbox, 50);
        assertEquals("Sent 51", text(row(refreshed, 0), R.id.tv_title));
        scrollToEndAgain(refreshed);
        waitFor(() -> refreshed.getCount() == 52);
        assertEquals("Sent 0", text(row(refreshed, 51), R.id.tv_title));
    }

    @Test
    public void theReceiverListAsksAgainForAPageThatFailed() throws Exception {
        // Fifty-one receivers need a second page of the receiver list. The screen is built
        // directly with the message id and type 6 after a login is written to preferences. With
        // the leading row, the last receiver, phone 13911200001 + 50, ends at position 51.
        String me = signUpAtGateway(unique("amy"), "abc12345", "13911200000");
        String[] to = new String[51];
        for (int i = 0; i < to.length; i++) {
            to[i] = signUpAtGateway(unique("guest"), "abc12345", String.valueOf(13911200001L + i));
        }
        EzBuySharePreference.setMemberId(me);
        EzBuySharePreference.setLoginStatus(true);
        Intent open = new Intent().putExtra("EXTRAS_MESSAGE_ID", sendPrivate(me, "Party", to)).putExtra("EXTRAS_MESSAGE_TYPE", 6);
        MessageReceiverListActivity receivers = Robolectric.buildActivity(MessageReceiverListActivity.class, open).setup().get();
        ListView names = (ListView) receivers.findViewById(R.id.listView);
        waitFor(() -> names.getCount() == 51);
        scrollToEndOfflineThenAgain(names);
        assertEquals("13911200051", text(row(names, 51), R.id.tv_phone));
    }

    @Test
    public void sendingAPrivateMessageChecksItThenReachesTheChosenFriends() throws Exception {
        Activity groupList = signUpThroughApp(unique("amy"), "abc12345", "13911140001");
        String me = EzBuySharePreference.getMemberId();
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911140002");
        String cat = signUpAtGateway(unique("cat"), "abc12345", "13911140003");
        befriend(ben, me);
        befriend(cat, me);

        MessageActivity inbox = openInbox(groupList);
        waitFor(() -> inbox.findViewById(R.id.btn_send_message).getVisibility() == View.VISIBLE);
        click(inbox, R.id.btn_send_message);
        SendPrivateMessageActivity write = startNext(inbox);
        // The next-step button checks the title first and then the content, each with its own
        // toast, before the friend picker opens.
        click(write, R.id.btn_next_step);
        assertEquals(string(R.string.toast_title_empty), toast());
        type(write, R.id.et_title, "Lunch");
        click(write, R.id.btn_next_step);
        assertEquals(string(R.string.toast_content_empty), toast());
        type(write, R.id.et_content, "Noodles at noon");
        click(write, R.id.btn_next_step);
        SelectFriendActivity pick = startNext(write);
        ListView friends = (ListView) pick.findViewById(R.id.listView);
        // Two friends give three rows, one more than the friends.
        waitFor(() -> friends.getCount() == 3);
        // Sending with nobody picked is refused with a toast. Only Ben is then picked, found by
        // his memberId.
        shadowOf(pick).clickMenuItem(R.id.action_send);
        assertEquals(string(R.string.toast_select_null_friend), toast());
        for (int i = 0; i < friends.getCount(); i++) {
            if (ben.equals(((FriendData) friends.getItemAtPosition(i)).memberId)) {
                shadowOf(friends).performItemClick(i);
            }
        }
        shadowOf(pick).clickMenuItem(R.id.action_send);
        waitFor(pick::isFinishing);
        assertEquals(string(R.string.toast_send_success), toast());

        // Ben's newest entry carries the title and type 9, which MessageListData reads as
        // privateMessage, and InBox/Detail returns the content. Cat, who was not picked, gets
        // nothing.
        JSONObject got = inboxAtGateway(ben).getJSONObject(0);
        assertEquals("Lunch", got.getString("Title"));
        assertEquals(9, got.getInt("Type"));
        assertEquals("Noodles at noon", post("InBox/Detail", "MemberID", ben, "PushId", got.getString("PushID"))
                .getJSONObject("Data").getString("Contents"));
        assertFalse(inboxAtGateway(cat).toString().contains("Lunch"));
    }

    /** A GCM push arrives as the GCM stand-in delivers it; returns the dialog screen it brings up. */
    static LitePushDialog receivePush(String pid, String type, String button, String subject) {
        // The dialog screen is built and set up with the intent the push produced.
        return Robolectric.buildActivity(LitePushDialog.class, pushArrives(pid, type, button, subject)).setup().get();
    }

    /** A GCM push arrives as the GCM stand-in delivers it; returns the intent it starts the dialog screen with. */
    static Intent pushArrives(String pid, String type, String button, String subject) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the push id, type, button label and subject as extras, with the
        // app's package as category.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("LitePushPid", pid).putExtra("Type", type).putExtra("alert", button).putExtra("ActionLocKey", subject);
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Started services are taken from the queue until LitePushService's intent comes up. That
        // intent is then run in place through handleIntent.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LitePushService.class.getName()));
        Robolectric.buildIntentService(LitePushService.class, service).create().handleIntent();
        // The activity intent the service started, which is expected to open the dialog screen.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Presses the push dialog's button; returns the screen the package manager resolves its intent to. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T pressPushButton(LitePushDialog screen) throws Exception {
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The started intent is resolved through the package manager and made explicit, so the
        // screen class it names can be built with it.
        ResolveInfo target = screen.getPackageManager().resolveActivity(next, 0);
        next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(target.activityInfo.name), next).setup().get();
    }

    @Test
    public void aPushShowsItselfAndItsButtonOpensTheInboxOrTheGroupListOrTheLogin() throws Exception {
        String me = signUpAtGateway(unique("amy"), "abc12345", "13911150001");
        String ben = signUpAtGateway(unique("ben"), "abc12345", "13911150002");
        befriend(ben, me);
        EzBuySharePreference.setMemberId(me);
        EzBuySharePreference.setLoginStatus(true);
        String pid = sendPrivate(ben, "Tea", me);

        // Type 2 with a logged-in member posts a notification whose text is the subject and whose
        // action is the package name plus ".Message". It also shows a dialog whose positive button
        // carries the button text.
        LitePushDialog screen = receivePush(pid, "2", "Read it", "Tea");
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tea", shadowOf(posted).getContentText());
        assertEquals(screen.getPackageName() + ".Message", shadowOf(posted.contentIntent).getSavedIntent().getAction());
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tea", shadowOf(alert).getMessage());
        assertEquals("Read it", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing the button finishes the dialog screen, clears the notification and opens the
        // inbox listing the pushed message.
        MessageActivity inbox = pressPushButton(screen);
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals("Tea", text(row(shownList(inbox, 1), 0), R.id.tv_title));

        // Type 1 opens the group list with EXTRAS_GO_GROUP_TYPE set to 3.
        GroupListActivity groups = pressPushButton(receivePush(pid, "1", "Open", "New group"));
        assertFalse(groups.isFinishing());
        assertEquals(3, groups.getIntent().getIntExtra("EXTRAS_GO_GROUP_TYPE", 0));

        // Once logged out, both types lead to a screen that finishes at once and starts
        // LoginActivity.
        EzBuySharePreference.setLoginStatus(false);
        for (String type : new String[]{"1", "2"}) {
            Activity loggedOut = pressPushButton(receivePush(pid, type, "Open", "Tea"));
            assertTrue(loggedOut.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPushArrivingWhileTheDialogIsHiddenIsTheOneShownOnReturn() {
        ActivityController<LitePushDialog> screen = Robolectric.buildActivity(LitePushDialog.class,
                pushArrives("p1", "2", "Read it", "Tea")).setup();
        // The dialog screen is stopped, and a second push arrives through newIntent before it
        // returns. The dialog shown on return must carry the newer subject, "Cake".
        screen.pause().stop();
        screen.newIntent(pushArrives("p2", "2", "Read it", "Cake")).restart().start().resume();
        assertEquals("Cake", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
