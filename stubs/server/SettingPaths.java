package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/**
 * 替身服务器的账号资料、设置和钱的路径：资料（/user/info.json, /user/update.json 带头像上传, 改密码, 退出），
 * 设置（/setup/info.json, 绑定和解绑微博/QQ, 两个推送开关），银行卡（绑定、解除），提现，
 * 充值（/alipay/getAlipayTrade.json 开一笔未付的交易；/alipay/notify.json 是支付宝替身付款后的通知，
 * 只有它给余额加钱）和上传的图片 /image/upload/<n>.jpg。资料和设置都存在用户记录上。
 */
class SettingPaths {

	/** 资料修改时照存的字段（有才存） */
	private static final String[] PROFILE = { "name", "email", "password", "sex", "birthday", "address", "phone" };
	/** 不回给客户端的字段 */
	private static final String[] SECRET = { "password", "accountPassword", "weiboAccessToken", "qqAccessToken" };

	static void register() {
		StandInServer.on("/user/info.json", SettingPaths::info);
		StandInServer.on("/user/update.json", SettingPaths::update);
		StandInServer.on("/user/modifyUserPassword.json", SettingPaths::password);
		StandInServer.on("/user/logout.json", SettingPaths::logout);
		StandInServer.on("/image/upload/", SettingPaths::picture);
		StandInServer.on("/setup/info.json", SettingPaths::setup);
		StandInServer.on("/setup/bind.json", SettingPaths::bind);
		StandInServer.on("/setup/unbind.json", SettingPaths::unbind);
		StandInServer.on("/setup/allowPush.json", r -> flag(r, "allowPush"));
		StandInServer.on("/setup/pushRequirement.json", r -> flag(r, "allowPushNewRequirement"));
		StandInServer.on("/setup/bindBankAccount.json", SettingPaths::bindBank);
		StandInServer.on("/setup/unbindBankAccount.json", SettingPaths::unbindBank);
		StandInServer.on("/account/withdraw.json", SettingPaths::withdraw);
		StandInServer.on("/alipay/getAlipayTrade.json", SettingPaths::trade);
		StandInServer.on("/alipay/notify.json", SettingPaths::notify);
	}

	private static JSONObject result(boolean success) {
		JSONObject out = new JSONObject();
		out.put("result", success ? "success" : "fail");
		return out;
	}

	private static String value(JSONObject u, String key, String def) {
		String v = u.getString(key);
		return v == null || v.isEmpty() ? def : v;
	}

	/** SysCons.personal_data_geturl：登录用户的资料（不含密码和第三方 token） */
	static Object info(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		JSONObject out = r.user.clone();
		for (String key : SECRET) {
			out.remove(key);
		}
		out.remove("userToken");
		return out;
	}

	/**
	 * R.string.updateUserInfo = personal_data_saveurl：改资料（PROFILE 里带了的字段）、服务 skillss
	 * （JSON 数组，没有 id 的条目在这里得到数字 id）、头像（multipart 的文件）。资料填过后 hasCompleteProfile
	 * 为 "true"，登录从此回 isFirstLogin=false。回用户记录（带 userToken，见 PersonDataFill）。
	 */
	static Object update(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		Store s = StandInServer.store;
		JSONObject u = r.user;
		for (String key : PROFILE) {
			if (r.params.containsKey(key)) {
				u.put(key, r.get(key));
			}
		}
		if (r.params.containsKey("skillss")) {
			JSONArray skills = new JSONArray();
			for (Object o : JSON.parseArray(r.get("skillss"))) {
				JSONObject in = (JSONObject) o;
				JSONObject skill = new JSONObject();
				skill.put("id", in.getString("id") == null ? s.newId() : in.getString("id"));
				skill.put("name", in.getString("name"));
				skill.put("description", in.getString("description"));
				skills.add(skill);
			}
			u.put("skillss", skills);
		}
		for (byte[] data : r.files.values()) {
			String url = upload(data);
			u.put("mainPicture", url);
			u.put("mainPictureMid", url);
			u.put("mainPictureSmall", url);
		}
		if (r.params.containsKey("email")) {
			u.put("hasCompleteProfile", "true");
		}
		JSONObject out = u.clone();
		for (String key : SECRET) {
			out.remove(key);
		}
		return out;
	}

	/** 存下一张上传的图片，回它的 URL（/image/upload/<n>.jpg） */
	static String upload(byte[] data) {
		String id = StandInServer.store.newId();
		StandInServer.store.pictures.put(id, data);
		return StandInServer.HOST + "/image/upload/" + id + ".jpg";
	}

	/** /image/upload/<n>.jpg：资料修改或申请参与时上传的图片，原样回 */
	static Object picture(StandInServer.Req r) {
		String id = r.path.substring("/image/upload/".length()).replace(".jpg", "");
		byte[] data = StandInServer.store.pictures.get(id);
		return data == null ? StandInServer.error("没有这张图片") : data;
	}

	/** changepasswordurl：旧密码对（没设过密码时为空）、两次新密码一致且不空才改 */
	static Object password(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String newPassword = r.get("newPassword");
		if (!r.get("oldPassword").equals(value(r.user, "password", "")) || newPassword.isEmpty()
				|| !newPassword.equals(r.get("reNewPassword"))) {
			return result(false);
		}
		r.user.put("password", newPassword);
		return result(true);
	}

	/** R.string.exit：退出后不再给这台设备推送 */
	static Object logout(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		r.user.put("deviceToken", "");
		return result(true);
	}

