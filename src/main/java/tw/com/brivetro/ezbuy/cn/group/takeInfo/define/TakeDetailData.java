/*
 * Holds one row under an order. The type passed to the JSON constructor chooses between a CHILD
 * row, with a merchandise's id, name, price, unit and quantity, and a TOTAL row, with the quantity
 * and price totals. The object can also travel through a Parcel: writeToParcel writes it and the
 * protected constructor rebuilds it, so the two must stay in the same order.
 */
package tw.com.brivetro.ezbuy.cn.group.takeInfo.define;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class TakeDetailData implements Serializable, Parcelable {

    public static final int CHILD = 0;

    public static final int TOTAL = 1;

    public int itemType = CHILD;

    public String totalAmount;

    public String totalPrice;

    public String itemId;

    public String itemName;

    public String itemPrice;

    public String itemUnit;

    public String itemAmount;

    public static final Creator<TakeDetailData> CREATOR = new Creator<TakeDetailData>() {
        @Override
        public TakeDetailData createFromParcel(Parcel in) {
            return new TakeDetailData(in);
        }

        @Override
        public TakeDetailData[] newArray(int size) {
            return new TakeDetailData[size];
        }
    };

    /**
     * Fields of the branch not taken stay null. A type other than CHILD or TOTAL leaves every
     * string field null.
     */
    public TakeDetailData(int type, JSONObject json){

        this.itemType = type;

        if(itemType == TOTAL){

            this.totalAmount = Utility.getStringFromJSonObject(json, "BuyTotal");
            this.totalPrice = Utility.getStringFromJSonObject(json, "PriceTotal");

        } else if(itemType == CHILD) {

            this.itemId = Utility.getStringFromJSonObject(json, "MerchandiseID");
            this.itemName = Utility.getStringFromJSonObject(json, "MerchandiseName");
            this.itemPrice = Utility.getStringFromJSonObject(json, "MerchandisePrice");
            this.itemUnit = Utility.getStringFromJSonObject(json, "MerchandiseUnit");
            this.itemAmount = Utility.getStringFromJSonObject(json, "MerchandiseQuantity");
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int type, then seven strings. A new
     * field must be added to both methods at the same position, or every later field gets the
     * wrong value.
     */
    protected TakeDetailData(Parcel in) {
        this.itemType = in.readInt();
        this.totalAmount = in.readString();
        this.totalPrice = in.readString();
        this.itemId = in.readString();
        this.itemName = in.readString();
        this.itemPrice = in.readString();
        this.itemUnit = in.readString();
        this.itemAmount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes all fields whatever the type, so unused null strings still take their slots and
        // keep reading aligned.
        parcel.writeInt(this.itemType);
        parcel.writeString(this.totalAmount);
        parcel.writeString(this.totalPrice);
        parcel.writeString(this.itemId);
        parcel.writeString(this.itemName);
        parcel.writeString(this.itemPrice);
        parcel.writeString(this.itemUnit);
        parcel.writeString(this.itemAmount);
    }
}
