package com.sdk.aiqu.domain;

import java.util.List;

/**
 * 服务器返回结果：code 为 1 表示成功，其余为失败，失败时 msg 为可读的原因
 */
public class ResultCode {
	/**
	 * Callers here check that code is 1 before reading data, and show msg otherwise.
	 */
	public int code;
	public String msg;
	/** 结果数据，对象或数组时为其 JSON 文本 */
	public String data;
	public String age;
	public String image_url;
	public String holiday;
	/** "1" 表示需要实名认证 */
	public String rz;
	public String username;
	public String password;
	public String url;
	public List timeStampInfoList;
	public List mdatas;
	public Object object;
}
