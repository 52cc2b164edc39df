/*
 * Client for the SDK server's endpoints. Each public method picks a path and its parameters and
 * calls one of the two post overloads. The JSON overload flattens a JSON object into string
 * parameters; the map overload checks connectivity, URL-encodes values, posts and maps the reply's
 * fields into a ResultCode. Every failure along the way becomes a ResultCode with code
 * REQUEST_FAILED, so callers always check code rather than catching exceptions. Trumpet results go
 * through trumpets, which also parses the list and record arrays.
 */
package com.sdk.aiqu.util;

import android.content.Context;

import com.sdk.aiqu.domain.LoginTimeStampInfo;
import com.sdk.aiqu.domain.ResultCode;
import com.sdk.aiqu.domain.TrumpetResult;
import com.sdk.aiqu.domain.TtAccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口：每个请求都在调用者的后台线程上同步执行，返回的 ResultCode 不为 null；
 * 请求失败时 code 不为 1，msg 为失败原因
 */
public class GetDataImpl {
	/** 服务器地址 */
	public static final String BASE_URL = "https://api.gamebox.example/sdk/";
	/** 请求失败（服务器没有答复或答复无法解析）时的 code */
	public static final int REQUEST_FAILED = -1;

	/**
	 * Needed only for the connectivity check; getInstance returns a new wrapper on each call.
	 */
	private final Context context;

	private GetDataImpl(Context context) {
		this.context = context;
	}

	public static GetDataImpl getInstance(Context context) {
		return new GetDataImpl(context);
	}

	public ResultCode login(String json) {
		return post("login", json);
	}

	/** 盒子授权的账号登录，未授权时 code 为 -4 */
	public ResultCode insertLogin(String json) {
		return post("insertLogin", json);
	}

	public ResultCode register(String json) {
		return post("register", json);
	}

	public ResultCode mobileRegister(String json) {
		return post("mobileRegister", json);
	}

	public ResultCode getIdentifyCode(String json) {
		return post("getIdentifyCode", json);
	}

	public ResultCode getUserInfo(String json) {
		return post("getUserInfo", json);
	}

	public ResultCode getBoxSetting(String json) {
		return post("getBoxSetting", json);
	}

	public ResultCode getVersionCode(String json) {
		return post("getVersionCode", json);
	}

	public ResultCode getNoticeBoard(String json) {
		return post("getNoticeBoard", json);
	}

	public ResultCode getNoticeBoardMsgChange(String json) {
		return post("getNoticeBoardMsgChange", json);
	}

	public ResultCode identify(String json) {
		return post("identify", json);
	}

	public ResultCode saveLoginOutTime(String username, long timestamp, String type, String isOutTime) {
		// A LinkedHashMap keeps the parameters in insertion order, which is the order they are
		// sent in.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", username);
		params.put("timestamp", String.valueOf(timestamp));
		params.put("type", type);
		params.put("is_out_time", isOutTime);
		return post("saveLoginOutTime", params);
	}

	public ResultCode addTrumpet(String json) {
		return trumpets(post("addTrumpet", json));
	}

	public ResultCode gettrumpet(String json) {
		return trumpets(post("gettrumpet", json));
	}

	/** 给当前用户加一个小号，data 为提示 */
	public ResultCode addTtAccount(String account) {
		// trumpetParams puts the new nickname under "d"; on success the server's message is copied
		// into data for display.
		ResultCode result = post("addTrumpet", trumpetParams(account));
		if (result.code == 1) {
			result.data = result.msg;
		}
		return result;
	}

	/** 当前用户的小号，object 为 TtAccountInfo 列表 */
	public ResultCode getTtAccountList() {
		// Passing null drops "d" from the request, because the map post skips null values.
		ResultCode result = trumpets(post("gettrumpet", trumpetParams(null)));
		if (result.code == 1) {
			List<TtAccountInfo> accounts = new ArrayList<TtAccountInfo>();
			// The cast relies on trumpets having filled mdatas with TrumpetResult.DataBean
			// objects, which is guaranteed only when code is 1.
			for (Object o : result.mdatas) {
				TrumpetResult.DataBean bean = (TrumpetResult.DataBean) o;
				TtAccountInfo account = new TtAccountInfo();
				account.nickname = bean.getNickname();
				account.username = bean.getUsername();
				account.sign = bean.getSign();
				accounts.add(account);
			}
			result.object = accounts;
		}
		return result;
	}

	public ResultCode simulatorSwitch(String json) {
		return post("simulatorSwitch", json);
	}

	public ResultCode huoqu_ptb_paytype(String json) {
		return post("huoqu_ptb_paytype", json);
	}

	/** where 为 k=v&k=v 形式的下单参数 */
	public ResultCode insertCharge(String where) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Each pair is split at its first '='. For "a=1&b=&=x&c", a is "1" and b is "", while "=x"
		// (no key) and "c" (no '=') are dropped. Values are taken as they stand and encoded again
		// in post.
		for (String pair : where.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return post("insertCharge", params);
	}

