/*
 * Runs a phone-based device verification screen inside a ContainerActivity. The constructor reads
 * the phone number and username from the launching intent, shows a masked number, and wires the
 * back, get-code and confirm buttons. Requesting a code calls the web API. A reply without an
 * "error" key starts a 60-second countdown whose ticks go through a Handler that relabels the
 * get-code button and finally re-enables it. Confirming sends the entered code for checking, and a
 * shared counter limits failed attempts. Success creates a file for the username and finishes with
 * result code 30; the back button finishes with 40.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameDeviceVerificationView implements IContainerView{


    private String username;
    private String phone;
    /**
     * Stays empty unless the phone number has exactly 11 characters, in which case the message
     * text is formatted with an empty string.
     */
    private String maskedPhone = "";
    /**
     * Created by startTimer; null before the first countdown and again after the Handler ends one.
     */
    private Timer timer;
    /**
     * Seconds left on the get-code countdown; startTimer sets it to 60 and each Handler tick
     * lowers it by one.
     */
    private int timeCount;
    /**
     * Confirm attempts left for the current code; reset to 3 whenever a new code is requested and
     * lowered on each server error reply.
     */
    private int verification_count = 3;

    /**
     * The TimerTask runs on the Timer's own thread, so it posts a message here and the button is
     * changed on the thread that constructed this view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    timeCount--;
                    // Trace: startTimer sets 60, the first tick makes it 59 and shows the
                    // per-second label, and the sixtieth tick reaches 0, which stops and drops the
                    // timer and restores the plain label and clickable state.
                    if(timeCount <= 0){
                        timer.cancel();
                        timer = null;
                        nordevik_device_verification_bt_getCode.setEnabled(true);
                        nordevik_device_verification_bt_getCode.setText(activity.getResources().getString(getIdentifier("nordevik_get_code","string")));
                    }else{
                        nordevik_device_verification_bt_getCode.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_get_code_second","string")),timeCount));
                    }
                    break;
            }
        }
    };


    private ContainerActivity activity;

    private Button nordevik_device_verification_bt_getCode;
    private Button nordevik_device_verification_bt_confirm;
    private HYGameEditText nordevik_device_verification_et_code;
    private TextView nordevik_deviceverification_tv1;
    private TextView nordevik_deviceverification_tv2;
    private Button nordevik_deviceverification_bt_back;

    /**
     * The layout must be installed before the findViewById calls below, since each view is looked
     * up by resource name through getIdentifier.
     */
    public HYGameDeviceVerificationView(final ContainerActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.activity.setContentView(getIdentifier("nordevik_device_verification", "layout"));
        phone = activity.getIntent().getStringExtra("phone");
        username = activity.getIntent().getStringExtra("username");
        // Example: the 11-character number 12345678901 keeps its first three and last four
        // characters, giving 123xxxx8901.
        if(phone.length() == 11){
            maskedPhone = phone.substring(0, 3)+"xxxx"+phone.substring(7);
        }

        nordevik_deviceverification_tv1 = (TextView)activity.findViewById(getIdentifier("nordevik_deviceverification_tv1", "id"));
        nordevik_deviceverification_tv1.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_device_verification_msg1", "string")),maskedPhone));

        nordevik_deviceverification_tv2 = (TextView)activity.findViewById(getIdentifier("nordevik_deviceverification_tv2", "id"));
        nordevik_deviceverification_tv2.setVisibility(View.INVISIBLE);

        nordevik_device_verification_et_code = (HYGameEditText)activity.findViewById(getIdentifier("nordevik_device_verification_et_code", "id"));

        nordevik_deviceverification_bt_back = (Button)activity.findViewById(getIdentifier("nordevik_deviceverification_bt_back", "id"));
        nordevik_deviceverification_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns result code 40 with an empty intent to the caller.
                activity.setResult(40, intent);
                activity.finish();
            }
        });
        //获取验证码按钮
        nordevik_device_verification_bt_getCode = (Button)activity.findViewById(getIdentifier("nordevik_device_verification_bt_getCode", "id"));
        nordevik_device_verification_bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new code restores all three confirm attempts and hides the remaining-attempts
                // line again.
                verification_count = 3;
                nordevik_deviceverification_tv2.setVisibility(View.INVISIBLE);

                // With an empty number no request is sent and the button stays enabled.
                if(0 == phone.length()){
                    Toast.makeText(activity, getIdentifier("nordevik_no_phone", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                //按钮设置成不可以点击
                nordevik_device_verification_bt_getCode.setEnabled(false);

                // The button stays disabled while the request runs. It is re-enabled on an error
                // reply or unparsable JSON; otherwise it stays disabled until the countdown ends.
                HYGameWebApi.getInstance().nordevikGetDeviceVerificationCode(phone, new HYGameWebResult() {
                    @Override
                    public void result(String json) {

                        try {
                            //解析返回的json
                            JSONObject jsonObject = new JSONObject(json);
                            //有没有包含"error"字符
                            if (jsonObject.has("error")) {
                                //可以点击
                                nordevik_device_verification_bt_getCode.setEnabled(true);
                                HYGameUtils.showToastMsg(activity, jsonObject.optString("error"), Toast.LENGTH_SHORT);
                            } else {
                                //倒计时60秒
                                startTimer();
                            }
                        } catch (JSONException e) {
                            // No countdown started, so the button is made clickable again for a
                            // retry.
                            e.printStackTrace();
                            //可以点击
                            nordevik_device_verification_bt_getCode.setEnabled(true);
                        }
                    }
                });
            }
        });
        //验证按钮
        nordevik_device_verification_bt_confirm = (Button)activity.findViewById(getIdentifier("nordevik_device_verification_bt_confirm","id"));
        nordevik_device_verification_bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is rejected locally without using an attempt.
                if(0 == nordevik_device_verification_et_code.getText().toString().length()){
                    Toast.makeText(activity, getIdentifier("nordevik_no_code", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }

                //验证次数用完则不再进行网络请求
                if(verification_count <= 0){
                    // Once the counter is at zero, confirm only shows a failure toast; requesting
                    // a new code resets it.
                    HYGameUtils.showToastMsg(activity, getIdentifier("nordevik_device_verification_fail","string"));
                    return;
                }

                HYGameWebApi.getInstance().nordevikCheckDeviceVerificationCode(phone, nordevik_device_verification_et_code.getText().toString(), new HYGameWebResult() {
                    @Override
                    public void result(String json) {

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.has("error")) {
                                // Trace from a new code: three wrong codes lower the count from 3
                                // to 2, 1 and 0, and each value is shown in the second text line.
                                // The fourth confirm is then stopped by the check above before any
                                // request is sent.
                                verification_count--;

                                if (verification_count >= 0) {
                                    //显示
                                    nordevik_deviceverification_tv2.setVisibility(View.VISIBLE);
                                    nordevik_deviceverification_tv2.setText(String.format(activity.getResources().getString(getIdentifier("nordevik_device_verification_msg2", "string")), verification_count));
                                }
                                HYGameUtils.showToastMsg(activity, jsonObject.optString("error"), Toast.LENGTH_SHORT);
                            } else {
                                HYGameUtils.showToastMsg(activity, getIdentifier("nordevik_device_verification_success","string"));
                                // The file is created through HYGameUtils before the activity
                                // finishes with result code 30.
                                HYGameUtils.createFile("", username);
                                Intent intent = new Intent();
                                activity.setResult(30, intent);
                                activity.finish();
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

    /**
     * Called from the successful get-code reply; the first tick fires after one second and then
     * every second.
     */
    private void startTimer() {
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Stops the Timer so it schedules no further ticks once the screen is destroyed.
     */
    @Override
    public void onDestory() {
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * Resolves a resource ID by name and type in the app's own package; Android returns 0 when no
     * such resource exists.
     */
    @Override
    public int getIdentifier(String name,String defType) {
        return activity.getResources().getIdentifier(name, defType, activity.getPackageName());
    }

    /**
     * Returns true for every key without acting on it; onBackPressed below does the same.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
