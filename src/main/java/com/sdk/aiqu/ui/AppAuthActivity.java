/*
 * Shows a confirmation screen with the account name taken from the "userName" extra, the app icon
 * from AppUtil and a channel logo loaded by Glide. The login and change buttons write the shown
 * name and the "pwd" extra into the shared WancmsSDKAppService.userinfo, then finish with result
 * 1000 or 500. The back image closes the screen with a zoom animation. onCreate finishes by
 * starting a GetUserInfo task for this activity.
 */
package com.sdk.aiqu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.WancmsSDKAppService;

public class AppAuthActivity extends BaseActivity implements
        View.OnClickListener {

    TextView tv_nick;
    private ImageView tvBack;
    private TextView tv_username;
    private ImageView iv_game_icon;
    private ImageView iv_logo;
    private Button btn_login;
    private Button btn_change;

    private void getUserInfo() {
        new GetUserInfo(this).execute();
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing view ids, since this activity is the single listener
        // for all three views.
        if (v.getId() == tvBack.getId()) {
            this.finish();
            // overridePendingTransition must follow finish() to replace the default exit
            // animation.
            overridePendingTransition(MResource.getIdByName(this, "anim", "zoomin"),
                    MResource.getIdByName(this, "anim", "zoomout"));
        } else if (v.getId() == btn_login.getId()) {
            // Both buttons copy the shown name and the caller's password into the shared userinfo
            // before finishing; only the result code differs.
            WancmsSDKAppService.userinfo.username = tv_username.getText().toString();
            WancmsSDKAppService.userinfo.password = getIntent().getStringExtra("pwd");
            // The caller's onActivityResult tells the two buttons apart by 1000 or 500, and both
            // finish without an Intent result.
            setResult(1000);
            finish();
        } else if (v.getId() == btn_change.getId()) {
            WancmsSDKAppService.userinfo.username = tv_username.getText().toString();
            WancmsSDKAppService.userinfo.password = getIntent().getStringExtra("pwd");
            setResult(500);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplication(), "layout", "aiqu_activity_app_auth"));


        tvBack = (ImageView) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "tv_back"));
        tvBack.setOnClickListener(this);

        tv_username = (TextView) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "tv_username"));
        tv_nick = (TextView) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "tv_nick"));

        btn_login = (Button) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "btn_login"));
        btn_login.setOnClickListener(this);
        btn_change = (Button) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "btn_change"));
        btn_change.setOnClickListener(this);


        iv_game_icon = (ImageView) findViewById(MResource.getIdByName(AppAuthActivity.this, "id", "iv_game_icon"));
        // mContext is inherited from BaseActivity and is used here for the icon, the logo lookup
        // and Glide.
        iv_game_icon.setImageBitmap(AppUtil.getBitmap(mContext));
        tv_username.setText(getIntent().getStringExtra("userName"));
        // The nickname starts out empty.
        tv_nick.setText("");

        iv_logo = (ImageView) findViewById(MResource.getIdByName(mContext, "id", "iv_logo"));
        // If loading channel_img_url fails, Glide shows the aiqu_logo drawable in its place.
        Glide.with(mContext).load(Uri.parse(WancmsSDKAppService.userinfo.channel_img_url))
                .error(MResource.getIdByName(mContext, "drawable", "aiqu_logo")).into(iv_logo);

        // This runs last, so GetUserInfo starts only after every view has been found and filled.
        getUserInfo();
    }
}
