/*
 * Turns a recognition server response into a ZTMessage. The JSON must be an object with a MsgBody
 * array. Each element becomes a MsgBody with its nested MsgContent, read with opt methods, so
 * missing string keys become empty strings.
 */
package cn.ac.ia.iot.healthlibrary.voice.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTJsonParse {

    /**
     * @Title: getMsgBody
     * @Description: cyvomex Json 解析转对象
     */
    public static ZTMessage getMsgBody(String jsonStr) {
        List<MsgBody> msgBodys = new ArrayList<MsgBody>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // getJSONArray throws when MsgBody is absent or is not an array; the catch then leaves
            // the list empty and the method returns null.
            JSONArray bodys = jsonObject.getJSONArray("MsgBody");
            for (int i = 0; i < bodys.length(); i++) {
                MsgBody msgBody = new MsgBody();
                JSONObject body = bodys.optJSONObject(i);
                //MsgBody
                String MsgType = body.optString("MsgType");
                String orgText = body.optString("orgText");
                msgBody.setMsgType(MsgType);
                msgBody.setOrgText(orgText);
                //MsgContent
                JSONObject content = body.optJSONObject("MsgContent");
                MsgContent msgContent = new MsgContent();
                String error = content.optString("error");
                String data = content.optString("data");
                String inLangDetailCh = content.optString("inLangDetailCh");
                String inLangDetailEn = content.optString("inLangDetailEn");
                msgContent.setData(data);
                msgContent.setError(error);
                msgContent.setInLangDetailCh(inLangDetailCh);
                msgContent.setInLangDetailEn(inLangDetailEn);
                msgBody.setContent(msgContent);
                msgBodys.add(msgBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 已解析出的消息即使在出错时也会返回
        ZTMessage msgGroup = null;
        // An empty list gives null rather than an empty message; for example {"MsgBody":[]}
        // returns null, so callers must check for null.
        if (msgBodys.size() > 0) {
            msgGroup = new ZTMessage();
            msgGroup.setBody(msgBodys);
        }
        return msgGroup;
    }
}
