package com.nordevik.interfaces;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * One screen hosted by ContainerActivity, which forwards its callbacks to it.
 */
public interface IContainerView {
    int getIdentifier(String name, String type);

    /**
     * ContainerActivity passes its own onActivityResult arguments through unchanged.
     */
    void onResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onDestory();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onBackPressed();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
