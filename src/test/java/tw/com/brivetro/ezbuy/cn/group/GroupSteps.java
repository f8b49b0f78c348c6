/*
 * Shared steps for the group tests, on top of TestSupport. On the gateway side it signs up members
 * and opens groups with a zipped cover picture. It also posts forms and unwraps their Data,
 * failing the test on any reply whose SysCode is not 200. On the device side it writes the login
 * preferences, launches GroupListActivity with a type, finds the visible fragment's list, and
 * reads, edits or checks views. Tests make their gateway data first, then call logInAs, then
 * launch a screen.
 */
package tw.com.brivetro.ezbuy.cn.group;


import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.TestSupport;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.utility.Utility;
import tw.com.brivetro.ezbuy.cn.utility.WebUtility;

/** Steps the group tests share: members, friends and groups made at the gateway, and reading screens. */
public abstract class GroupSteps extends TestSupport {

    /**
     * The bytes picture() writes into each picture file; openAtGateway zips one of them as the
     * group's cover.
     */
    protected static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** Posts a form to the gateway as another device would; returns the reply's Data. */
    protected static Object postForData(String path, String... fields) {
        return data(post(path, fields));
    }

    /**
     * A missing reply, or any SysCode other than 200, fails the test with the reply as the
     * message; optInt yields 0 for a missing code, so that fails too. The Data returned may be an
     * object, an array or null.
     */
    private static Object data(JSONObject reply) {
        if (reply == null || reply.optInt("SysCode") != 200) {
            throw new AssertionError(reply);
        }
        return reply.opt("Data");
    }

    protected static String member(String phone) {
        // Each call signs up under a new name from unique("m") with a fixed password, and returns
        // what signUpAtGateway returns, the member id the tests pass on.
        return signUpAtGateway(unique("m"), "abc12345", phone);
    }

    /** This device is logged in as the member, past the tutorial and the first-group check. */
    protected static void logInAs(String memberId, boolean createdGroupEver) {
        EzBuySharePreference.setSkipTeach(true);
        EzBuySharePreference.setMemberId(memberId);
        EzBuySharePreference.setLoginStatus(true);
        // With false, the group list checks the gateway to learn whether the member has ever
        // opened a group.
        EzBuySharePreference.setIsCreateGroupEver(createdGroupEver);
    }


    /** A group the owner opens from another device, sent to the friends; ends in `hours`. */
    protected static String openAtGateway(String owner, String name, int hours, String... friends) {
        // End time in seconds; hours × 3600L is computed as a long, and a negative count puts the
        // end in the past, so −1 gives an hour ago.
        long end = System.currentTimeMillis() / 1000 + hours * 3600L;
        // Every group is built the same way: amount-based, pay mode 3, one pickup place and two
        // links; only the owner, name and end change.
        String group = "{\"MemberID\":\"" + owner + "\",\"Name\":\"" + name + "\",\"EndDateTime\":\"" + end
                + "\",\"FileName\":\"cover.png\",\"IntoSetting\":\"1\",\"Quantity\":\"10\",\"EndMethod\":\"1\",\"PayMode\":\"3\",\"Explain\":\"About "
                + name + "\",\"ServiceCosts\":\"5\",\"StorageCosts\":\"2\",\"Source\":\"1\","
                + "\"ReceiveMethod\":[{\"StartTime\":\"09:00\",\"EndTime\":\"18:00\",\"Address\":\"Gate 1\"}],"
                + "\"Blog\":[{\"Url\":\"http://shop.example/a\",\"Type\":\"1\"},{\"Url\":\"http://blog.example/b\",\"Type\":\"2\"}]}";
        // The items are tea priced 12 and a cup priced 3; the tea and the group both name
        // cover.png, the one file zipped below.
        String items = "[{\"MerchandiseName\":\"Tea\",\"MerchandisePrice\":\"12\",\"MerchandiseUnit\":\"box\",\"MerchandiseFileName\":\"cover.png\","
                + "\"MerchandiseExplain\":\"Green tea\"},{\"MerchandiseName\":\"Cup\",\"MerchandisePrice\":\"3\","
                + "\"MerchandiseUnit\":\"pcs\"}]";
        StringBuilder ids = new StringBuilder();
        // Builds the quoted, comma-joined ids for the JSON array; friends "a" and "b" give
        // "a","b", and no friends leave the array empty.
        for (String f : friends) {
            ids.append(ids.length() == 0 ? "\"" : ",\"").append(f).append('"');
        }
        ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
        fields.add(new BasicNameValuePair("ShoppingGroupData", group));
        fields.add(new BasicNameValuePair("MerchandiseData", items));
        fields.add(new BasicNameValuePair("FriendsGroupData", "{\"FriendsGroupID\":[],\"MemberID\":[" + ids + "]}"));
        String zip = Utility.exportZip(RuntimeEnvironment.getApplication(),
                new ArrayList<String>(Arrays.asList(picture("cover.png").getPath())));
        // Uploads the fields with the zip to ShoppingGroup/Add and returns the new
        // ShoppingGroupID, or an empty string if the Data lacks one.
        return ((JSONObject) data(Utility.getJSONObject(WebUtility.getDataFromGatewayPostFile(GATEWAY.base() + "/ShoppingGroup/Add", fields, zip))))
                .optString("ShoppingGroupID");
    }

    /** A picture file in the app's cache folder, where a gallery pick or the camera puts one. */
    protected static File picture(String name) {
        // The file is overwritten on each call, so repeated names are fine.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    protected static GroupListActivity groupList(int type) {
        // The type extra picks which list tab the screen opens on.
        Intent intent = new Intent().putExtra("EXTRAS_GO_GROUP_TYPE", type);
        return Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
    }

    /** The list of the tab that shows. */
    protected static ListView shownList(AppCompatActivity activity) {
        // A fragment may not be visible right after setup, so this waits for one before reading
        // its list.
        waitFor(() -> visibleFragment(activity) != null);
        return (ListView) visibleFragment(activity).getView().findViewById(R.id.listView);
    }

    protected static Fragment visibleFragment(AppCompatActivity activity) {
        // The list from getFragments may hold null entries, which are skipped; the first visible
        // fragment is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    protected static void edit(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * Checks only this view's own visibility flag, not its parents'.
     */
    protected static boolean shows(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static boolean shows(Activity screen, int id) {
        return shows(screen.getWindow().getDecorView(), id);
    }




}
