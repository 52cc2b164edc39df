/*
 * Shows the real-name identity form. It reads an access token and a flag from the Bundle and shows
 * a message from HYGameImp. On confirm, it checks the name and an 18-character ID number locally,
 * then sends them with the token through HYGameWebApi.nordevikIdentify. The JSON reply decides the
 * outcome, which is reported through HYGameImp's smrz callback. A reply with ok "1" and flag true
 * reports success at once; ok "1" with flag false reports success after a blocking dialog. A
 * rejected check reports -1002, and an unparsable reply reports -1001. The close button would
 * report -1003 but is hidden at the end of the constructor.
 */
package com.nordevik.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameImp;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameSmrzView implements IContainerView{
    private Button nordevik_smrz_bt_close;
    private HYGameEditText nordevik_smrz_et_name,nordevik_smrz_et_numbers;
    private Button nordevik_smrz_bt_confirm;

    /**
     * accesstoken and activity are static, so each construction overwrites them for every
     * instance. The web callback reads them when the reply arrives, not when the request was sent.
     */
    private static String accesstoken;
    private static ContainerActivity activity;
    private TextView nordevik_smrz_tv_msg;
    private int flag;
    public HYGameSmrzView(ContainerActivity activity, Bundle bundle){
        this.activity =activity;
        activity.setContentView(getIdentifier("nordevik_smrz_view","layout"));

        // The bundle must be non-null. A missing token key gives null, which is passed unchanged
        // to the web call. A missing flag key gives 0, because that is Bundle.getInt's default.
        accesstoken=bundle.getString("HYGame_AccessToken");
        flag=bundle.getInt("HYGame_Identify_Flag");
        nordevik_smrz_bt_close=(Button)activity.findViewById(getIdentifier("nordevik_smrz_bt_close","id"));
        nordevik_smrz_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYGameImp.instance().getHYGameSmrzCb().onFailed(-1003);//-1003表示取消实名认证
                activity.finish();
            }
        });
        nordevik_smrz_tv_msg=(TextView)activity.findViewById(getIdentifier("nordevik_smrz_tv_msg","id"));
        nordevik_smrz_et_name=(HYGameEditText)activity.findViewById(getIdentifier("nordevik_smrz_et_name","id"));
        nordevik_smrz_et_numbers=(HYGameEditText)activity.findViewById(getIdentifier("nordevik_smrz_et_numbers","id"));
        nordevik_smrz_bt_confirm=(Button)activity.findViewById(getIdentifier("nordevik_smrz_bt_confirm","id"));
        nordevik_smrz_bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuth();
            }
        });

        // The close button's -1003 listener is attached above but cannot be clicked while the
        // button stays GONE.
        nordevik_smrz_bt_close.setVisibility(View.GONE);
        nordevik_smrz_tv_msg.setText(HYGameImp.instance().getShiMingRenZhengMessage().toString());
    }
    private void startAuth(){
        // The checks stop at the first failure: empty name, then empty number, then a trimmed
        // number whose length is not 18. For example, a 17-character number passes the second
        // check and fails the third. Only the length is checked, not the characters.
        if(nordevik_smrz_et_name.getText().toString().trim().length()==0){
            Toast.makeText(activity, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(nordevik_smrz_et_numbers.getText().toString().trim().length()==0){
            Toast.makeText(activity, "请输入身份证号码！", Toast.LENGTH_SHORT).show();
            return;
        }
        if(nordevik_smrz_et_numbers.getText().toString().trim().length()!=18){
            Toast.makeText(activity, "身份证号码输入有误！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are trimmed again here, so leading or trailing spaces typed by the user are
        // never sent.
        HYGameWebApi.getInstance().nordevikIdentify(accesstoken , nordevik_smrz_et_name.getText().toString().trim(),
                nordevik_smrz_et_numbers.getText().toString().trim(), new HYGameWebResult() {

                    @Override
                    public void result(String info) {
                        try {
                            JSONObject jsonObject=new JSONObject(info);
                            // ok must exist and read as the string "1". org.json's getString
                            // coerces a numeric 1 to "1", so either form passes.
                            if(jsonObject.has("ok")&&jsonObject.getString("ok").equals("1")){//验证成功
                                // If ok is "1" but the reply has no flag key, nothing is reported
                                // and the screen stays open.
                                if(jsonObject.has("flag")){
                                    // getBoolean accepts true or the string "true". Any other
                                    // value throws JSONException, which lands in the -1001 branch.
                                    if(jsonObject.getBoolean("flag")){
                                        HYGameImp.instance().getHYGameSmrzCb().onSuccess("success");
                                        activity.finish();
                                    }else{//弹出实名限制提示，确认后关闭界面
                                        AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
                                        dialog.setTitle("实名限制");
                                        // A missing msg key throws JSONException before the dialog
                                        // is shown, which reports -1001 instead of success.
                                        dialog.setMessage(jsonObject.getString("msg"));
                                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                HYGameImp.instance().getHYGameSmrzCb().onSuccess("success");
                                                activity.finish();
                                            }
                                        });
                                        // The dialog cannot be dismissed without its button. A
                                        // false flag therefore still ends in success and finish,
                                        // but only after the user confirms the message.
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }
                                }
                            }else{//验证失败，弹出提示
                                // The error text is shown only if present. Failure -1002 is
                                // reported either way, and the screen stays open so the user can
                                // try again.
                                if(jsonObject.has("error")){
                                    Toast.makeText(activity, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                                }
                                HYGameImp.instance().getHYGameSmrzCb().onFailed(-1002);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw reply is shown to the user because it could not be parsed as
                            // JSON. The activity is not finished on this path.
                            Toast.makeText(activity, info.toString(), Toast.LENGTH_SHORT).show();
                            HYGameImp.instance().getHYGameSmrzCb().onFailed(-1001);
                        }
                    }
                });
    }
    @Override
    public void onResume() {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only logged. Every key, back included, returns false.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            Log.d("kxd","KEYCODE_BACK");
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Resolves the resource by name in the activity's package. It returns 0 when none matches,
        // and the constructor uses that value unchecked.
        return activity.getResources().getIdentifier(name,type,activity.getPackageName());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }
}
