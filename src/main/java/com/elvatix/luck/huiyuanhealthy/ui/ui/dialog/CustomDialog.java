/*
 * Dialog with the given theme and layout whose window is set to an explicit width and height and
 * centred on screen.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/** A dialog showing layoutRes at the given size. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, int layoutRes, int styleRes) {
        super(context, styleRes);
        setContentView(layoutRes);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        // Changes to the attributes take effect only once written back to the window here.
        window.setAttributes(params);
    }
}
