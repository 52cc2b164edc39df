/*
 * Runs the phone-number registration screen, where the user enters a number, requests an SMS code,
 * types a password twice and registers. The get-code button first checks the number with
 * nordevikJudgePhoneNum and then requests a code. If that request succeeds, startTimer begins a
 * 60-second countdown: a Timer thread posts messages to the handler, and the handler rewrites the
 * button label. The register button runs local checks, re-checks the number and calls
 * doRegisterAction, which signs and sends the registration. On success, startPhoneLogin logs in,
 * saves the user, notifies the game callback and finishes the host activity with result 10.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.tools.UserDBManager;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.utils.HYGameImp;
import com.nordevik.utils.HYGameUtils;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 手机注册
 */
public class FragmentPhoneReg extends Fragment {

    /**
     * Bound in onCreateView by resource names resolved at runtime, so all views stay null until
     * that method has run.
     */
    private HYGameEditText nordevik_phone_register_et_phone;
    private HYGameEditText nordevik_phone_register_et_code;
    private HYGameEditText nordevik_phone_register_et_pwd1;
    private HYGameEditText nordevik_phone_register_et_pwd2;
    private Button nordevik_phone_register_bt_getCode;
    private Button nordevik_phone_register_bt_register;
    
    /**
     * The countdown timer; it is non-null only between startTimer and the tick that brings
     * timeCount to zero.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown; startTimer sets it to 60 and each handler tick lowers it by
     * one.
     */
    private int timeCount;
    private Button nordevik_phone_register_bt_agree;
    /**
     * Gates registration and starts true, so the register check passes unless the user toggles it
     * off with the agree button.
     */
    private boolean nordevik_agree = true;
    /**
     * The agreement row, shown or hidden in onCreateView according to HYGameImp's user-agent flag.
     */
    private RelativeLayout nordevik_phone_register_rl5;
    private TextView nordevik_phone_register_tv_agree2;
    private TextView nordevik_phone_register_tv_yinsi;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so ticks
     * posted from the Timer thread change the button on that thread rather than on the Timer's own
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with arg1 == 0 are handled; any other value falls through and is
            // ignored.
            switch (msg.arg1) {
                case 0:
                    // Ticks that arrive after the fragment has detached are dropped, because the
                    // resource lookups below go through getActivity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Worked example: starting from 60, the first tick gives 59 and the label
                    // shows 59 through the seconds format string. The sixtieth tick gives 0, which
                    // cancels the timer, re-enables the button and restores its plain label.
                    timeCount--;
                    if (timeCount <= 0) {
                        // Clearing the field marks the countdown as finished, so onDestroy finds
                        // nothing left to cancel.
                        timer.cancel();
                        timer = null;
                        nordevik_phone_register_bt_getCode.setEnabled(true);
                        nordevik_phone_register_bt_getCode.setText(getActivity().getResources().getString(getIdentifier("nordevik_get_code", "string")));
                    } else {
                        nordevik_phone_register_bt_getCode.setText(String.format(getActivity().getResources().getString(getIdentifier("nordevik_get_code_second", "string")), timeCount));
                    }
                    break;
            }
        }
    };

    // 初始化fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name in the host package and inflated without a parent.
        View view = inflater.inflate(getIdentifier("nordevik_phone_register_view", "layout"), null);
        nordevik_phone_register_et_phone = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_register_et_phone", "id"));
        nordevik_phone_register_et_code = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_register_et_code", "id"));
        nordevik_phone_register_et_pwd1 = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_register_et_pwd1", "id"));
        nordevik_phone_register_et_pwd2 = (HYGameEditText) view.findViewById(getIdentifier("nordevik_phone_register_et_pwd2", "id"));
        nordevik_phone_register_bt_getCode = (Button) view.findViewById(getIdentifier("nordevik_phone_register_bt_getCode", "id"));
        // Flow: check the number is non-empty, ask the server whether it is acceptable, then
        // request the SMS code and start the countdown only if no error comes back.
        nordevik_phone_register_bt_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNumber = nordevik_phone_register_et_phone.getText().toString().trim();
                // Only emptiness is checked here; whether the number is valid is left to the
                // server.
                if (phoneNumber.length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_no_phone", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                HYGameWebApi.getInstance().nordevikJudgePhoneNum(nordevik_phone_register_et_phone.getText().toString(), new HYGameWebResult() {
                    @Override
                    public void result(String response) {
                        // A reply that arrives after the fragment has detached is ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(response);
                            // A reply containing the key "ok" means the number was accepted; any
                            // other JSON shows the invalid-number toast, and unparseable text is
                            // only logged.
                            if (jb.has("ok")) {
                                
                                // The button is disabled before the code request, so repeated taps
                                // cannot start a second request. The error and parse-failure
                                // branches below re-enable it.
                                nordevik_phone_register_bt_getCode.setEnabled(false);
                                
                                // The request sends the trimmed number together with the device
                                // IMEI and the app id held by the HYGameImp singleton.
                                HYGameWebApi.getInstance().nordevikGetPhoneRegisterCode(phoneNumber, HYGameImp.instance().getImei(), HYGameImp.instance().getAppId(), new HYGameWebResult() {
                                    @Override
                                    public void result(String response) {
                                        try {
                                            JSONObject jb = new JSONObject(response);
                                            if (jb.has("error")) {
                                                nordevik_phone_register_bt_getCode.setEnabled(true);
                                                Toast.makeText(getActivity(), jb
                                                        .optString("error"),
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The countdown starts only when the reply has no
                                                // "error" key; the button then stays disabled until
                                                // the handler re-enables it.
                                                startTimer();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            nordevik_phone_register_bt_getCode.setEnabled(true);
                                        }
                                    }
                                });
                            } else {
                            	// The toast is posted to the UI thread through runOnUiThread.
                            	getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), getIdentifier("nordevik_error_phone", "string"), Toast.LENGTH_SHORT).show();
									}
								});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
        nordevik_phone_register_bt_register = (Button) view.findViewById(getIdentifier("nordevik_phone_register_bt_register", "id"));
        nordevik_phone_register_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is the trimmed phone text, while the password is taken from the
                // first field untrimmed.
                final String username = nordevik_phone_register_et_phone.getText().toString().trim();
                final String password = nordevik_phone_register_et_pwd1.getText().toString();
                
                // Checks run in a fixed order: agreement, empty phone, empty code, both passwords
                // empty, passwords differ, then length. The first check that fails shows its toast
                // and stops the click.
                if (!nordevik_agree) {
                    Toast.makeText(getActivity(),getIdentifier("nordevik_agree_toast","string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (nordevik_phone_register_et_phone.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_no_phone", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nordevik_phone_register_et_code.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_no_code", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nordevik_phone_register_et_pwd1.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_no_password", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (nordevik_phone_register_et_pwd2.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_no_password", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!nordevik_phone_register_et_pwd1.getText().toString().equals(nordevik_phone_register_et_pwd2.getText().toString())) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_password_diff", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length must be 6 to 20 inclusive: 6 and 20 pass, while 5 or 21 are rejected.
                if (!(password.length() >= 6 && password.length() <= 20)) {
                    Toast.makeText(getActivity(), getIdentifier("nordevik_password_length_too_short", "string"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The number is checked with the server again before registering. The SMS code is
                // trimmed when it is passed to doRegisterAction.
                HYGameWebApi.getInstance().nordevikJudgePhoneNum(nordevik_phone_register_et_phone.getText().toString(), new HYGameWebResult() {
                    @Override
                    public void result(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(response);
                            if (jb.has("ok")) {
                                doRegisterAction(username, password, nordevik_phone_register_et_code.getText().toString().trim());
                            } else {
                            	getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), getIdentifier("nordevik_error_phone", "string"), Toast.LENGTH_SHORT).show();
									}
								});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        
        nordevik_phone_register_bt_agree = (Button) view.findViewById(getIdentifier("nordevik_phone_register_bt_agree", "id"));
        // Each tap flips nordevik_agree and swaps the button background to match the new state.
        nordevik_phone_register_bt_agree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (nordevik_agree) {
                    nordevik_agree = false;
                    nordevik_phone_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_not_agree", "drawable"));
                } else {
                    nordevik_agree = true;
                    nordevik_phone_register_bt_agree.setBackgroundResource(getIdentifier("nordevik_bt_agree", "drawable"));
                }
            }
        });
        
        nordevik_phone_register_rl5 = (RelativeLayout) view.findViewById(getIdentifier("nordevik_phone_register_rl5", "id"));
        // When the flag is false the row is gone, so the agree button cannot be tapped and
        // nordevik_agree keeps its initial true.
        if (HYGameImp.instance().getUserAgentFlag()) {
            nordevik_phone_register_rl5.setVisibility(View.VISIBLE);
        } else {
            nordevik_phone_register_rl5.setVisibility(View.GONE);
        }
        
        nordevik_phone_register_tv_agree2 = (TextView) view.findViewById(getIdentifier("nordevik_phone_register_tv_agree2", "id"));
        // Opens ContainerActivity in agreement mode with the page address under SJXY_URL. It is
        // started for result with request code 2 and with the transition animation suppressed.
        nordevik_phone_register_tv_agree2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AGREEMENT);
                bundle.putString("SJXY_URL", "https://game.example/public/webnew/AGREEMENT-2.html");
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(0, 0); 
            }
        });
        // Same launch as the agreement link above, but it passes the privacy page address.
        nordevik_phone_register_tv_yinsi = (TextView) view.findViewById(getIdentifier("nordevik_phone_register_tv_yinsi", "id"));
        nordevik_phone_register_tv_yinsi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(HYGameConstants.FUNCTION_CODE, HYGameConstants.FUNC_CODE_AGREEMENT);
                bundle.putString("SJXY_URL", "https://game.example/yinsi/index");
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivityForResult(intent, 2);
                getActivity().overridePendingTransition(0, 0); 
            }
        });
        return view;
    }

    // 注册
    private void doRegisterAction(final String username, final String password, String smscode) {
        
        // The signing string is the private key followed by name/value pairs in alphabetical name
        // order, with the SMS code sent under "token". For example, key K and channel 7 begin
        // "Kchannel7client_id…". Any change to the order, a name or a value changes the upper-case
        // MD5 sign.
        StringBuilder sb = new StringBuilder(String.valueOf(HYGameImp.instance().getAppPrivateKey()))
                .append("channel").append(HYGameImp.instance().getAppChannel())
                .append("client_id").append(HYGameImp.instance().getAppKey())
                .append("imei").append(HYGameImp.instance().getImei())
                .append("password").append(password)
                .append("phone").append(username)
                .append("token").append(smscode);
        String sign = HYGameMD5.upperCaseMd5(sb.toString());
        // The sign travels with the same fields it covers, plus the app id and the host package
        // name.
        HYGameWebApi.getInstance().nordevikDoPhoneRegister(username, password, smscode, HYGameImp.instance().getImei(),
 HYGameImp.instance().getAppKey(), HYGameImp.instance().getAppId(), HYGameImp.instance().getAppChannel(),
 getActivity().getPackageName(), sign, new HYGameWebResult() {
            @Override
            public void result(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // An "error" key shows the server message; any other reply logs in with the
                    // same phone and password.
                    if (jb.has("error")) {
                        Toast.makeText(getActivity(), jb.optString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        startPhoneLogin(username, password, smscode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startPhoneLogin(final String username, final String password, String smscode) {
    	
    	// The loading dialog stays up until the login result comes back; success dismisses it
    	// after notifying the game, and failure dismisses it before showing the reason.
    	final HYGameLoadingDialog dialog = new HYGameLoadingDialog(getActivity(), getActivity().getResources().getString(getIdentifier("nordevik_start_to_login", "string")));
        dialog.show();
        HYGameUtils.loginByPhoneAndPwd(getActivity(), username, password, new HYGameCommonResult() {
            @Override
            public void onSuccess(String response) {
                try {
                	JSONObject jb = new JSONObject(response);
                	
                	// Saves the phone and password to the local user database, together with the
                	// fixed flags passed here and the identity field from the login reply.
                	UserDBManager.getInstance().addNormalUserInfo(username, password, "0", "1", "1", jb.optString("isidentity"));
                    HYGameUtils.createFile("", username);
                    // The heartbeat reply is ignored. getString throws if "userid" is absent,
                    // which jumps to the catch before the game callback and finish run.
                    HYGameWebApi.getInstance().nordevikSendHeartData(jb.getString("userid"), getActivity().getPackageName(), new HYGameWebResult() {
                        public void result(String response) {
                        }
                    });
                    
                    // The game receives the whole login JSON through its registered callback.
                    HYGameImp.instance().getHYGameCb().onLoginSuccess(jb);
                    dialog.dismiss();
                    
                    Intent intent = new Intent();
                    // Result code 10 tells the launching activity that the login finished.
                    getActivity().setResult(10, intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String reason) {
            	dialog.dismiss();
                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first tick fires after 1000 ms and then every 1000 ms; each tick only posts a message,
     * and the handler does the counting.
     */
    private void startTimer() {
        timer = new Timer();
        timeCount = 60;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ticks that would otherwise keep arriving after the screen has been
        // left.
        super.onDestroy();
        // 离开界面时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }

    // 找到string等的资源文件
    private int getIdentifier(String name, String type) {
        // Resolves a resource id by name and type within the host package; Android returns 0 when
        // no such resource exists. This requires the fragment to be attached, because it goes
        // through getActivity.
        return getActivity().getResources().getIdentifier(name, type,
                getActivity().getPackageName());
    }
}
