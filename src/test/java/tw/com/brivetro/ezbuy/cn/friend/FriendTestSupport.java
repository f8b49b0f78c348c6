package tw.com.brivetro.ezbuy.cn.friend;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.robolectric.Robolectric;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.TestSupport;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;

/** What the friend tests share: members set up at the gateway, the phone's contacts, list rows. */
abstract class FriendTestSupport extends TestSupport {

    /** The phone's contacts: number -> name, answered through ContactsContract.PhoneLookup. */
    static final Map<String, String> CONTACTS = new ConcurrentHashMap<String, String>();

    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            String name = uri.getPath().startsWith("/phone_lookup/") ? CONTACTS.get(uri.getLastPathSegment()) : null;
            if (name != null) {
                cursor.addRow(new Object[]{name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void installContacts() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }


    /** A member signed up at the gateway: {MemberID, account, phone}. */
    static String[] member() {
        String account = unique("f");
        String phone = "1" + unique("");
        return new String[]{signUpAtGateway(account, "abc12345", phone), account, phone};
    }

    /** Signs the member in on this phone, with the prefs a log-in sets. */
    static void signIn(String[] member) {
        EzBuySharePreference.setSkipTeach(true);
        EzBuySharePreference.setMemberId(member[0]);
        EzBuySharePreference.setAccount(member[1]);
        EzBuySharePreference.setPhone(member[2]);
        EzBuySharePreference.setAccountType("1");
        EzBuySharePreference.setLoginStatus(true);
    }

    /** The asker asks to join the owner (Invite) and the owner takes them in, both at the gateway. */
    static void join(String[] asker, String[] owner) {
        befriend(asker[0], owner[0]);
    }

    /** That many new members, each a friend of the owner. */
    static String[][] friendsOf(String[] owner, int count) {
        String[][] friends = new String[count][];
        for (int i = 0; i < count; i++) {
            friends[i] = member();
            join(friends[i], owner);
        }
        return friends;
    }

    /** Each row's text as the list's adapter draws it (a group row: name and count). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return out;
    }

    /** Which rows show their check box ticked. */
    static List<Boolean> ticked(ListView list) {
        List<Boolean> out = new ArrayList<Boolean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View box = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_checkbox);
            out.add(box != null && box.getVisibility() == View.VISIBLE && box.isSelected());
        }
        return out;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    static ListView list(View root) {
        return (ListView) root.findViewById(R.id.listView);
    }

    /** A long press on a row, as the list hands it to its listener; true when the listener takes it. */
    static boolean longPress(ListView list, int position) {
        return list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    static <T extends Activity> T started(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}
