/*
 * Tests the group details screen opened from GroupListActivity. It checks the fields shown, and
 * which action buttons appear for the owner, a follower, a finished group and a gateway-opened
 * group. It also checks that recommend, finish early and delete reach the gateway and that the
 * list follows them, that edit saves changes while cancel keeps nothing, and that an item's
 * description can be edited by the owner only. open and returnTo replay the start-for-result round
 * trip through the shared mOpened field, so returnTo must follow the open of the same screen.
 * detail reads the gateway's copy of a group to confirm what was saved.
 */
package tw.com.brivetro.ezbuy.cn.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.common.WebViewActivity;
import tw.com.brivetro.ezbuy.cn.group.desc.ItemDescriptionActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;

public class GroupInfoTest extends GroupSteps {

    /**
     * The request captured by the latest open; returnTo sends the closing screen's result back
     * through its intent.
     */
    private ShadowActivity.IntentForResult mOpened;

    /** Taps the list's row and starts the group screen it asks for; waits for the details. */
    private AppCompatActivity open(GroupListActivity list, int position) {
        // Waits until the row at position exists, then taps it. The for-result request is kept
        // before the screen it asks for is started.
        ListView rows = shownList(list);
        waitFor(() -> rows.getAdapter().getCount() > position);
        shadowOf(rows).performItemClick(position);
        mOpened = shadowOf(list).getNextStartedActivityForResult();
        AppCompatActivity screen = startNext(list);
        // The screen counts as loaded only when it shows a fragment and a non-empty title.
        waitFor(() -> visibleFragment(screen) != null && text(screen, R.id.tv_title).length() > 0);
        return screen;
    }

