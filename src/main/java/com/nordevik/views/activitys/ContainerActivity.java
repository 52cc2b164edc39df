/*
 * Hosts one of several game account screens, such as login, register or the user center, chosen by
 * a function code in the launching intent's extras. Lifecycle, key, back, activity-result and
 * permission callbacks are all forwarded to that IContainerView. onCreate builds the view once,
 * and onResume and the later callbacks use it without a null check, so the extras must carry a
 * code that matches a case. The system navigation bar is hidden on create and again on every
 * resume.
 */
package com.nordevik.views.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.nordevik.interfaces.IContainerView;
import com.nordevik.utils.HYGameConstants;
import com.nordevik.views.HYGameAgreementView;
import com.nordevik.views.HYGameAutoLoginView;
import com.nordevik.views.HYGameDefaultLoginView;
import com.nordevik.views.HYGameDeviceVerificationView;
import com.nordevik.views.HYGameFindPwdView;
import com.nordevik.views.HYGameFunctionView;
import com.nordevik.views.HYGamePhoneLoginView;
import com.nordevik.views.HYGameRegisterView;
import com.nordevik.views.HYGameSmrzView;
import com.nordevik.views.HYGameUserCenterView;

public class ContainerActivity extends FragmentActivity {

    /**
     * Set once in createView and used by every forwarding callback.
     */
    private IContainerView view;

    /**
     * 隐藏底部虚拟导航按钮
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // Between API 12 and 18 only the older visibility call is used, hiding the navigation bar.
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // These flags hide both system bars and lay content out beneath them; with
            // SYSTEM_UI_FLAG_IMMERSIVE an edge swipe brings the bars back and clears the flags,
            // which is why onResume applies them again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);

            // Lets the window draw behind the navigation bar on API 19 and above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("kxd", "ContainerActivity onCreate");

        hideBottomUIMenu();

        Intent intent = getIntent();

        // getExtras can be null when the intent has no extras, and createView reads from this
        // bundle directly, so callers must always supply extras.
        Bundle bundle = intent.getExtras();

        createView(bundle);


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("kxd", "ContainerActivity onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("kxd", "ContainerActivity onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("kxd", "ContainerActivity onStop");
    }

    @Override
    protected void onResume() {
        Log.d("kxd", "ContainerActivity onResume");

        hideBottomUIMenu();

        // The view gets its resume before super.onResume runs.
        view.onResume();

        super.onResume();
    }

    private void createView(Bundle bundle) {
        // An existing view is kept, so at most one screen is built for each activity instance.
        if (view != null) {

        } else {
            // getInt returns 0 when the key is absent, and a code matching no case below leaves
            // view null.
            int functionCode = bundle.getInt(HYGameConstants.FUNCTION_CODE);

            switch (functionCode) {
                case HYGameConstants.FUNC_CODE_LOGIN:
                    view = new HYGameDefaultLoginView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_REGISTER:
                    view = new HYGameRegisterView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_AGREEMENT:
                    view = new HYGameAgreementView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_PHONE_LOGIN:
                    view = new HYGamePhoneLoginView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_FIND_PWD:
                    view = new HYGameFindPwdView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_USERCENTER:
                    view = new HYGameUserCenterView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_WEB_PAY:
                    view = new HYGameFunctionView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_SMRZ:
                    view = new HYGameSmrzView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_AUTO_LOGIN:
                    view = new HYGameAutoLoginView(this, bundle);
                    break;
                case HYGameConstants.FUNC_CODE_DEVICE_VERIFICATION:
                    view = new HYGameDeviceVerificationView(this, bundle);
                    break;
                default:
                    break;
            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the view returns true, the default key handling runs and its result is returned; if
        // false, this returns false without calling the default handling.
        if (view.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }

    }

    @Override
    public void onBackPressed() {

        // Here true means the view handled back and the activity does not go back; false falls
        // through to the default back behaviour.
        if (view.onBackPressed()) {

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, so the activity's own result handling happens before the view sees the
        // result.
        view.onResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        view.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The view's onDestory runs before super.onDestroy, while the activity has not yet
        // finished tearing down.
        view.onDestory();
        super.onDestroy();
    }


}
