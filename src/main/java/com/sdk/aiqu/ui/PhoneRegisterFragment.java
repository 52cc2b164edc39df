/*
 * Shows the phone registration form, with one button to request a verification code and another to
 * register with it. Each action puts the phone number into the shared user info and starts a task
 * that reads it from there: GetIdentifyCodeTask for the code and MobileRegisterAsyTask for the
 * account. Those tasks reach back into this fragment for its context and its code button. The
 * phone field is prefilled with the number saved by the last successful phone registration.
 */
package com.sdk.aiqu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.domain.OnAgreementClickListener;
import com.sdk.aiqu.util.DialogUtil;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.SaveUserInfoManager;
import com.sdk.aiqu.util.WancmsSDKAppService;

/**
 * Use the {@link PhoneRegisterFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private EditText et_username;
    private Button btn_game_in;
    private OnAgreementClickListener onAgreementClickListener;
    /**
     * Package-visible so that GetIdentifyCodeTask can run its countdown on this button after a
     * code is sent.
     */
    Button btn_get_identifycode;
    private ImageView iv_logo;
    private EditText et_yzm;



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhoneRegisterFragment.
     */
    public static PhoneRegisterFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle and are read back in onCreate, so they
        // survive the fragment being recreated.
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PhoneRegisterFragment() {
    }

    @Override
    protected void initView() {
        et_username = (EditText) contentView.findViewById(MResource.getIdByName(mContext, "id", "et_username"));
        btn_game_in = (Button) contentView.findViewById(MResource.getIdByName(mContext, "id", "btn_game_in"));
        btn_get_identifycode=(Button) contentView.findViewById(MResource.getIdByName(mContext,"id","btn_get_identifycode"));
        et_yzm=(EditText) contentView.findViewById(MResource.getIdByName(mContext,"id","et_yzm"));
        iv_logo=(ImageView) (contentView.findViewById(MResource.getIdByName(mContext, "id", "iv_logo")));
        Glide.with(mContext).load(Uri.parse(WancmsSDKAppService.userinfo.channel_img_url)).error(MResource.getIdByName(mContext, "drawable", "aiqu_logo")).into(iv_logo);

        btn_game_in.setOnClickListener(this);
        btn_get_identifycode.setOnClickListener(this);
        // The phone key is written by MobileRegisterAsyTask after a successful registration.
        if(!TextUtils.isEmpty(SaveUserInfoManager.getInstance(mContext).get("phone"))){
            et_username.setText(SaveUserInfoManager.getInstance(mContext).get("phone"));
        }

    }

    @Override
    protected String setContentView() {
        return "aiqu_fragment_phone_register";
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(mContext, "id", "btn_game_in")) {


                // The number is only checked for being non-empty here; the 11-character rule
                // applies only to the code request.
                if (TextUtils.isEmpty(et_username.getText().toString().trim())) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (et_yzm.getText().toString().trim().equals("")) {
                        Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }else if(et_yzm.getText().toString().trim().length()!=6){
                        Toast.makeText(mContext, "验证码为6位数字", Toast.LENGTH_SHORT).show();
                    }else {
                        WancmsSDKAppService.userinfo.username = et_username.getText().toString().trim();
                        WancmsSDKAppService.userinfo.yzm=et_yzm.getText().toString().trim();
                        // The dialog stays up until MobileRegisterAsyTask dismisses it in
                        // onPostExecute.
                        DialogUtil.showDialog(mContext,"正在注册帐号...");
                        new MobileRegisterAsyTask(this).execute();
                    }
                }
            }else if(btn_get_identifycode!=null&&v.getId()==btn_get_identifycode.getId()){
            // The length check is on the untrimmed text and does not test for digits, so any 11
            // characters pass.
            if(et_username.getText()!=null&&et_username.getText().toString().length()==11){
                // Set before calling execute because the code task builds its request from the
                // shared user info.
                WancmsSDKAppService.userinfo.username=et_username.getText().toString();
                new GetIdentifyCodeTask(this).execute();
            }else{
                Toast.makeText(mContext, "手机号码为空或者非11位数字号码", Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public void setOnAgreementClickListener(OnAgreementClickListener onAgreementClickListener) {
        this.onAgreementClickListener = onAgreementClickListener;
    }
}
