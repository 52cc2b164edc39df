/*
 * Builds the login screen. One layout holds four tab buttons, a ViewPager of four fragments and an
 * indicator view. initView fills the pager and picks the starting page from the saved "login_type"
 * value, falling back on whether the "com.box.aiqu" package is installed. A tab click while online
 * moves the pager and slides the indicator between fixed offsets. mCurrentIndex, the 1-based tab
 * number, carries the indicator's position from one click to the next. The host context must be a
 * FragmentActivity because its support fragment manager backs the pager.
 */
package com.sdk.aiqu.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.sdk.aiqu.domain.OnAgreementClickListener;
import com.sdk.aiqu.ui.LoginFragment;
import com.sdk.aiqu.ui.NormalRegisterFragment;
import com.sdk.aiqu.ui.PhoneRegisterFragment;
import com.sdk.aiqu.ui.QuickLoginFragment;
import com.sdk.aiqu.util.AppUtil;
import com.sdk.aiqu.util.DimensionUtil;
import com.sdk.aiqu.util.MResource;
import com.sdk.aiqu.util.NetworkImpl;
import com.sdk.aiqu.util.SaveUserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LoginView
 * @Description: 登陆界面
 */
public class LoginView extends BaseView implements View.OnClickListener {
    public Context acontext;
    private NormalRegisterFragment normalRegisterFragment;
    private PhoneRegisterFragment phoneRegisterFragment;
    private QuickLoginFragment quickLoginFragment;
    private LoginFragment loginFragment;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    List mFragments;
    private OnAgreementClickListener onAgreementClickListener;
    /**
     * The tab number runs from 1 to 4, one more than the pager page index. It starts at 1 whatever
     * page initView selects.
     */
    int mCurrentIndex = 1;
    View indicatorView;
    /**
     * The width in pixels of 280dp, which the indicator math splits into eighths.
     */
    int parentViewWidth;

    @Override
    public View getContentView() {
        return content_view;
    }

    public LoginView(Context context) {
        acontext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content_view = inflater.inflate(MResource.getIdByName(acontext, "layout", "aiqu_activity_normal_login"), null);
        initView();
    }

    private void initView() {
        btn1 = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn1"));
        btn2 = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn2"));
        btn3 = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn3"));
        btn4 = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id", "btn4"));
        parentViewWidth = DimensionUtil.dip2px(acontext, 280);
        indicatorView = content_view.findViewById
                (MResource.getIdByName(acontext, "id", "view_indicator"));
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        viewPager = (ViewPager) content_view.findViewById(MResource.getIdByName(acontext, "id", "viewPager"));
        // Adding order fixes the page indices: 0 quick login, 1 phone register, 2 login, 3 normal
        // register. These match btn1 to btn4 and the saved login_type "0" to "3".
        mFragments = new ArrayList();
        quickLoginFragment = new QuickLoginFragment();
        phoneRegisterFragment = new PhoneRegisterFragment();
        loginFragment = new LoginFragment();
        normalRegisterFragment = new NormalRegisterFragment();
        mFragments.add(quickLoginFragment);
        mFragments.add(phoneRegisterFragment);
        mFragments.add(loginFragment);
        mFragments.add(normalRegisterFragment);
        // The cast throws ClassCastException if the context passed to the constructor is not a
        // FragmentActivity.
        mAdapter = new LoginPagerAdapter(this, ((FragmentActivity) acontext).getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // A limit of 4 is more than the three other pages, so none of the four fragments is torn
        // down when pages change.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new LoginPageChangeListener(this));

        // With no saved type, the quick login page opens if that package is installed, and
        // otherwise the normal register page. Any saved value other than "0" to "3" falls back to
        // the same rule.
        if (TextUtils.isEmpty(SaveUserInfoManager.getInstance(acontext).get("login_type"))) {
            if (AppUtil.isAppInstalled(acontext, "com.box.aiqu"))
                viewPager.setCurrentItem(0);
            else
                viewPager.setCurrentItem(3);
        } else {
            String type = SaveUserInfoManager.getInstance(acontext).get("login_type");
            if ("0".equals(type)) {
                viewPager.setCurrentItem(0);
            } else if ("1".equals(type)) {
                viewPager.setCurrentItem(1);
            } else if ("2".equals(type)) {
                viewPager.setCurrentItem(2);
            } else if ("3".equals(type)) {
                viewPager.setCurrentItem(3);
            } else {
                if (AppUtil.isAppInstalled(acontext, "com.box.aiqu"))
                    viewPager.setCurrentItem(0);
                else
                    viewPager.setCurrentItem(3);
            }
        }

    }

    public void setBackOnclik(OnClickListener backOnclik) {

    }
    int xPreCoordinate;
    int xAfterCoordiname;
    boolean isBtnClick = false;

    @Override
    public void onClick(View v) {
        // When offline, the click only shows a toast, and the page, tab number and indicator stay
        // as they were.
        if (!NetworkImpl.isNetWorkConneted(acontext)) {
            Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！", Toast.LENGTH_SHORT).show();
        } else {
            // Offset = (width/8)*(2*tab-2), which is a quarter of the width per tab step, with the
            // division truncated first. For example, a width of 840px gives 105: tab 1 is at 0 and
            // tab 3 is at 420. The offset is read before the tab number is changed below.
            xPreCoordinate = (parentViewWidth / 8) * (2 * mCurrentIndex - 2);
            isBtnClick = true;
            if (v.getId() == btn1.getId()) {
                mCurrentIndex = 1;
                viewPager.setCurrentItem(0);
            }
            if (v.getId() == btn2.getId()) {
                mCurrentIndex = 2;
                viewPager.setCurrentItem(1);
            }
            if (v.getId() == btn3.getId()) {
                mCurrentIndex = 3;
                viewPager.setCurrentItem(2);
            }
            if (v.getId() == btn4.getId()) {
                mCurrentIndex = 4;
                viewPager.setCurrentItem(3);
            }
            // The target offset uses the tab number just set, so clicking btn3 after btn1 animates
            // from 0 to 420 in the 840px example.
            xAfterCoordiname = (parentViewWidth / 8) * (2 * mCurrentIndex - 2);
            // Clicking the already selected tab gives equal offsets and starts no animation.
            if (xPreCoordinate != xAfterCoordiname) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                Animation animation = new TranslateAnimation(xPreCoordinate, xAfterCoordiname,
                        0, 0);
                animation.setDuration(200);//设置动画持续时间
                animation.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行前的状态
                indicatorView.startAnimation(animation);
            }
        }
    }

    /**
     * The listener is kept even when null, but it is passed on only to the normal register
     * fragment. That fragment already exists once the constructor has run.
     */
    public void setOnAgreementClickListener(OnAgreementClickListener onAgreementClickListener) {
        this.onAgreementClickListener = onAgreementClickListener;
        if (this.onAgreementClickListener != null && normalRegisterFragment != null) {
            normalRegisterFragment.setOnAgreementClickListener(onAgreementClickListener);
        }
    }
}
