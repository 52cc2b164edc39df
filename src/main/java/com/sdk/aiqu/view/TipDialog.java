/*
 * Shows a tip dialog with a custom layout. Its cancel button runs a listener supplied by the
 * caller, and the "show" icon and OK button use TipDialogIsShowListener and TipDialogOkListener,
 * each given this dialog. It also loads a drawable resource into an image with Glide. onCreate
 * reads the caller's listener only once, so setOnClickListener must be called before the dialog is
 * first created.
 */
package com.sdk.aiqu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sdk.aiqu.util.MResource;

public class TipDialog extends AlertDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(
                context);
        View view = inflater.inflate(MResource.getIdByName(context, "layout", "wancms_dialog_tip"), null);
        setContentView(view);
        btnCancel = view.findViewById(MResource.getIdByName(
                context, "id", "btn_cancel"));
        // Takes the listener stored at this moment. A later setOnClickListener call does not reach
        // the button.
        btnCancel.setOnClickListener(onClickListener);

        ivIsShow = view.findViewById(MResource.getIdByName(
                context, "id", "iv_is_show"));
        ivIsShow.setOnClickListener(new TipDialogIsShowListener(this));

        btnHide = view.findViewById(MResource.getIdByName(
                context, "id", "btn_ok"));
        btnHide.setOnClickListener(new TipDialogOkListener(this));

        ivGif = view.findViewById(MResource.getIdByName(
                context, "id", "iv_gif"));

        // The image is found by drawable resource name through MResource and loaded by Glide with
        // the dialog's context.
        Glide.with(context).load(MResource.getIdByName(context, "drawable", "aiqu_tip")).into(ivGif);

    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private View.OnClickListener onClickListener;


    protected TipDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TipDialog(Context context,
                     int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private ImageView ivGif;
    private Button btnCancel;
    private Button btnHide;
    ImageView ivIsShow;
    /**
     * Package-private and starting as true. This class itself never reads it.
     */
    boolean isShow = true;
    /**
     * Stored by both constructors. onCreate needs it to inflate the layout, resolve ids and call
     * Glide.
     */
    Context context;

}
