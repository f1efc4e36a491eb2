/*
 * A plain holder for one request: context, form fields, attached files, parser, URL resource id
 * and raw JSON. Every field is public and starts unset.
 */
package cn.lanvenix.qianxun.domain;

import android.content.Context;

import cn.lanvenix.qianxun.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {
	public Context context;
	public HashMap<String, String> requestDataMap;
	public HashMap<String, String> attachFile;
	public BaseParser<?> jsonParser;
	public int requestUrl;
	public String Json;

}
