/*
 * Holds one area record read from a JSON object: Utility.getStringFromJSonObject copies its
 * AreaId, Area, AreaEN and AreaNumber entries into four public string fields.
 */
package tw.com.brivetro.ezbuy.cn.login.define;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class AreaData {


    public String areaId;
    public String area;       //地区名称
    public String areaEN;      //地区Code
    public String areaNumber;  //地区电话前辍

    public AreaData(JSONObject json){

        areaId = Utility.getStringFromJSonObject(json,"AreaId");
        area = Utility.getStringFromJSonObject(json, "Area");
        areaEN = Utility.getStringFromJSonObject(json, "AreaEN");
        areaNumber = Utility.getStringFromJSonObject(json, "AreaNumber");

    }

}
