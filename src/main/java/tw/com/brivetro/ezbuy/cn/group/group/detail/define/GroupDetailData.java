/*
 * Builds a serializable snapshot of one group from a server JSON object. The JSON constructor
 * reads each field by key through the Utility helpers and turns integer codes into the nested
 * enums. Two nested JSON arrays become lists of TakeProductType and LinkType entries, each built
 * element by element in the same pass. The no-argument constructor leaves every field at its Java
 * default so a caller can fill the object by hand. Fields are written only during construction,
 * and nothing here checks them against each other.
 */
package tw.com.brivetro.ezbuy.cn.group.group.detail.define;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class GroupDetailData implements Serializable {
    public String ownerId;
    public String groupId;
    public String groupTitle;
    /**
     * Stays null after JSON parsing when the Source code is not 1 to 4.
     */
    public SourceType sourceType;
    /**
     * Starts false; the JSON constructor overwrites it from ISRecommend.
     */
    public boolean isRecommend = false;
    public String imageFileName;
    public String imageUrl;
    public String finishGroupTime;
    public AvailableGroupSetting availableGroupSetting;
    public int availableGroupAmount;
    public int availableGroupAmountMultiple;
    public String availableGroupPrice;
    public FinishGroupType finishGroupType;
    public ArrayList<TakeProductType> arrayTakeProductType;
    public PayType payType;
    public String groupDesc;
    public int serviceCharge;
    public int storageCharge;
    public ArrayList<LinkType> arrayLinkType;

    public GroupDetailData() {

    }

    public GroupDetailData(JSONObject json) {
        ownerId = Utility.getStringFromJSonObject(json, "MemberID");
        groupId = Utility.getStringFromJSonObject(json, "ID");
        groupTitle = Utility.getStringFromJSonObject(json, "Name");
        imageFileName = Utility.getStringFromJSonObject(json, "FileName");
        imageUrl = Utility.getStringFromJSonObject(json, "FileUrl");
        finishGroupTime = Utility.getStringFromJSonObject(json, "EndDateTime");

        // IntoSetting code 1 selects amount; every other value, including whatever Utility returns
        // for a missing key, selects price.
        int availableGroupSetting_temp = Utility.getIntFromJSonObject(json, "IntoSetting");
        if (availableGroupSetting_temp == 1) {
            availableGroupSetting = AvailableGroupSetting.amount;
        } else {
            availableGroupSetting = AvailableGroupSetting.price;
        }
        availableGroupAmount = Utility.getIntFromJSonObject(json, "Quantity");
        availableGroupAmountMultiple = Utility.getIntFromJSonObject(json, "MultipleQuantity");
        availableGroupPrice = Utility.getStringFromJSonObject(json, "TotalSum");

        // EndMethod 1 maps to finishGroupTime; any other code maps to availableGroupSetting.
        int finishGroupType_temp = Utility.getIntFromJSonObject(json, "EndMethod");
        if (finishGroupType_temp == 1) {
            finishGroupType = FinishGroupType.finishGroupTime;
        } else {
            finishGroupType = FinishGroupType.availableGroupSetting;
        }

        JSONArray arrayTakeProductType_temp = Utility.getJSonArrayFromJSonObject(json, "ReceiveMethod");
        // The list is created only when the array has elements, so arrayTakeProductType stays
        // null, not empty, for a missing or empty ReceiveMethod, and readers must check for null.
        if (arrayTakeProductType_temp != null && arrayTakeProductType_temp.length() > 0) {
            arrayTakeProductType = new ArrayList<>();
            for (int i = 0; i < arrayTakeProductType_temp.length(); i++) {
                try {
                    JSONObject jsonTakeProductType_temp = arrayTakeProductType_temp.getJSONObject(i);
                    TakeProductType type = new TakeProductType();
                    // Times and address are kept as the raw strings from the JSON, with no parsing
                    // or validation.
                    type.id = Utility.getStringFromJSonObject(jsonTakeProductType_temp, "ReceiveMethodID");
                    type.startTime = Utility.getStringFromJSonObject(jsonTakeProductType_temp, "StartTime");
                    type.endTime = Utility.getStringFromJSonObject(jsonTakeProductType_temp, "EndTime");
                    type.address = Utility.getStringFromJSonObject(jsonTakeProductType_temp, "Address");
                    arrayTakeProductType.add(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // PayMode 1 maps to payByFace, 2 to payByRemittance, and any other value, such as 0 or 3,
        // to payByAll.
        int payType_temp = Utility.getIntFromJSonObject(json, "PayMode");
        if (payType_temp == 1) {
            payType = PayType.payByFace;
        } else if (payType_temp == 2) {
            payType = PayType.payByRemittance;
        } else {
            payType = PayType.payByAll;
        }

        groupDesc = Utility.getStringFromJSonObject(json, "Explain");
        serviceCharge = Utility.getIntFromJSonObject(json, "ServiceCosts");
        storageCharge = Utility.getIntFromJSonObject(json, "StorageCosts");

        JSONArray arrayLinkType_temp = Utility.getJSonArrayFromJSonObject(json, "Blog");
        // Same rule as the pickup list: arrayLinkType stays null when Blog is missing or empty.
        if (arrayLinkType_temp != null && arrayLinkType_temp.length() > 0) {
            arrayLinkType = new ArrayList<>();
            for (int i = 0; i < arrayLinkType_temp.length(); i++) {
                try {
                    JSONObject jsonLinkType_temp = arrayLinkType_temp.getJSONObject(i);
                    LinkType linkType = new LinkType();
                    // Type 1 marks a website; every other code, including 0, is treated as a blog.
                    int type_temp = Utility.getIntFromJSonObject(jsonLinkType_temp, "Type");
                    if (type_temp == 1) {
                        linkType.type = BlogType.website;
                    } else {
                        linkType.type = BlogType.blog;
                    }
                    linkType.id = Utility.getStringFromJSonObject(jsonLinkType_temp, "BlogID");
                    linkType.url = Utility.getStringFromJSonObject(jsonLinkType_temp, "Url");
                    arrayLinkType.add(linkType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only 1 sets the flag true; 0 and every other value leave it false.
        int isRecommendTemp = Utility.getIntFromJSonObject(json, "ISRecommend");
        if (isRecommendTemp == 0) {
            isRecommend = false;
        } else if (isRecommendTemp == 1) {
            isRecommend = true;
        } else {
            isRecommend = false;
        }

        // Codes outside 1 to 4 assign nothing, so sourceType keeps its default null; for example
        // Source 0 gives null.
        int sourceTypeTemp = Utility.getIntFromJSonObject(json, "Source");
        if (sourceTypeTemp == 1) {
            sourceType = SourceType.createByFrontend;
        } else if (sourceTypeTemp == 2) {
            sourceType = SourceType.createByBackend;
        } else if (sourceTypeTemp == 3) {
            sourceType = SourceType.reopenByFrontend;
        } else if (sourceTypeTemp == 4) {
            sourceType = SourceType.reopenByEzBuy;
        }
    }

    /**
     * Non-static inner class, so each instance holds a reference to the GroupDetailData that
     * created it.
     */
    public class TakeProductType implements Serializable {
        public String id;
        public String startTime;
        public String endTime;
        public String address;
    }

    public class LinkType implements Serializable {
        public BlogType type;
        public String id;
        public String url;
    }

    public enum SourceType {
        createByFrontend,
        createByBackend,
        reopenByFrontend,
        reopenByEzBuy,
    }

    public enum BlogType {
        website,
        blog,
    }

    public enum PayType {
        payByFace,
        payByRemittance,
        payByAll,
    }

    public enum AvailableGroupSetting {
        amount,
        price,
    }

    public enum FinishGroupType {
        finishGroupTime,
        availableGroupSetting,
    }
}
