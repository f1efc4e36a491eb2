/*
 * Describes a logged-in request that uploads a sound file. The constructor sets the context, the
 * send string resource id as the URL, and a SucessParser for the reply.
 */
package cn.lanvenix.qianxun.domain;

import android.content.Context;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.parser.SucessParser;

public class AudioRequestVo extends LoginedRequestVo {

	public AudioRequestVo(Context context) {
		this.context = context;
		this.requestUrl = R.string.send;
		jsonParser = new SucessParser(); 
	}

	public void putFilePath(String filePath) {

		// The fields are added on top of the session entries. Calling this again replaces both
		// keys.
		requestDataMap.put("fileName", "sound");
		requestDataMap.put("filePath", filePath);
	}

}
