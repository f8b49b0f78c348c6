/*
 * Holds one row of a friend list: a section header, a friend entry (CHILD), a group entry (PARENT)
 * or an empty marker (NO_DATA), chosen by itemType. Rows are either built from a server JSON
 * object or created blank and filled in by hand. They can also be passed between Android
 * components as a Parcel, so writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package tw.com.brivetro.ezbuy.cn.friend.define;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class FriendData implements Serializable, Parcelable {
    public static final int SECTION = 0;
    public static final int CHILD = 1;
    public static final int PARENT = 2;
    public static final int NO_DATA = 3;

    public enum FirendStatus {
        notFriend,
        waiting,
        friend
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same place in both methods, or every field after it is read into the wrong member.
     */
    protected FriendData(Parcel in) {
        itemType = in.readInt();
        sectionName = in.readString();
        totalCount = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        memberId = in.readString();
        phone = in.readString();
        friendStatus = (FirendStatus) in.readSerializable();
        isSelect = in.readByte() != 0;
    }

    public static final Creator<FriendData> CREATOR = new Creator<FriendData>() {
        @Override
        public FriendData createFromParcel(Parcel in) {
            return new FriendData(in);
        }

        @Override
        public FriendData[] newArray(int size) {
            return new FriendData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(itemType);
        parcel.writeString(sectionName);
        parcel.writeString(totalCount);
        parcel.writeString(groupId);
        parcel.writeString(groupName);
        parcel.writeString(memberId);
        parcel.writeString(phone);
        parcel.writeSerializable(friendStatus);
        parcel.writeByte((byte) (isSelect ? 1 : 0));
    }

    /**
     * Only the keys for the given type are read; SECTION and NO_DATA read nothing and keep the
     * field defaults. An ISFriend value other than 0, 1 or 2 leaves friendStatus null, so readers
     * of it must allow null.
     */
    public FriendData(int type, JSONObject jsonObject) {
        itemType = type;
        if (itemType == CHILD) {
            memberId = Utility.getStringFromJSonObject(jsonObject, "MemberID");
            phone = Utility.getStringFromJSonObject(jsonObject, "PhoneNumber");
            int isFriendTemp = Utility.getIntFromJSonObject(jsonObject, "ISFriend");
            if (isFriendTemp == 0) {
                friendStatus = FirendStatus.notFriend;
            } else if (isFriendTemp == 1) {
                friendStatus = FirendStatus.waiting;
            } else if (isFriendTemp == 2) {
                friendStatus = FirendStatus.friend;
            }
        } else if (itemType == PARENT) {
            totalCount = Utility.getStringFromJSonObject(jsonObject, "Total");
            groupId = Utility.getStringFromJSonObject(jsonObject, "GroupID");
            groupName = Utility.getStringFromJSonObject(jsonObject, "GroupName");
        } else if (itemType == NO_DATA) {

        }
    }

    public FriendData() {
    }

    public int itemType = CHILD;
    public String memberId;
    public String phone;
    public String groupId;
    public String groupName;
    public FirendStatus friendStatus;
    public String sectionName;
    /**
     * Default count for rows whose constructor does not set it, which is every type except PARENT.
     */
    public String totalCount = "0";
    public boolean isSelect = false;


}
