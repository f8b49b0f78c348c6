/*
 * Flattens one pick-up response into a single row list. The first row is a SECTION built from the
 * top-level object, followed by one PARENT row for each entry of its Member array.
 */
package tw.com.brivetro.ezbuy.cn.group.takeInfo.define;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class TakeData implements Serializable {

    public ArrayList<TakeListData> arrayListData = new ArrayList<>();

    public TakeData(JSONObject json){

        TakeListData sectionData = new TakeListData(TakeListData.SECTION, json);
        arrayListData.add(sectionData);

        JSONArray jsonArrayListData = Utility.getJSonArrayFromJSonObject(json, "Member");

        // A missing or empty Member array leaves only the section row. An entry that cannot be
        // read as an object is logged and skipped, so list positions after the section row can
        // fall out of line with array indices.
        if(jsonArrayListData != null && jsonArrayListData.length() > 0){
            for (int i = 0; i < jsonArrayListData.length(); i++){
                try {
                    TakeListData parentData = new TakeListData(TakeListData.PARENT, jsonArrayListData.getJSONObject(i));
                    arrayListData.add(parentData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
