/*
 * Drives group creation end to end, and also the reopening of a finished group. The path runs from
 * CreateGroupActivity (details, pictures, pickups, payment, links) to
 * CreateStatisticalListActivity (items), then optionally ItemDescriptionActivity (an item's
 * picture and text), then SelectFriendActivity (recipients), and back to GroupListActivity.
 * Screens asked for a result are built by hand from the captured intent, and their result is fed
 * back with receiveResult. pickPicture and takePicture play the gallery and the camera. Each test
 * ends by checking the gateway's records through postForData and comparing uploaded picture bytes
 * with PNG.
 */
package tw.com.brivetro.ezbuy.cn.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.friend.define.FriendData;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.create.CreateStatisticalListActivity;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.main.EzBuySharePreference;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;

public class CreateGroupTest extends GroupSteps {

    /** Plays the gallery: a picture in the app's cache folder handed back to the screen's pick. */
    static void pickPicture(Activity screen, String name) throws Exception {
        // Dialog option 1 is the gallery: the request must be ACTION_GET_CONTENT. The answer is
        // RESULT_OK with a file Uri to the named picture.
        pickFromDialog(1);
        ShadowActivity.IntentForResult pick = takeForResult(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(name))));
    }

    /** Plays the camera: it writes a picture to the file of the EXTRA_OUTPUT Uri and hands back no intent. */
    static void takePicture(Activity screen) throws Exception {
        // Dialog option 0 is the camera: the request must be ACTION_IMAGE_CAPTURE, and it carries
        // the output Uri chosen by the screen.
        pickFromDialog(0);
        ShadowActivity.IntentForResult shot = takeForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Looks up the DATA column for that Uri to learn its file path. It writes the PNG bytes
        // there, creating missing folders, so the screen finds a real file when the null result
        // arrives. The try block closes the cursor.
        try (Cursor row = screen.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), PNG);
        }
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /**
     * Reads a whole URL body, so an uploaded image can be compared byte for byte with PNG.
     */
    static byte[] download(String url) throws Exception {
        return new java.net.URL(url).openStream().readAllBytes();
    }

    @Test
    public void openingAGroupSendsItWithItsItemsPicturesAndLinksToTheChosenFriends() throws Exception {
        // Ann is friends with bob and cat; only bob is chosen later, so cat serves as the member
        // who must not receive the group.
        String ann = member("13822220001");
        String bob = member("13822220002");
        String cat = member("13822220003");
        befriend(ann, bob);
        befriend(ann, cat);
        // Stores ann's default group settings at the gateway. The wait that follows holds the test
        // until the default-setting pref contains "North gate", because the create form is filled
        // from that pref (checked just below).
        postForData("Member/AddInformation", "MemberID", ann, "Data", "{\"Type\":\"1\",\"EndTime\":\"20:30\","
                + "\"ReceiveMode\":[{\"StartTime\":\"10:00\",\"EndTime\":\"12:00\",\"Address\":\"North gate\"}],"
                + "\"PayMode\":\"1\",\"Explain\":\"Fresh fruit\",\"ServiceCosts\":\"3\",\"StorageCosts\":\"1\"}");
        logInAs(ann, true);
        GroupListActivity list = groupList(1);
        waitFor(() -> EzBuySharePreference.getDefaultSetting().contains("North gate"));
        shadowOf(list).clickMenuItem(R.id.action_add_group);
        CreateGroupActivity create = startNext(list);

        assertEquals("20:30", text(create, R.id.tv_finish_group_time));
        assertEquals("Fresh fruit", text(create, R.id.et_group_desc));
        assertEquals("North gate", text(create.findViewById(R.id.view_take_product1), R.id.et_address));
        click(create, R.id.iv_pic);
        pickPicture(create, "cover.png");
        type(create, R.id.et_name, "Fruit box");
        type(create, R.id.et_total_amount, "20");
        // Adds a pickup row; the last child of the container is the new one. Its address is saved
        // as ReceiveMethod index 1.
        click(create, R.id.ll_add_take_product_type);
        ViewGroup pickups = (ViewGroup) create.findViewById(R.id.ll_container_take_product_type);
        edit(pickups.getChildAt(pickups.getChildCount() - 1), R.id.et_address, "South gate");
        click(create, R.id.iv_pay_type_remit);
        edit(create.findViewById(R.id.view_website1), R.id.et_website, "http://fruit.example");
        View blog = create.findViewById(R.id.view_website2);
        // Switches the second link's type through dialog option 1; the gateway then records
        // Blog[1] with Type 2.
        blog.findViewById(R.id.ll_website_type).performClick();
        pickFromDialog(1);
        edit(blog, R.id.et_website, "https://blog.example/fruit");
        click(create, R.id.btn_next_step);

        CreateStatisticalListActivity items = startNext(create);
        click(items, R.id.ll_add_item);
        ViewGroup rows = (ViewGroup) items.findViewById(R.id.ll_container_item);
        // Apple goes into the fixed first row, and Pear and Plum into the container's rows. The
        // gateway's report lists the items in that order, so Pear is Merchandise index 1.
        fillItem(items.findViewById(R.id.view_item1), "Apple", "5", "kg");
        fillItem(rows.getChildAt(0), "Pear", "6", "kg");
        fillItem(rows.getChildAt(1), "Plum", "7", "box");
        rows.getChildAt(0).findViewById(R.id.btn_edit_item_desc).performClick();
        // Robolectric does not start the requested screen, so the test builds
        // ItemDescriptionActivity from the captured intent. It then hands the screen's result code
        // and intent back to the items screen.
        ShadowActivity.IntentForResult descRequest = takeForResult(items);
        ItemDescriptionActivity desc = Robolectric.buildActivity(ItemDescriptionActivity.class, descRequest.intent).setup().get();
        click(desc, R.id.fl_pic);
        pickPicture(desc, "pear.png");
        type(desc, R.id.et_content, "Sweet pears");
        click(desc, R.id.btn_submit);
        shadowOf(items).receiveResult(descRequest.intent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        click(items, R.id.btn_next_step);

        SelectFriendActivity friends = startNext(items);
        ListView friendList = (ListView) friends.findViewById(R.id.listView);
        // Waits for three rows. In this test row 1 is bob, as the assertion below checks.
        waitFor(() -> friendList.getAdapter().getCount() == 3);
        shadowOf(friends).clickMenuItem(R.id.action_send);
        assertEquals(string(R.string.toast_select_null_friend), toast());
        assertEquals(bob, ((FriendData) friendList.getAdapter().getItem(1)).memberId);
        shadowOf(friendList).performItemClick(1);
        shadowOf(friends).clickMenuItem(R.id.action_send);
        // A successful send lands on GroupListActivity with the send-success toast.
        GroupListActivity leading = waitForNext(friends);
        assertEquals(string(R.string.toast_send_success), toast());

        ListView active = shownList(leading);
        waitFor(() -> active.getAdapter().getCount() == 1);
        GroupListData row = (GroupListData) active.getAdapter().getItem(0);
        assertEquals("Fruit box", row.groupName);
        // The group's image URL serves exactly the bytes picked as the cover.
        assertArrayEquals(PNG, download(row.imageUrl));
        // The gateway detail shows the added pickup, PayMode 3 after tapping remit, and the blog
        // link type 2.
        JSONObject detail = (JSONObject) postForData("ShoppingGroup/Detail", "MemberID", ann, "ShoppingGroupID", row.groupID);
        assertEquals("South gate", detail.getJSONArray("ReceiveMethod").getJSONObject(1).getString("Address"));
        assertEquals(3, detail.getInt("PayMode"));
        assertEquals(2, detail.getJSONArray("Blog").getJSONObject(1).getInt("Type"));
        JSONObject report = (JSONObject) postForData("ShoppingGroup/GetOrderReport", "ShoppingGroupID", row.groupID);
        assertEquals(3, report.getJSONArray("Merchandise").length());
        String pear = report.getJSONArray("Merchandise").getJSONObject(1).getString("MerchandiseID");
        JSONObject pearInfo = (JSONObject) postForData("ShoppingGroup/GetMerchandise", "ShoppingGroupID", row.groupID, "MerchandiseID", pear);
        assertEquals("Sweet pears", pearInfo.getString("Explain"));
        assertArrayEquals(PNG, download(pearInfo.getString("ImageUrl")));

        // Bob, the chosen friend, sees the group in list 2. Cat was not chosen, so cat's list 2
        // shows the no-content text.
        logInAs(bob, true);
        ListView followed = shownList(groupList(2));
        waitFor(() -> followed.getAdapter().getCount() == 1);
        assertEquals("Fruit box", text(row(followed, 0), R.id.tv_title));
        logInAs(cat, true);
        GroupListActivity catList = groupList(2);
        shownList(catList);
        waitFor(() -> catList.findViewById(R.id.tv_no_content).isShown());
    }

    @Test
    public void reopeningAFinishedGroupStartsFromItAndItsItemsAndOpensANewOne() throws Exception {
        String ann = member("13822220011");
        String bob = member("13822220012");
        befriend(ann, bob);
        // Opens Salt with -1 instead of 48; ann's finished tab then lists it, as the wait below
        // confirms.
        openAtGateway(ann, "Salt", -1, bob);
        logInAs(ann, true);
        GroupListActivity list = groupList(1);
        click(list, R.id.tv_finish_group);
        ListView finished = shownList(list);
        waitFor(() -> finished.getAdapter().getCount() == 1);
        shadowOf(finished).performItemClick(0);
        Activity info = startNext(list);
        waitFor(() -> text(info, R.id.tv_title).equals("Salt"));
        // Reopening first asks for confirmation, then opens CreateGroupActivity pre-filled from
        // the old group: name, total 10, description, service charge 5, the blog link type and
        // 00:00 pickup times.
        click(info, R.id.ll_reopen);
        assertEquals(string(R.string.dialog_content_confirm_reopen), dialogMessage());
        confirm();

        CreateGroupActivity create = waitForNext(info);
        assertEquals("Salt", text(create, R.id.et_name));
        assertEquals("10", text(create, R.id.et_total_amount));
        assertEquals("About Salt", text(create, R.id.et_group_desc));
        assertEquals("5", text(create, R.id.et_service_charge));
        assertEquals(string(R.string.blog), text(create.findViewById(R.id.view_website2), R.id.tv_website_type));
        View pickup = create.findViewById(R.id.view_take_product1);
        assertEquals("00:00", text(pickup.findViewById(R.id.view_start_time), R.id.tv_time));
        assertEquals("00:00", text(pickup.findViewById(R.id.view_end_time), R.id.tv_time));
        // Sets an address and face payment on the pre-filled form before moving on.
        edit(pickup, R.id.et_address, "Harbour");
        click(create, R.id.iv_pay_type_face);
        click(create, R.id.btn_next_step);

        CreateStatisticalListActivity items = startNext(create);
        // The items screen is also pre-filled: Tea in the first row and Cup with price 3 in the
        // first container row. The test waits for Tea because the items arrive after the screen
        // starts.
        waitFor(() -> text(items.findViewById(R.id.view_item1), R.id.et_name).equals("Tea"));
        View cup = ((ViewGroup) items.findViewById(R.id.ll_container_item)).getChildAt(0);
        assertEquals("Cup", text(cup, R.id.et_name));
        assertEquals("3", text(cup, R.id.et_price));
        click(items, R.id.btn_next_step);

        SelectFriendActivity friends = startNext(items);
        ListView friendList = (ListView) friends.findViewById(R.id.listView);
        waitFor(() -> friendList.getAdapter().getCount() == 2);
        shadowOf(friendList).performItemClick(1);
        shadowOf(friends).clickMenuItem(R.id.action_send);
        ListView active = shownList(waitForNext(friends));
        waitFor(() -> active.getAdapter().getCount() == 1);
        GroupListData row = (GroupListData) active.getAdapter().getItem(0);
        assertEquals("Salt", row.groupName);
        // The new group is marked reopenByFrontend. It keeps the old picture although none was
        // picked, and has Cup as Merchandise index 1.
        assertEquals(GroupListData.SourceType.reopenByFrontend, row.sourceType);
        assertArrayEquals(PNG, download(row.imageUrl));
        JSONObject report = (JSONObject) postForData("ShoppingGroup/GetOrderReport", "ShoppingGroupID", row.groupID);
        assertEquals("Cup", report.getJSONArray("Merchandise").getJSONObject(1).getString("MerchandiseName"));
        JSONObject harbour = ((JSONObject) postForData("ShoppingGroup/Detail", "MemberID", ann, "ShoppingGroupID", row.groupID))
                .getJSONArray("ReceiveMethod").getJSONObject(0);
        // The pickup times are saved as "00:00" for both start and end.
        assertEquals("00:00 - 00:00", harbour.getString("StartTime") + " - " + harbour.getString("EndTime"));
    }

    @Test
    public void cameraPicturesReachTheGroupAndItsItemsAndNextAgainSendsEachPathOnce() throws Exception {
        logInAs(member("13822220021"), true);
        // Starts the create screen directly, without the group list, after signing in a fresh
        // member.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        click(create, R.id.iv_pic);
        takePicture(create);
        type(create, R.id.et_name, "Snap");
        type(create, R.id.et_total_amount, "5");
        edit(create.findViewById(R.id.view_take_product1), R.id.et_address, "Gate 2");
        click(create, R.id.iv_pay_type_face);
        type(create, R.id.et_group_desc, "Photos");
        click(create, R.id.btn_next_step);
        CreateStatisticalListActivity items = startNext(create);
        // The cover's file path reaches the items screen as the first entry of EXTRAS_PIC_PATH.
        // The file holds the bytes takePicture wrote.
        ArrayList<String> cover = items.getIntent().getStringArrayListExtra("EXTRAS_PIC_PATH");
        assertArrayEquals(PNG, Files.readAllBytes(new File(cover.get(0)).toPath()));

        fillItem(items.findViewById(R.id.view_item1), "Lens", "9", "pcs");
        items.findViewById(R.id.view_item1).findViewById(R.id.btn_edit_item_desc).performClick();
        ShadowActivity.IntentForResult descRequest = takeForResult(items);
        ItemDescriptionActivity desc = Robolectric.buildActivity(ItemDescriptionActivity.class, descRequest.intent).setup().get();
        click(desc, R.id.fl_pic);
        takePicture(desc);
        click(desc, R.id.btn_submit);
        // The description screen returns its picture as a single path string in EXTRAS_PIC_PATH.
        String lens = shadowOf(desc).getResultIntent().getStringExtra("EXTRAS_PIC_PATH");
        assertArrayEquals(PNG, Files.readAllBytes(new File(lens).toPath()));
        shadowOf(items).receiveResult(descRequest.intent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());

        // Next is tapped twice. The started intent checked afterwards carries exactly [cover,
        // lens], so each path appears once rather than being added again by the second tap.
        click(items, R.id.btn_next_step);
        click(items, R.id.btn_next_step);
        assertEquals(Arrays.asList(cover.get(0), lens), shadowOf(items).getNextStartedActivity().getStringArrayListExtra("EXTRAS_PIC_PATH"));
    }

    /**
     * Fills a row's name, price and unit fields in that order.
     */
    static void fillItem(View row, String name, String price, String unit) {
        edit(row, R.id.et_name, name);
        edit(row, R.id.et_price, price);
        edit(row, R.id.et_unit, unit);
    }
}
