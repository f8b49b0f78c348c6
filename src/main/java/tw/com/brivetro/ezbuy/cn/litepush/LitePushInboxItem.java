/*
 * Holds one inbox entry: its status, push id, title and a date stored as a long.
 */
package tw.com.brivetro.ezbuy.cn.litepush;

import org.json.JSONObject;

public class LitePushInboxItem {
    public int mStatus;
    public String mPushId;
    public String mTitle;
    public long mDate;

    public LitePushInboxItem(JSONObject obj) {

    }

    public LitePushInboxItem() {

    }
}
