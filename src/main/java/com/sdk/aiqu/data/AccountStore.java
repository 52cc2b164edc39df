/*
 * Sends anti-addiction online-time records to the server without blocking the caller. A static set
 * of keys built from all four arguments stops the same record from being sent twice, across every
 * instance. A key is added before its request is queued and is removed again if the server does
 * not answer with code 1, so a failed record can be sent again later.
 */
package com.sdk.aiqu.data;

import android.content.Context;

import com.sdk.aiqu.util.GetDataImpl;
import com.sdk.aiqu.util.ThreadPoolManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 防沉迷的在线时间记录：在后台线程上交给服务器，交成功的同一条不再重发
 */
public class AccountStore {
	/**
	 * Shared by all instances and guarded by synchronizing on itself, since the check happens on
	 * the calling thread while the removal happens on a pool thread.
	 */
	private static final Set<String> recorded = new HashSet<String>();
	private final Context context;

	private AccountStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AccountStore getInstance(Context context) {
		return new AccountStore(context);
	}

	/**
	 * @param type "1" 登录，"0" 退出
	 * @param isOutTime "1" 表示这次登录已超时
	 */
	public void recordTimeStamp(final String username, final long timestamp, final String type, final String isOutTime) {
		// Example: username "user1", timestamp 100, type "1", isOutTime "0" gives "user1/100/1/0".
		// Any difference in one of the four values counts as a separate record.
		final String key = username + "/" + timestamp + "/" + type + "/" + isOutTime;
		synchronized (recorded) {
			// add returns false when the key is already present, whether that record is still in
			// flight or already accepted, so nothing is sent again.
			if (!recorded.add(key)) {
				return;
			}
		}
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// Only code 1 counts as accepted. Any other code removes the key so the same call
				// can retry.
				if (GetDataImpl.getInstance(context).saveLoginOutTime(username, timestamp, type, isOutTime).code != 1) {
					synchronized (recorded) {
						recorded.remove(key);
					}
				}
			}
		});
	}
}
