/*
 * Shows a draggable floating button in a small dialog window over the host activity, docked to the
 * left or right screen edge. onCreate inflates the layout, places the window from the
 * constructor's jh_x and jh_y, starts a fade timer and asks the server about phone binding. The
 * timer posts ticks to the handler, which fades the button and, after the last tick, slides it
 * partly off the edge. Touches cancel the timer, slide the button back in, drag the window, snap
 * it to the nearer edge on release and restart the timer; a second still tap opens the user center
 * in ContainerActivity.
 */
package com.nordevik.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.activitys.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameFloatDialog extends Dialog {

	private Activity activity;

	private View view;
	private WindowManager.LayoutParams params;
	private ImageView floatButton;
	
	/**
	 * Counts ACTION_DOWN events since the button last slid away; the handler resets it to 0, so a
	 * tap at value 1 only reveals the button and at 2 or more a still tap opens the user center.
	 */
	private int secondTouchOnFloatView = 0;
	private Timer timer;
	private Point windowSize = new Point();
	private float initialTouchX;// 开始触控的坐标，移动时的坐标（相对于屏幕左上角的坐标）
	private float initialTouchY;
	/**
	 * Ticks left before the button slides away; startTimer sets it to 20 and each handler tick
	 * takes one off.
	 */
	private int timeCount = 8;
	
	private String accessToken = "";
	
	/**
	 * Vertical gap between the window's params.y and the view's on-screen top, taken on
	 * ACTION_DOWN so dragging keeps the button under the finger.
	 */
	private int Y_PianYi = 0;
	private int jh_x;
	private float jh_y;

	/**
	 * jh_x equal to 1 docks the button on the left edge, any other value on the right; jh_y is the
	 * top offset as a fraction of screen height.
	 */
	public HYGameFloatDialog(Activity context, int jh_x, float jh_y) {
		super(context, context.getResources().getIdentifier("HYGame_Dialog", "style", context.getPackageName()));
		this.activity = context;
		this.jh_x = jh_x;
		this.jh_y = jh_y;
	}

	/**
	 * Bound to the thread that built the dialog, so ticks sent from the Timer thread turn into
	 * view changes here.
	 */
	Handler	handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				if (timer != null && timeCount > 0) {
					timeCount--;
					// Fades with each tick: the first tick leaves timeCount at 19 and alpha at 200
					// - 1*7 = 193; at timeCount 1 alpha is 200 - 19*7 = 67.
					floatButton.getBackground().setAlpha((200 - (20 - timeCount) * 7));
					if (timeCount == 1) {
						
						// On the last tick the view shifts 40 px left when docked in the left
						// half, or right by its width minus 30 px otherwise; setFillAfter keeps
						// the shifted position after the 500 ms animation.
						if (params.x <= windowSize.x / 2) {
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(0, -40, 0, 0);
							animationSet.setDuration(500);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
						} else if (params.x > windowSize.x / 2) {
							Log.d("kxd","params.x 右" + view.getWidth());
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth() - 30, 0, 0);
							animationSet.setDuration(500);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
						}
						// Resetting here makes the next ACTION_DOWN count as a first touch, which
						// slides the button back in.
						secondTouchOnFloatView = 0;
						timer.cancel();
						timer = null;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaces any running timer so only one counts down; ticks start after 1500 ms and repeat
	 * every 50 ms, so the slide at timeCount 1 comes 19 ticks in, about 2400 ms after the call.
	 */
	private void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timeCount = 20;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		}, 1500, 50);
	}
	
	/**
	 * Must be set before the dialog is first shown, because onCreate sends it to the phone check
	 * at once and the user-center intent reads it on tap.
	 */
	public void setAccessToken(String token){
		this.accessToken = token;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("nordevik_float_dialog", "layout", activity.getPackageName()), null);
		setContentView(view);

		floatButton = (ImageView) findViewById(activity.getResources().getIdentifier("nordevik_floatButton", "id", activity.getPackageName()));

		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		floatButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch stops the countdown and restores alpha 200; ACTION_UP starts a fresh
				// one.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				floatButton.getBackground().setAlpha(200);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						secondTouchOnFloatView++;
						
						// Only the first touch after the button slid away plays the reverse slide,
						// from the hidden offset back to 0 over 100 ms.
						if (secondTouchOnFloatView < 2) {
							if (params.x <= windowSize.x / 2) {
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(-40, 0, 0, 0);
								animationSet.setDuration(100);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							} else {
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(view.getWidth() - 30, 0, 0, 0);
								animationSet.setDuration(100);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							}
						}
						
						int[] location = new int[2];   
						view.getLocationOnScreen(location);

						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						// For example, with params.y 500 and the view's screen top at 560,
						// Y_PianYi is 60, and ACTION_MOVE subtracts it so the finger stays at the
						// button's centre.
						Y_PianYi = Math.abs(params.y - location[1]);
						
						break;
					case MotionEvent.ACTION_UP:
						// Snaps to the nearer edge: on a 1080 px wide screen x 500 goes to 0 and x
						// 600 to 1080.
						if (params.x <= windowSize.x / 2) {
							params.x = 0;
							getWindow().setAttributes(params);
						} else {
							params.x = windowSize.x;
							getWindow().setAttributes(params);
						}
						timeCount = 20;
						startTimer();
						
						// A release within 10 px of the press on both axes counts as a tap rather
						// than a drag.
						if ((Math.abs(event.getRawX() - initialTouchX) < 10) && (Math.abs(event.getRawY() - initialTouchY) < 10)) {
							Log.i("kxd", "button no移动");
							// The intent carries the user-center function code and the access
							// token; overridePendingTransition(0, 0) switches without animation.
							if(secondTouchOnFloatView >= 2){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_USERCENTER);
								bundle.putString(HYGameConstants.HYGame_AccessToken, accessToken);
								intent.putExtras(bundle);
								intent.setClass(activity, ContainerActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
							}
							return true;
						}
						Log.i("kxd", "button已移动");
						return true;
					case MotionEvent.ACTION_MOVE:

						// Centres the window on the finger; with TOP|LEFT gravity, params.x and
						// params.y are offsets from the top-left corner.
						params.x = (int) event.getRawX() - view.getWidth()/2 ;
						params.y = (int) event.getRawY() - view.getHeight()/2 - Y_PianYi;
						getWindow().setAttributes(params);
						break;
				}
				// ACTION_DOWN and ACTION_MOVE return false, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		setCancelable(false);

		Window window = getWindow();
		params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		// These flags let touches outside the window reach the activity beneath and keep key focus
		// away from the dialog.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		Display display = window.getWindowManager().getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();
		Log.d("kxd","windowSize.x = " + windowSize.x);
		Log.d("kxd","windowSize.y = " + windowSize.y);
		if(jh_x == 1){
			params.x = 0;
		}else{
			params.x = windowSize.x;
		}
		// For example, jh_y 0.3 on a 1920 px tall screen puts the top at y 576.
		params.y = (int) (windowSize.y * jh_y);
		window.setAttributes(params);

		startTimer();
		
		startCheckPhone();
		
	}
	
	private void startCheckPhone(){
		HYGameWebApi.getInstance().nordevikCheckPhone(accessToken, new HYGameWebResult() {
			
			@Override
			public void result(String res) {
				try {
					JSONObject result = new JSONObject(res);
					// A reply with neither an error nor an ok key switches the button to the
					// no-bind image, posted to the UI thread because it changes a view.
					if(!result.has("error") && !result.has("ok")){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								floatButton.setImageResource(activity.getResources().getIdentifier("nordevik_float_nobind", "drawable",activity.getPackageName()));
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
