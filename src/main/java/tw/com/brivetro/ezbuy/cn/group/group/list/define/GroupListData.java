/*
 * Holds one row of a group list, filled either field by field through the empty constructor or
 * from a JSON object through the Utility getters. Text and count fields are copied directly from
 * their keys. Three integer codes become enum values: Status and IntoStatus each pick one of two
 * states, and Source picks one of four source types.
 */
package tw.com.brivetro.ezbuy.cn.group.group.list.define;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class GroupListData implements Serializable {

    public enum ReadStatus {unread, read}

    public enum FinishGroupStatus {finish, yet}

    public enum SourceType {createByFrontend, createByBackend, reopenByFrontend, reopenByEzBuy}

    public String imageUrl;
    public String groupID;
    public String groupName;
    public int totalPeople;
    public int totalAmount;
    public String totalPrice;
    public ReadStatus readStatus;
    public FinishGroupStatus finishGroupStatus;
    public SourceType sourceType;
    public String ownerName;
    public String ownerPhoneNumber;

    public GroupListData() {
    }

    public GroupListData(JSONObject jsonObj) {
        this.imageUrl = Utility.getStringFromJSonObject(jsonObj, "ImageUrl");
        this.groupID = Utility.getStringFromJSonObject(jsonObj, "ShoppingGroupID");
        this.groupName = Utility.getStringFromJSonObject(jsonObj, "ShoppingGroupName");
        this.totalPeople = Utility.getIntFromJSonObject(jsonObj, "BuyPeopleTotal");
        this.totalAmount = Utility.getIntFromJSonObject(jsonObj, "BuyTotal");
        this.totalPrice = Utility.getStringFromJSonObject(jsonObj, "PriceTotal");

        // Only the code 1 means read. Any other value, such as 0 or 2, yields unread.
        int readStatusTemp = Utility.getIntFromJSonObject(jsonObj, "Status");
        if (readStatusTemp == 1) {
            this.readStatus = ReadStatus.read;
        } else {
            this.readStatus = ReadStatus.unread;
        }

        // Only the code 1 marks the group finished. Every other value maps to yet.
        int finishStatusTemp = Utility.getIntFromJSonObject(jsonObj, "IntoStatus");
        if (finishStatusTemp == 1) {
            this.finishGroupStatus = FinishGroupStatus.finish;
        } else {
            this.finishGroupStatus = FinishGroupStatus.yet;
        }

        // Codes 1 to 4 map in order onto the four SourceType constants. Any other value, such as
        // 0, matches no branch and leaves sourceType null, so readers must handle null.
        int sourceTypeTemp = Utility.getIntFromJSonObject(jsonObj, "Source");
        if (sourceTypeTemp == 1) {
            this.sourceType = SourceType.createByFrontend;
        } else if (sourceTypeTemp == 2) {
            this.sourceType = SourceType.createByBackend;
        } else if (sourceTypeTemp == 3) {
            this.sourceType = SourceType.reopenByFrontend;
        } else if (sourceTypeTemp == 4) {
            this.sourceType = SourceType.reopenByEzBuy;
        }

        this.ownerName = Utility.getStringFromJSonObject(jsonObj, "Creator");
        this.ownerPhoneNumber = Utility.getStringFromJSonObject(jsonObj, "PhoneNumber");
    }
}