	/** 修改密码：i 账号，p 原密码，np 新密码 */
	public ResultCode changePwd(String json) {
		return post("changePwd", json);
	}

	/** 一页订单：username、type（"" 全部，"1" 已支付，"0" 未支付）、page（从 1 起）、size；data 为订单数组 */
	public ResultCode getOrderList(String json) {
		return post("getOrderList", json);
	}

	public ResultCode sendSMS(String json) {
		return post("sendSMS", json);
	}

	public ResultCode changeBindPhone(String json) {
		return post("changeBindPhone", json);
	}

	public ResultCode changeNickName(String json) {
		return post("changeNickName", json);
	}

	/** 游戏角色信息 */
	public ResultCode setRoleData(String json) {
		return post("setRoleData", json);
	}

	private Map<String, String> trumpetParams(String nickname) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Reads the current user, game, agent and app ids from the shared WancmsSDKAppService
		// state.
		params.put("z", WancmsSDKAppService.userinfo.username);
		params.put("c", WancmsSDKAppService.gameid);
		params.put("d", nickname);
		params.put("e", WancmsSDKAppService.agentid);
		params.put("f", WancmsSDKAppService.appid);
		return params;
	}

	/** 小号结果：data 中的 list 为小号，record 为登录/退出时间记录 */
	private ResultCode trumpets(ResultCode result) {
		if (result.code != 1) {
			return result;
		}
		try {
			// Both "list" and "record" must be present in data; if either is missing or malformed,
			// getJSONArray throws and the whole result becomes a failure.
			JSONObject data = new JSONObject(result.data);
			JSONArray list = data.getJSONArray("list");
			result.mdatas = new ArrayList();
			for (int i = 0; i < list.length(); i++) {
				result.mdatas.add(new TrumpetResult.DataBean(list.getJSONObject(i)));
			}
			JSONArray record = data.getJSONArray("record");
			result.timeStampInfoList = new ArrayList();
			for (int i = 0; i < record.length(); i++) {
				JSONObject o = record.getJSONObject(i);
				LoginTimeStampInfo info = new LoginTimeStampInfo();
				info.setUsername(o.getString("username"));
				info.setType(o.getString("type"));
				info.setIs_out_time(o.getString("is_out_time"));
				info.setTimestamp(o.getLong("timestamp"));
				result.timeStampInfoList.add(info);
			}
		} catch (JSONException e) {
			return failure("服务器数据错误");
		}
		return result;
	}

	private ResultCode post(String path, String json) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values that are not strings are sent as their toString, so a nested object is
				// sent as its JSON text, and a JSON null becomes a Java null that the map post
				// later drops.
				params.put(key, object.isNull(key) ? null : object.get(key).toString());
			}
		} catch (JSONException e) {
			return failure("参数错误");
		}
		return post(path, params);
	}

	private ResultCode post(String path, Map<String, String> params) {
		// Without an active connection this returns a failure at once, without any request.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			return failure("网络不可用，请检查网络");
		}
		try {
			// NetworkManage 不做编码，值在这里编码
			Map<String, String> encoded = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					// Null values are left out of the request entirely rather than sent empty.
					encoded.put(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			NetworkManage network = NetworkManage.getInstance();
			// The timeouts are set before every request: 10 s to connect and 15 s for the socket.
			network.setConnectTimeout(10000);
			network.setSocketTimeout(15000);
			JSONObject json = new JSONObject(network.doPostHttpResponse(BASE_URL + path, encoded));
			ResultCode result = new ResultCode();
			// A reply with no integer "code" throws JSONException and is reported as server data
			// error, not as a network error.
			result.code = json.getInt("code");
			result.msg = text(json, "msg");
			result.data = text(json, "data");
			result.age = text(json, "age");
			result.image_url = text(json, "image_url");
			result.holiday = text(json, "holiday");
			result.rz = text(json, "rz");
			result.username = text(json, "username");
			result.password = text(json, "password");
			result.url = text(json, "url");
			// Any code other than 1 gets a message even when the server sent none, so failure
			// screens always have text to show.
			if (result.code != 1 && (result.msg == null || result.msg.isEmpty())) {
				result.msg = "请求失败";
			}
			if (result.code != 1 && result.data == null) {
				// 有的界面失败时提示 data
				result.data = result.msg;
			}
			return result;
		} catch (JSONException e) {
			// This catch must come before the general Exception catch, or malformed replies would
			// be reported as network failures.
			return failure("服务器数据错误");
		} catch (Exception e) {
			Logger.msg(path + " " + e);
			return failure("网络连接失败，请稍后再试");
		}
	}

	private static String text(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so both give null; numbers and
		// booleans come back as their text.
		return json.isNull(key) ? null : json.opt(key).toString();
	}

	private static ResultCode failure(String msg) {
		ResultCode result = new ResultCode();
		result.code = REQUEST_FAILED;
		result.msg = msg;
		// data repeats msg so that screens showing data on failure still get the reason.
		result.data = msg;
		return result;
	}
}
