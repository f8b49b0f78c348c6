/*
 * Turns a gateway's raw JSON reply into a result code, message and data string. All three are
 * worked out once in the constructor and then only read through getters. The integer SysCode picks
 * the GatewayResult: 200 is pass, 201 is needSmsVerify, 500 is fail, 401 is invalid, and any other
 * value is error. A null reply, or text Utility.getJSONObject returns null for, is error with an
 * empty message.
 */
package tw.com.brivetro.ezbuy.cn.webservice;

import org.json.JSONObject;

import tw.com.brivetro.ezbuy.cn.main.EzBuyConstants.GatewayResult;
import tw.com.brivetro.ezbuy.cn.utility.Utility;

public class WebServiceResult {

    private GatewayResult mResultCode;
    private String mResultMessage;
    /**
     * Left null by the null-input branch, the unparseable branch and the default case, because
     * only the four known codes assign it.
     */
    private String mResultData;
    public WebServiceResult(String result){

        if (result != null) {

            JSONObject jsonObject = Utility.getJSONObject(result);
            // Text that is not JSON is treated the same as a null reply: error, empty message, no
            // data.
            if (jsonObject == null) {
                mResultCode = GatewayResult.error;
                mResultMessage = "";
            } else {
                final int ret = Utility.getIntFromJSonObject(jsonObject, "SysCode");
                final String retMsg = Utility.getStringFromJSonObject(jsonObject, "SysMsg");
                final String data = Utility.getStringFromJSonObject(jsonObject, "Data");
                // For example, {"SysCode":201,"SysMsg":m,"Data":d} gives needSmsVerify with m and
                // d kept.
                switch (ret) {
                    case 200:
                        // Success
                        mResultCode = GatewayResult.pass;
                        mResultMessage = retMsg;
                        mResultData = data;
                        break;
                    case 201:
                        // SMS
                        mResultCode = GatewayResult.needSmsVerify;
                        mResultMessage = retMsg;
                        mResultData = data;
                        break;
                    case 500:
                        // Failed
                        mResultCode = GatewayResult.fail;
                        mResultMessage = retMsg;
                        mResultData = data;
                        break;
                    case 401:
                        // Invalid
                        mResultCode = GatewayResult.invalid;
                        mResultMessage = retMsg;
                        mResultData = data;
                        break;
                    default:
                        // Error
                        mResultCode = GatewayResult.error;
                        mResultMessage = retMsg;
                        break;
                }
            }
        } else {
            mResultCode = GatewayResult.error;
            mResultMessage = "";
        }
    }

    public GatewayResult getResultCode(){
        return mResultCode;
    }

    public boolean getIsResultSuccess(){
        // Only pass counts as success, so needSmsVerify returns false here and a caller must check
        // getResultCode to handle it.
        return mResultCode==GatewayResult.pass;
    }

    public String getResultMessage(){
        return mResultMessage;
    }

    public String getResultData(){
        return mResultData;
    }
}
