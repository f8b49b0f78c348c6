package tw.com.brivetro.ezbuy.cn.group.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import org.robolectric.Robolectric;

import tw.com.brivetro.ezbuy.cn.R;
import tw.com.brivetro.ezbuy.cn.group.GroupSteps;
import tw.com.brivetro.ezbuy.cn.group.create.CreateGroupActivity;
import tw.com.brivetro.ezbuy.cn.group.create.CreateStatisticalListActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.GroupListActivity;
import tw.com.brivetro.ezbuy.cn.group.group.list.define.GroupListData;
import tw.com.brivetro.ezbuy.cn.push.SelectFriendActivity;

/** Steps the order tests share: groups opened, ordered in and finished through the app's own screens. */
public abstract class OrderSteps extends GroupSteps {

    /**
     * The owner opens a group on the create screens, ending tomorrow, picked up at North or South
     * gate, paid in cash or by remittance, with items {name, price, ...}, sent to all friends.
     */
    protected static String openThroughApp(String owner, String name, String... items) {
        logInAs(owner, true);
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        type(create, R.id.et_name, name);
        type(create, R.id.et_total_amount, "100");
        click(create, R.id.ll_finish_group_date);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit(create.findViewById(R.id.view_take_product1), R.id.et_address, "North gate");
        click(create, R.id.ll_add_take_product_type);
        ViewGroup pickups = (ViewGroup) create.findViewById(R.id.ll_container_take_product_type);
        edit(pickups.getChildAt(pickups.getChildCount() - 1), R.id.et_address, "South gate");
        click(create, R.id.iv_pay_type_face);
        click(create, R.id.iv_pay_type_remit);
        type(create, R.id.et_group_desc, "About " + name);
        click(create, R.id.btn_next_step);

        CreateStatisticalListActivity list = startNext(create);
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.ll_container_item);
        for (int i = 0; i < items.length / 2; i++) {
            if (i > rows.getChildCount()) {
                click(list, R.id.ll_add_item);
            }
            View row = i == 0 ? list.findViewById(R.id.view_item1) : rows.getChildAt(i - 1);
            edit(row, R.id.et_name, items[2 * i]);
            edit(row, R.id.et_price, items[2 * i + 1]);
            edit(row, R.id.et_unit, "pcs");
        }
        click(list, R.id.btn_next_step);

        SelectFriendActivity friends = startNext(list);
        ListView friendList = (ListView) friends.findViewById(R.id.listView);
        waitFor(() -> friendList.getAdapter().getCount() > 1);
        for (int i = 1; i < friendList.getAdapter().getCount(); i++) {
            shadowOf(friendList).performItemClick(i);
        }
        shadowOf(friends).clickMenuItem(R.id.action_send);
        ListView active = shownList(waitForNext(friends));
        waitFor(() -> active.getAdapter().getCount() > 0);
        return ((GroupListData) active.getAdapter().getItem(0)).groupID;
    }

    /**
     * Ann opens "Tea party" (Tea 12, Cake 2.5, Cup 3, Jam 5) for her friend Bob and recommends it.
     * Bob orders 2 Tea and 3 Cake as a follower; Cat, on the EzBuy tab, 4 Cup picked up at South
     * gate and paid by remittance from account "Bank 3". Ann then finishes it early if asked. Returns {ann, bob, cat, group}.
     */
    protected static String[] teaParty(String phone, boolean finish) {
        String ann = member(phone + "1");
        String bob = member(phone + "2");
        String cat = member(phone + "3");
        befriend(ann, bob);
        String group = openThroughApp(ann, "Tea party", "Tea", "12", "Cake", "2.5", "Cup", "3", "Jam", "5");
        AppCompatActivity info = openGroup(1, false);
        waitFor(() -> text(info, R.id.tv_title).length() > 0);
        click(info, R.id.ll_recommendation);
        waitFor(() -> !info.findViewById(R.id.ll_recommendation).isEnabled());

        logInAs(bob, true);
        AppCompatActivity followed = openGroup(2, false);
        amounts(followed, "2", "3");
        click(followed, R.id.btn_send);
        waitForNext(followed);

        logInAs(cat, true);
        AppCompatActivity ezbuy = openGroup(3, false);
        waitFor(() -> text(ezbuy, R.id.tv_title).length() > 0);
        ViewGroup pickups = (ViewGroup) ezbuy.findViewById(R.id.ll_container_take_product_type);
        pickups.getChildAt(1).findViewById(R.id.iv_rb).performClick();
        click(ezbuy, R.id.iv_rb_pay_type_remit);
        amounts(ezbuy, "0", "0", "4");
        click(ezbuy, R.id.btn_send);
        AlertDialog account = (AlertDialog) dialog();
        edit(account.getWindow().getDecorView(), R.id.et_remittance_account, "Bank 3");
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNext(ezbuy);

        logInAs(ann, true);
        if (finish) {
            finishEarly();
        }
        return new String[]{ann, bob, cat, group};
    }

    /** The owner logged in finishes the newest active group early on its info screen. */
    protected static void finishEarly() {
        AppCompatActivity own = openGroup(1, false);
        waitFor(() -> text(own, R.id.tv_title).length() > 0);
        click(own, R.id.ll_early_finish_group);
        confirm();
        waitFor(own::isFinishing);
    }

    /** Shows the send-order tab and types the amounts into its first rows; returns the page. */
    protected static View amounts(AppCompatActivity screen, String... amounts) {
        View page = tab(screen, R.id.tv_send_order_active);
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.ll_container);
        waitFor(() -> rows.getChildCount() > 0);
        for (int i = 0; i < amounts.length; i++) {
            edit(rows.getChildAt(i), R.id.et_amount, amounts[i]);
        }
        return page;
    }

    /** Opens the newest group of a list (1 leading, 2 followed, 3 EzBuy), active or finished. */
    protected static AppCompatActivity openGroup(int listType, boolean finished) {
        GroupListActivity list = groupList(listType);
        if (finished) {
            click(list, R.id.tv_finish_group);
        }
        ListView rows = shownList(list);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        return startNext(list);
    }

    /** Shows a tab of a group screen and returns its page once loaded. */
    protected static View tab(AppCompatActivity screen, int tab) {
        waitFor(() -> visibleFragment(screen) != null);
        Object before = visibleFragment(screen);
        click(screen, tab);
        waitFor(() -> visibleFragment(screen) != null && visibleFragment(screen) != before);
        return visibleFragment(screen).getView();
    }
}
