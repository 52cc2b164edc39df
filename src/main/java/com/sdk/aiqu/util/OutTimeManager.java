/*
 * Enforces play-time limits for the logged-in user. Checks run on accelerometer events rather than
 * on a timer. Each event calls juvenilesDetect, which reads shared static state in
 * WancmsSDKAppService: the login flag, the user's age, the list of timestamp entries, the holiday
 * flag and the time limit. The elapsed online time is summed from entries of type "1" and "0".
 * When the limit is reached, the newest "1" timestamp is recorded through AccountStore and the
 * blocking OutTimeDialog is shown. Detection stops once the creating Activity is destroyed.
 */
package com.sdk.aiqu.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.sdk.aiqu.data.AccountStore;
import com.sdk.aiqu.view.OutTimeDialog;

/**
 * 游戏超时控制类
 */
public class OutTimeManager {

	/**
	 * Created once and reused, and outTimeAction shows it only when it is not already showing.
	 */
	private OutTimeDialog outTimeDialog;
	private Context mContext;
	private SensorManager mSensorManager = null;
	private AccelerometerSilentListener mAccelerometerSilentListener = null;
	/**
	 * 注册加速度传感器，每次传感器变化时触发检测
	 * 
	 * @param context
	 */
	public OutTimeManager(Context context) {
		// Detection is driven by accelerometer events, so it only runs while the sensor delivers
		// them. The listener unregisters itself at the first event after the context, when it is
		// an Activity, is destroyed.
		super();
		this.mContext = context;
		 outTimeDialog = new OutTimeDialog(context);
		 outTimeDialog.setCanceledOnTouchOutside(false);  // 点击外部不消失
		 mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		 Sensor senser = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ;
		 mAccelerometerSilentListener = new AccelerometerSilentListener();
		 // The sensor rate sets how often the time check runs. Event values are never read.
		 mSensorManager.registerListener(mAccelerometerSilentListener, senser, SensorManager.SENSOR_DELAY_NORMAL) ;
	}

	/**
	 * 计算在线时间
	 */
	private void caculateTime() {
		long outTime = 0;
		if(WancmsSDKAppService.timeStampInfoList.size()>0){
			boolean isout = true;
			for (int i = 0; i < WancmsSDKAppService.timeStampInfoList.size(); i++) {
				if("0".equals(WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1-i).getType())){
					if(WancmsSDKAppService.timeStampInfoList.size()>i+1){
						boolean ischeck = false;
						for (int k = 0; k < WancmsSDKAppService.timeStampInfoList.size()-1-i; k++) {
							if("0".equals(WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-2-i-k).getType())){
								if("1".equals(WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1-i-k).getType())){
									outTime += WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1-i).getTimestamp()-WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1-i-k).getTimestamp();
								}
								ischeck = true;
								break;
							}
						}
						if(!ischeck&&"1".equals(WancmsSDKAppService.timeStampInfoList.get(0).getType())){
							outTime += WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1-i).getTimestamp()-WancmsSDKAppService.timeStampInfoList.get(0).getTimestamp();
						}
						if(i>0&&"1".equals(WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-i).getType())&&isout){
							outTime += System.currentTimeMillis()/1000-WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-i).getTimestamp();
							isout = false;
						}
					}
				}
			}
			
			// If nothing was summed, the time is measured from the first entry to now, or from the
			// entry after it when the first is a "0" (a logout, so the session opens after it).
			if(outTime == 0){
				int first = "0".equals(WancmsSDKAppService.timeStampInfoList.get(0).getType()) && WancmsSDKAppService.timeStampInfoList.size() > 1 ? 1 : 0;
				outTime += System.currentTimeMillis()/1000-WancmsSDKAppService.timeStampInfoList.get(first).getTimestamp();
			}
		
			// Runs on every sensor event while the newest entry is "1" and the limit is reached,
			// so the same timestamp can be recorded repeatedly.
			if("1".equals(WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1).getType())){
				if ("1".equals(WancmsSDKAppService.holiday)) {
					int out_time = 60 * 60 * 3; // 三小时
					if(outTime >= out_time){  //提交时间戳
						AccountStore.getInstance(mContext).recordTimeStamp(
								WancmsSDKAppService.userinfo.username, WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1).getTimestamp(), "1", "1");
					}
				}else if(outTime >= WancmsSDKAppService.out_time){  //提交时间戳
					AccountStore.getInstance(mContext).recordTimeStamp(
							WancmsSDKAppService.userinfo.username, WancmsSDKAppService.timeStampInfoList.get(WancmsSDKAppService.timeStampInfoList.size()-1).getTimestamp(), "1", "1");
				}
			}
			
			LogUtils.e("outTime = " + outTime);
			// A holiday uses a fixed 10800 seconds; otherwise the limit is
			// WancmsSDKAppService.out_time, also in seconds. The dialog is shown whatever the
			// newest entry's type.
			if ("1".equals(WancmsSDKAppService.holiday)) {
				int out_time = 60 * 60 * 3; // 三小时
				if (outTime >= out_time) {
					outTimeAction();
				}
			} else if (outTime >= WancmsSDKAppService.out_time) {
				outTimeAction();
			}
		}
		
	}

	/**
	 * 检测未成年在线时间
	 */
	final void juvenilesDetect() {
		if (!WancmsSDKAppService.isLogin) return;
		if(Integer.valueOf(WancmsSDKAppService.userinfo.age) < 18 && Integer.valueOf(WancmsSDKAppService.userinfo.age) > 0){//未成年用户
			if(TimeUtil.isCurrentInTimeScope(22, 0, 8, 0)){ //22点至次日8点之间直接超时处理
				outTimeAction();
			}else{
				caculateTime();
			}
		}else if(Integer.valueOf(WancmsSDKAppService.userinfo.age) < 0){
			caculateTime();
		}
	}
	
	/**
	 * 超时弹窗
	 */
	private void outTimeAction() {
		if (!outTimeDialog.isShowing()) {
			outTimeDialog.show();

			Window window = outTimeDialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER;
			window.setAttributes(lp); // 设置生效
		}
	}
	
	/** 创建时的界面（context 是 Activity 时）已关闭 */
	public boolean isScreenDestroyed() {
		// Any non-Activity context gives false, so in that case the listener never unregisters
		// itself.
		return mContext instanceof Activity && ((Activity) mContext).isDestroyed();
	}

	class AccelerometerSilentListener implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// 创建时的界面关闭后不再检测，放开传感器
			if (isScreenDestroyed()) {
				mSensorManager.unregisterListener(this);
				return;
			}
			juvenilesDetect();
		}

	}
}
