/*
 * Checks the real name and ID number typed into the identity dialog. Empty fields only show a
 * toast, using the context held by the time-out dialog. When both are filled in, it starts an
 * IdentifyTask that sends them for verification.
 */
package com.sdk.aiqu.view;

import android.widget.Toast;

class IdentifyClickListener implements IdentifyDialog.ClickListenerInterface {
    OutTimeDialogListener dialogListener;
    IdentifyDialog identifyDialog;

    IdentifyClickListener(OutTimeDialogListener dialogListener, IdentifyDialog identifyDialog) {
        this.dialogListener = dialogListener;
        this.identifyDialog = identifyDialog;
    }

    @Override
    public void doBind(String username, String id) {
        // The name is checked first, so when both fields are empty only the name prompt shows. The
        // arguments must be non-null, since equals is called on them.
        if (username.equals("")) {
            Toast.makeText(dialogListener.outTimeDialog.mContext, "请填写真实姓名", Toast.LENGTH_LONG).show();
        } else if (id.equals("")) {
            Toast.makeText(dialogListener.outTimeDialog.mContext, "请填写身份证号", Toast.LENGTH_LONG).show();
        } else {
            // A new task is built per tap, because an AsyncTask instance can be executed only
            // once.
            IdentifyTask identifyTask = new IdentifyTask(IdentifyClickListener.this, username, id);
            identifyTask.execute();
        }
    }
}
