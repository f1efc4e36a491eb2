/*
 * Handles Getui push broadcasts by their integer "action" extra. Message payloads become an
 * app-wide "cn.lanvenix.jianke" broadcast. A newly issued client ID is saved as "deviceToken" in
 * the "account" preferences and announced with message type "5". A "cell" value is only logged,
 * and other actions are ignored.
 */
package cn.lanvenix.qianxun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.lanvenix.qianxun.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeXinMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "GeXinMessageReceiver";
	/*
	 * 个推推送
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "收到消息");
		Bundle bundle = intent.getExtras();
		Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes the bytes with the platform's default charset.
				String data = new String(payload);
				LogUtil.i(TAG, "Got Payload" + data);
				Intent brocadIntent = new Intent("cn.lanvenix.jianke");
				try {
					JSONObject jsonObj = new JSONObject(data);
					// A payload without "attach" counts as a parse failure: getJSONObject throws.
					JSONObject jsonObject = jsonObj.getJSONObject("attach");
					String type = jsonObject.optString("t");
					// Type "1" forwards "id" and "2" forwards no id. Any other type forwards
					// "mid", including a missing "t", which optString reads as "".
					String messageId = null;
					if ("1".equalsIgnoreCase(type)) {
						messageId = jsonObject.optString("id");
					} else if("2".equalsIgnoreCase(type)){
						messageId = null;
					} else{
						messageId = jsonObject.optString("mid");
					}
					brocadIntent.putExtra("messageId", messageId);
					brocadIntent.putExtra("messageType", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The broadcast is sent even when parsing failed, and then it carries no extras.
				context.sendBroadcast(brocadIntent);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
            SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
			Intent brocadcastIntent = new Intent("cn.lanvenix.jianke");
			// This broadcast goes out before the token is committed below.
			brocadcastIntent.putExtra("messageType", "5");
			context.sendBroadcast(brocadcastIntent);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("deviceToken", cid);
            edit.commit();
			LogUtil.i(TAG, "cid" + cid);
			break;
			
		case 10004:
			String cell = bundle.getString("cell");
			
			LogUtil.i(TAG, "cell" + cell);
			
			break;
		}
	}

}