	/** R.string.setupinfo：推送开关（默认开）、余额、是否绑定了微博/QQ */
	static Object setup(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		JSONObject out = new JSONObject();
		out.put("allowPush", value(r.user, "allowPush", "true"));
		out.put("allowPushNewRequirement", value(r.user, "allowPushNewRequirement", "true"));
		out.put("balance", value(r.user, "balance", "0"));
		out.put("isBindingQq", String.valueOf(!value(r.user, "qqUid", "").isEmpty()));
		out.put("isBindingWeibo", String.valueOf(!value(r.user, "weiboUid", "").isEmpty()));
		return out;
	}

	/** R.string.blind：weiboUid + weiboAccessToken 或 qqUid + qqAccessToken；别的用户已用这个账号时 fail */
	static Object bind(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String kind = !r.get("weiboUid").isEmpty() ? "weibo" : !r.get("qqUid").isEmpty() ? "qq" : null;
		if (kind == null) {
			return StandInServer.error("缺少微博或QQ账号");
		}
		JSONObject owner = StandInServer.store.userBy(kind + "Uid", r.get(kind + "Uid"));
		if (owner != null && owner != r.user) {
			return result(false);
		}
		r.user.put(kind + "Uid", r.get(kind + "Uid"));
		r.user.put(kind + "AccessToken", r.get(kind + "AccessToken"));
		return result(true);
	}

	/** R.string.unblind：type = weibo / qq；另一个没绑定时不解（总要留一个能登录的账号） */
	static Object unbind(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String kind = r.get("type");
		String other = "weibo".equals(kind) ? "qq" : "qq".equals(kind) ? "weibo" : null;
		if (other == null || value(r.user, kind + "Uid", "").isEmpty() || value(r.user, other + "Uid", "").isEmpty()) {
			return result(false);
		}
		r.user.put(kind + "Uid", "");
		r.user.put(kind + "AccessToken", "");
		return result(true);
	}

	/** R.string.allowpush / pushrequirement：把开关存成 "true" / "false" */
	static Object flag(StandInServer.Req r, String key) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String v = r.get(key);
		if (!"true".equals(v) && !"false".equals(v)) {
			return result(false);
		}
		r.user.put(key, v);
		return result(true);
	}

	/** 绑定（或换）提现的银行卡；accountPassword 是以后提现要对的密码 */
	static Object bindBank(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String[] keys = { "bankType", "cardNumber", "accountName", "accountPassword" };
		for (String key : keys) {
			if (r.get(key).isEmpty()) {
				return result(false);
			}
		}
		for (String key : keys) {
			r.user.put(key, r.get(key));
		}
		return result(true);
	}

	static Object unbindBank(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		if (value(r.user, "cardNumber", "").isEmpty()) {
			return result(false);
		}
		for (String key : new String[] { "bankType", "cardNumber", "accountName", "accountPassword" }) {
			r.user.put(key, "");
		}
		return result(true);
	}

	/** 提现 money（整数，至少 100，不超过余额）到绑定的卡，要对 accountPassword；从余额里扣掉 */
	static Object withdraw(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		BigDecimal balance = new BigDecimal(value(r.user, "balance", "0"));
		BigDecimal money;
		try {
			money = new BigDecimal(r.get("money"));
		} catch (NumberFormatException e) {
			return result(false);
		}
		if (value(r.user, "cardNumber", "").isEmpty() || !r.get("accountPassword").equals(r.user.getString("accountPassword"))
				|| money.compareTo(new BigDecimal(100)) < 0 || money.compareTo(balance) > 0) {
			return result(false);
		}
		r.user.put("balance", balance.subtract(money).toPlainString());
		JSONObject out = result(true);
		out.put("balance", r.user.getString("balance"));
		return out;
	}

	/**
	 * payment.Constant.RECHARGE_URL：为登录用户开一笔充值交易（total_fee 元），未付；
	 * 回交易号和支付宝付款后要通知的地址。
	 */
	static Object trade(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		BigDecimal fee;
		try {
			fee = new BigDecimal(r.get("total_fee"));
		} catch (NumberFormatException e) {
			return StandInServer.error("请输入充值金额");
		}
		if (fee.signum() <= 0) {
			return StandInServer.error("请输入充值金额");
		}
		JSONObject t = new JSONObject();
		t.put("out_trade_no", StandInServer.store.newId());
		t.put("userId", r.user.getString("id"));
		t.put("total_fee", fee.toPlainString());
		t.put("trade_status", "WAIT_BUYER_PAY");
		t.put("createTime", Store.now());
		StandInServer.store.trades.add(t);
		JSONObject out = new JSONObject();
		out.put("out_trade_no", t.getString("out_trade_no"));
		out.put("total_fee", t.getString("total_fee"));
		out.put("notify_url", StandInServer.HOST + "/alipay/notify.json");
		return out;
	}

	/** 支付宝（替身）付款成功后的通知：未付的交易变成已付，交易金额加到它的用户余额上，只加一次 */
	static Object notify(StandInServer.Req r) {
		for (JSONObject t : StandInServer.store.trades) {
			if (t.getString("out_trade_no").equals(r.get("out_trade_no")) && "WAIT_BUYER_PAY".equals(t.getString("trade_status"))
					&& "TRADE_SUCCESS".equals(r.get("trade_status"))) {
				t.put("trade_status", "TRADE_SUCCESS");
				JSONObject u = StandInServer.store.users.get(t.getString("userId"));
				u.put("balance", new BigDecimal(value(u, "balance", "0")).add(new BigDecimal(t.getString("total_fee"))).toPlainString());
				return result(true);
			}
		}
		return result(false);
	}
}
