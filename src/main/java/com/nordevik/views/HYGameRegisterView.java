/*
 * Builds the registration screen inside a ContainerActivity, with account and phone registration
 * fragments as two tabs and a back button that finishes the activity. The constructor also
 * publishes a static HYGameCommonResult, reached through getRegResultHandle, so that other code
 * can report a registration failure. A failure code of "-1000" makes the view switch to the phone
 * tab. The lifecycle hooks are empty, and onKeyDown and onBackPressed return true.
 */
package com.nordevik.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.IContainerView;
import com.nordevik.views.activitys.ContainerActivity;
import com.nordevik.views.zdy.HYGameFragmentTabHost;

public class HYGameRegisterView implements IContainerView{
    /**
     * The field is null until the first view is constructed. Each construction replaces it, so it
     * refers to the handler of the most recently built view and its tab host.
     */
    public static HYGameCommonResult regResultHandle;

    private ContainerActivity  activity;
    private Button nordevik_register_bt_back;

    private LayoutInflater layoutInflater;
    /**
     * Parallel to mTextviewArray: index 0 is the account tab and index 1 is the phone tab. The
     * failure handler below depends on that order.
     */
    private Class fragmentArray[] = {
            FragmentNormalReg.class,
            FragmentPhoneReg.class};
    private String mTextviewArray[] = {"帐号注册","手机注册"};
    private HYGameFragmentTabHost mTabHost;
    public static HYGameCommonResult getRegResultHandle(){return regResultHandle;}
    public HYGameRegisterView(ContainerActivity activity, Bundle bundle){
        this.activity=activity;
        activity.setContentView(getIdentifier("nordevik_register_view","layout"));
        nordevik_register_bt_back=(Button)activity.findViewById(getIdentifier("nordevik_register_bt_back","id"));
        nordevik_register_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        layoutInflater = LayoutInflater.from(activity);
        mTabHost = (HYGameFragmentTabHost)activity.findViewById(getIdentifier("nordevik_register_tabhost","id"));
        // setup has to come before the addTab calls in the loop, since it attaches the fragment
        // manager and the content container.
        mTabHost.setup(activity, activity.getSupportFragmentManager(), getIdentifier("nordevik_register_realtabcontent","id"));
        int count = fragmentArray.length;
        for (int i=0; i<count; i++){
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(getIdentifier("nordevik_selector_tab_background","drawable"));
        }

        // The handler is assigned only after all tabs exist, so its switch to tab 1 always finds
        // the phone tab in place.
        regResultHandle=new HYGameCommonResult() {

            @Override
            public void onSuccess(String info) {
            }
            // Any other failure code is ignored, and a null error would throw here.
            @Override
            public void onFailed(String error) {
                if(error.equals("-1000")){//切换到手机注册
                    // Index 1 and the tag "手机注册" must both match the second entries of
                    // fragmentArray and mTextviewArray. The explicit onTabChanged call passes that
                    // same tag to the tab host.
                    mTabHost.setCurrentTab(1);
                    mTabHost.onTabChanged("手机注册");
                }
            }
        };
    }

    private View getTabItemView(int index){
        View view = layoutInflater.inflate(getIdentifier("nordevik_register_tab_item","layout"), null);
        TextView textView = (TextView) view.findViewById(getIdentifier("nordevik_register_tab_title_tv","id"));
        textView.setText(mTextviewArray[index]);

        return view;
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onBackPressed() {

        return true;
    }

    @Override
    public int getIdentifier(String name, String type) {
        // Resolves the resource by name in the activity's package. The lookup yields 0 when the
        // name or type is not found.
        return activity.getResources().getIdentifier(name,type,activity.getPackageName());
    }

    @Override
    public void onDestory() {

    }
}
