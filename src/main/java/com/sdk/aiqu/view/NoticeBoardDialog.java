/*
 * Shows a notice text, taken from the "content" argument, in a dialog fragment that can be closed
 * only through its close icon or confirm button. Both controls call doCancel on the listener given
 * to setClicklistener. The dialog does not dismiss itself; what happens next is left to that
 * listener. onCreate sets the style before the dialog exists. onCreateView then inflates the
 * layout, reads the argument, sizes the window to 80% of the screen width, wires the controls and
 * blocks the Back key. onStart applies the same width again.
 */
package com.sdk.aiqu.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdk.aiqu.util.MResource;

public class NoticeBoardDialog extends DialogFragment {


    /**
     * The root inflated in onCreateView. initView searches it for the child views, so initView
     * needs onCreateView to have run first.
     */
    private View view;
    private RelativeLayout dialog_rl_notice;
    private String content;
    /**
     * Set to the activity in onCreateView and used for every resource id lookup after that.
     */
    Context context;


    private void initView() {

        dialog_rl_notice = (RelativeLayout) view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_notice"));

        dialog_rl_notice.setVisibility(View.VISIBLE);
        TextView dialog_tv_text2 = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_text2"));
        // content stays null when no arguments or no "content" key were given.
        dialog_tv_text2.setText(content);


        ImageView dialog_xx = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_xx"));
        dialog_xx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler compares the id with both controls, so either view reaches
                // doCancel. The listener field is not null-checked, so setClicklistener must be
                // called before the user taps.
                int id = v.getId();
                if (id == MResource.getIdByName(context, "id", "dialog_xx")) {
                    clickListenerInterface.doCancel();
                }

                if (id == MResource.getIdByName(context, "id", "dialog_btn_enter")) {
                    clickListenerInterface.doCancel();
                }
            }
        });
        Button dialog_btn_enter = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_enter"));
        dialog_btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == MResource.getIdByName(context, "id", "dialog_xx")) {
                    clickListenerInterface.doCancel();
                }

                if (id == MResource.getIdByName(context, "id", "dialog_btn_enter")) {
                    clickListenerInterface.doCancel();
                }
            }
        });


    }

    /**
     * The one callback for both closing controls. The implementer decides whether to dismiss.
     */
    public interface ClickListenerInterface {
        public void doCancel();
    }

    ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 按返回键不能退到上一界面
     */
    private void onKeyListener() {
        // getDialog() is null when the fragment is not shown as a dialog, and then no key listener
        // is set.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    switch (keyCode) {

                        //返回键
                        case KeyEvent.KEYCODE_BACK:
                            // Returning true consumes Back, so the dialog stays open.
                            // setCancelable(false) in onCreateView blocks Back as well.
                            return true;  //消费了事件
                        default:
                            break;

                    }
                    // All other keys go on to the default handling.
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //样式要在弹窗创建之前设置
        setStyle(DialogFragment.STYLE_NO_TITLE, MResource.getIdByName(getActivity(), "style", "MyDialog"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Assigned here rather than in onCreate, so everything that looks up resources through it
        // runs from this method onward.
        context = getActivity();
        view = inflater.inflate(MResource.getIdByName(context, "layout", "aiqu_notice_dialog"), null);
        //隐藏标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            content = bundle.getString("content");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().
                getDefaultDisplay().getMetrics(dm);
        // For example, a 1080px wide screen gives a width of 864px. The height keeps the window's
        // current value.
        getDialog().getWindow().
                setLayout((int) (dm.widthPixels * 0.8), getDialog().getWindow().getAttributes().height);
        // A transparent window background leaves only the inflated layout visible, with no default
        // dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Dialog dialog = getDialog();
        //只能点击按钮取消弹窗
        dialog.setCanceledOnTouchOutside(false);//点击外部Dialog不会消失，默认为true
        dialog.setCancelable(false);//监听Back键，true监听，但按back键Dialog会消失，false监听，但按back键Dialog不会消失，默认为true
        initView();
        // Called after the dialog exists, since it attaches to getDialog().
        onKeyListener();
        return view;
    }

    @Override
    public void onStart() {
        // Repeats the 80% width from onCreateView each time the fragment starts.
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().
                getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().
                setLayout((int) (dm.widthPixels * 0.8), getDialog().getWindow().getAttributes().height);
    }
}
