/*
 * Builds the phone login screen inside a ContainerActivity from layout resources looked up by
 * name. It wires a back button that finishes the activity and fills a fragment tab host with one
 * tab per entry of fragmentArray, labelled by the matching entry of mTextviewArray. A result of 10
 * for request 1 is passed up as the activity's own result before it closes; the other hooks do
 * nothing.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameFragmentTabHost;

public class HYGamePhoneLoginView implements IContainerView{
    private ContainerActivity activity;
    private Button nordevik_phone_login_bt_back;

    private LayoutInflater layoutInflater;
    /**
     * fragmentArray and mTextviewArray are parallel: index i gives tab i its fragment class and
     * its label. The loop counts only fragmentArray, so a shorter label array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private Class[] fragmentArray = new Class[]{
            FragmentPhoneLoginByPwd.class,
            FragmentPhoneLoginByCode.class };
    private String[] mTextviewArray = new String[]{"密码登录","验证码登录"};
    private HYGameFragmentTabHost mTabHost;


    public HYGamePhoneLoginView(ContainerActivity activity,Bundle bundle){
        this.activity=activity;
        activity.setContentView(getIdentifier("nordevik_phone_login_view","layout"));
        nordevik_phone_login_bt_back=(Button)activity.findViewById(getIdentifier("nordevik_phone_login_bt_back","id"));
        nordevik_phone_login_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        layoutInflater = LayoutInflater.from(activity);
        mTabHost = (HYGameFragmentTabHost)activity.findViewById(getIdentifier("nordevik_phone_login_tabhost","id"));
        // setup must run before any addTab, because it binds the tab host to the support fragment
        // manager and to the content container whose id is resolved here.
        mTabHost.setup(activity, activity.getSupportFragmentManager(), getIdentifier("nordevik_phone_login_realtabcontent","id"));
        int count = fragmentArray.length;
        for (int i=0; i<count; i++){
            // The label is also the tab's tag, so two tabs with the same label would share one
            // tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // Child i of the tab widget exists only after addTab for index i, which is why the
            // background is set inside the loop, straight after adding.
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(getIdentifier("nordevik_selector_tab_background","drawable"));
        }
    }

    private View getTabItemView(int index){
        View view = layoutInflater.inflate(getIdentifier("nordevik_phone_login_tab_item","layout"), null);
        TextView textView = (TextView) view.findViewById(getIdentifier("nordevik_phone_login_tab_title_tv","id"));
        textView.setText(mTextviewArray[index]);

        return view;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd","onResult requestCode = "+requestCode+", resultCode = "+resultCode);
        // Only request 1 with result 10 is acted on: result 10 is forwarded with an empty intent
        // to the activity's starter, and the activity closes. Every other pair is only logged.
        if(requestCode == 1){
            if(resultCode==10){
                Intent intent=new Intent();
                activity.setResult(10,intent);
                activity.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public int getIdentifier(String name, String type) {
        // Looks the resource up by name and type in the app's own package. Android returns 0 when
        // no such resource exists, and the callers use that value unchecked.
        return activity.getResources().getIdentifier(name,type,activity.getPackageName());
    }

    @Override
    public void onDestory() {

    }
}
