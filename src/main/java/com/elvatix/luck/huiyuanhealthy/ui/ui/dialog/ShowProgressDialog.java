/*
 * Dialog with the given theme showing the dialog_progress layout with msg as its text. Touching
 * outside does not dismiss it, but the back key still can, since only the outside-touch cancel is
 * turned off.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elvatix.luck.huiyuanhealthy.R;

/** A dialog showing a spinning ProgressBar and the message. */
public class ShowProgressDialog extends Dialog {

    public ShowProgressDialog(Context context, int styleRes, String msg) {
        super(context, styleRes);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.tv_progress_msg)).setText(msg);
        setCanceledOnTouchOutside(false);
    }
}