    /** The group screen closes; its result goes back to the list as Android would. */
    private void returnTo(GroupListActivity list, Activity screen) {
        // Waits until the screen finishes itself, then delivers its result code and intent to the
        // list.
        waitFor(screen::isFinishing);
        shadowOf(list).receiveResult(mOpened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Which of recommend, finish early, edit, delete and reopen show. */
    private static String buttons(Activity screen) {
        // Gives one letter per button, or '-' when it is hidden. For example, "RFED-" means every
        // button but reopen shows.
        int[] ids = {R.id.ll_recommendation, R.id.ll_early_finish_group, R.id.ll_edit, R.id.ll_delete, R.id.ll_reopen};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            out.append(shows(screen, ids[i]) ? "RFEDO".charAt(i) : '-');
        }
        return out.toString();
    }

    private static JSONObject detail(String member, String group) {
        return (JSONObject) postForData("ShoppingGroup/Detail", "MemberID", member, "ShoppingGroupID", group);
    }

    @Test
    public void aGroupShowsItsDetailsWithTheButtonsItsTypeAndStatusAllow() {
        String ann = member("13833330001");
        String bob = member("13833330002");
        befriend(ann, bob);
        // Ann opens Rice with bob as the chosen friend and views it as owner from list 1.
        openAtGateway(ann, "Rice", 48, bob);
        logInAs(ann, true);
        AppCompatActivity info = open(groupList(1), 0);

        assertEquals("Rice", text(info, R.id.tv_title));
        waitFor(() -> ((ImageView) info.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
        // The finish time reads as a three-letter word, then two digits, two digits and four
        // digits joined by dashes, then hh:mm.
        assertTrue(text(info, R.id.tv_finish_group_time).matches("\\w{3} \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertEquals(string(R.string.finish_group_type_amount) + " 10", text(info, R.id.tv_available_group_setting));
        ViewGroup pickups = (ViewGroup) info.findViewById(R.id.ll_container_take_product_type);
        assertEquals("Gate 1", text(pickups.getChildAt(0), R.id.tv_address));
        // Both pay types are listed, joined by a space.
        assertEquals(string(R.string.pay_type_face) + " " + string(R.string.pay_type_remit), text(info, R.id.tv_pay_type));
        assertEquals("About Rice", text(info, R.id.tv_group_desc));
        assertEquals("5", text(info, R.id.tv_service_charge));
        assertEquals("2", text(info, R.id.tv_storage_charge));
        ViewGroup links = (ViewGroup) info.findViewById(R.id.ll_container_website);
        assertEquals(string(R.string.blog), text(links.getChildAt(1), R.id.tv_website_type));
        assertEquals("RFED-", buttons(info));

        // Tapping a link's text opens WebViewActivity with that link's URL.
        links.getChildAt(1).findViewById(R.id.tv_website).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://blog.example/b", web.getStringExtra("EXTRAS_WEBVIEW_URL"));

        logInAs(bob, true);
        // Bob, who follows the group from list 2, sees no action buttons.
        assertEquals("-----", buttons(open(groupList(2), 0)));
        // A finished group seen by its owner offers only reopen.
        openAtGateway(ann, "Salt", -1, bob);
        logInAs(ann, true);
        GroupListActivity leading = groupList(1);
        click(leading, R.id.tv_finish_group);
        AppCompatActivity finished = open(leading, 0);
        assertEquals("Salt", text(finished, R.id.tv_title));
        assertEquals("----O", buttons(finished));

        // A gateway-opened group in list 3 also offers only reopen, and it hides the pay-type row.
        GATEWAY.openBackendGroup("Oil", "Olive oil", "30");
        AppCompatActivity ezbuy = open(groupList(3), 0);
        assertEquals("Oil", text(ezbuy, R.id.tv_title));
        assertEquals("----O", buttons(ezbuy));
        assertFalse(shows(ezbuy, R.id.ll_pay_type));
    }

    @Test
    public void recommendFinishEarlyAndDeleteAreRecordedAndTheListFollows() {
        // Opens three groups. The rows are opened by position: Wheat at 0 and Corn at 1, then
        // Beans at 1 once Corn has left the active list.
        String ann = member("13833330011");
        String toDelete = openAtGateway(ann, "Beans", 48);
        String toFinish = openAtGateway(ann, "Corn", 48);
        String toRecommend = openAtGateway(ann, "Wheat", 48);
        logInAs(ann, true);
        GroupListActivity list = groupList(1);

        AppCompatActivity wheat = open(list, 0);
        // Recommending shows a toast, disables its own button and sets ISRecommend to 1 at the
        // gateway.
        click(wheat, R.id.ll_recommendation);
        waitFor(() -> string(R.string.toast_recommendation_success).equals(toast()));
        assertFalse(wheat.findViewById(R.id.ll_recommendation).isEnabled());
        assertEquals(1, detail(ann, toRecommend).optInt("ISRecommend"));

        AppCompatActivity corn = open(list, 1);
        // Finishing early asks for confirmation and closes the screen. The list then switches to
        // its finished tab, which shows only Corn, and the gateway Status becomes 2.
        click(corn, R.id.ll_early_finish_group);
        assertEquals(string(R.string.dialog_content_confirm_early_finish_group), dialogMessage());
        confirm();
        returnTo(list, corn);
        assertEquals(string(R.string.toast_early_finish_success), toast());
        assertTrue(list.findViewById(R.id.tv_finish_group).isSelected());
        ListView finishedRows = shownList(list);
        waitFor(() -> finishedRows.getAdapter().getCount() == 1);
        assertEquals("Corn", text(row(finishedRows, 0), R.id.tv_title));
        assertEquals(2, detail(ann, toFinish).optInt("Status"));

        // Back on the active tab, deleting Beans after confirmation leaves only Wheat. Beans' id
        // is also gone from the gateway's list.
        click(list, R.id.tv_active_group);
        AppCompatActivity beans = open(list, 1);
        click(beans, R.id.ll_delete);
        assertEquals(string(R.string.dialog_content_confirm_delete_group), dialogMessage());
        confirm();
        returnTo(list, beans);
        assertEquals(string(R.string.toast_delete_success), toast());
        ListView activeRows = shownList(list);
        waitFor(() -> activeRows.getAdapter().getCount() == 1);
        assertEquals("Wheat", text(row(activeRows, 0), R.id.tv_title));
        assertTrue(postForData("ShoppingGroup/List", "MemberID", ann, "Type", "1", "Page", "1").toString().indexOf(toDelete) < 0);
    }

    @Test
    public void editingSavesTheChangesKeepingEachLinksTypeAndCancelLeavesThem() throws Exception {
        String ann = member("13833330021");
        String group = openAtGateway(ann, "Flour", 48);
        logInAs(ann, true);
        AppCompatActivity info = open(groupList(1), 0);
        ViewGroup pickups = (ViewGroup) info.findViewById(R.id.ll_container_take_product_type);
        ViewGroup links = (ViewGroup) info.findViewById(R.id.ll_container_website);

        // Cancel brings the button bar back and hides the edit field. The typed description never
        // reaches the gateway.
        click(info, R.id.ll_edit);
        type(info, R.id.et_group_desc, "Thrown away");
        click(info, R.id.tv_cancel);
        assertTrue(shows(info, R.id.ll_btn));
        assertFalse(shows(info, R.id.et_group_desc));
        assertEquals("About Flour", detail(ann, group).getString("Explain"));

        // Saving sends the description, both charges, the first pickup's start time and address,
        // and the blog URL. The saved links keep their types: 1 for the first and 2 for the blog.
        click(info, R.id.ll_edit);
        type(info, R.id.et_group_desc, "Stone ground");
        type(info, R.id.et_service_charge, "8");
        type(info, R.id.et_storage_charge, "4");
        edit(pickups.getChildAt(0), R.id.et_start_time, "10:30");
        edit(pickups.getChildAt(0), R.id.et_address, "Mill road");
        edit(links.getChildAt(1), R.id.et_website, "http://blog.example/flour");
        click(info, R.id.tv_save);
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertTrue(shows(info, R.id.ll_btn));
        assertEquals("Stone ground", text(info, R.id.tv_group_desc));
        assertEquals("8", text(info, R.id.tv_service_charge));

        JSONObject saved = detail(ann, group);
        assertEquals("Stone ground", saved.getString("Explain"));
        assertEquals(4, saved.getInt("StorageCosts"));
        JSONObject pickup = saved.getJSONArray("ReceiveMethod").getJSONObject(0);
        assertEquals("10:30", pickup.getString("StartTime"));
        assertEquals("Mill road", pickup.getString("Address"));
        JSONObject blog = saved.getJSONArray("Blog").getJSONObject(1);
        assertEquals("http://blog.example/flour", blog.getString("Url"));
        assertEquals(2, blog.getInt("Type"));
        assertEquals(1, saved.getJSONArray("Blog").getJSONObject(0).getInt("Type"));
    }

    @Test
    public void anItemShowsItsDescriptionAndPictureAndItsOwnerEditsIt() throws Exception {
        String ann = member("13833330031");
        String bob = member("13833330032");
        befriend(ann, bob);
        String group = openAtGateway(ann, "Tea time", 48, bob);
        // Takes the first item's id from the gateway's order report.
        String tea = ((JSONObject) postForData("ShoppingGroup/GetOrderReport", "ShoppingGroupID", group))
                .getJSONArray("Merchandise").getJSONObject(0).getString("MerchandiseID");
        logInAs(ann, true);
        // Opens the item screen directly with group type 1 as the owner. It shows the item's name,
        // price 12, text and picture, and its submit button reads "edit".
        Intent intent = new Intent().putExtra("EXTRAS_GROUP_TYPE", 1).putExtra("EXTRAS_GROUP_ID", group)
                .putExtra("EXTRAS_ITEM_ID", tea);
        ItemDescriptionActivity desc = Robolectric.buildActivity(ItemDescriptionActivity.class, intent).setup().get();
        waitFor(() -> text(desc, R.id.tv_title).equals("Tea"));
        assertEquals("12", text(desc, R.id.tv_price));
        assertEquals("Green tea", text(desc, R.id.tv_content));
        waitFor(() -> ((ImageView) desc.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
        assertEquals(string(R.string.edit), text(desc, R.id.btn_submit));

        // The first tap on submit switches to editing; the second tap saves and shows the new
        // text, which the gateway then holds.
        click(desc, R.id.btn_submit);
        assertTrue(shows(desc, R.id.et_content));
        type(desc, R.id.et_content, "Spring green tea");
        click(desc, R.id.btn_submit);
        waitFor(() -> string(R.string.toast_save_success).equals(toast()));
        assertEquals("Spring green tea", text(desc, R.id.tv_content));
        assertEquals("Spring green tea", ((JSONObject) postForData("ShoppingGroup/GetMerchandise",
                "ShoppingGroupID", group, "MerchandiseID", tea)).getString("Explain"));

        logInAs(bob, true);
        // Reuses the same intent with group type 2, signed in as bob. The text loads, but the
        // submit button stays hidden.
        intent.putExtra("EXTRAS_GROUP_TYPE", 2);
        ItemDescriptionActivity follower = Robolectric.buildActivity(ItemDescriptionActivity.class, intent).setup().get();
        waitFor(() -> text(follower, R.id.tv_content).equals("Spring green tea"));
        assertFalse(shows(follower, R.id.btn_submit));
    }
}
