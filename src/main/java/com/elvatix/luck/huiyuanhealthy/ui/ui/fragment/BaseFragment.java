/*
 * Gives each screen fragment shared plumbing: in onCreate it takes the hosting activity as
 * context, opens the private "userInfo" preferences with an editor, and builds one progress
 * dialog. Subclasses inflate their own layout and call findViews before initViews. They then use
 * showToast, startAct and fc_Handler, sending SHOW_DIALOG or CLOSE_DIALOG to toggle the dialog
 * from network callbacks.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.dialog.ShowProgressDialog;

public abstract class BaseFragment extends Fragment implements Handler.Callback {
    public Context mContext;
    // 布局文件
    public View rootView;
    private ShowProgressDialog dialog;
    /**
     * Message codes understood by fc_Handler; any other what value is ignored.
     */
    public static final int SHOW_DIALOG = 0, CLOSE_DIALOG = 1;
    public SharedPreferences sp;
    public SharedPreferences.Editor edit;
    public int page = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything after this needs the fragment to be attached, since getActivity supplies the
        // context for the prefs, the dialog and toasts.
        mContext=getActivity();
        sp=mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        edit=sp.edit();
        dialog=getProDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private ShowProgressDialog getProDialog() {
        ShowProgressDialog dialog = new ShowProgressDialog(mContext,
                R.style.progress_dialog, getString(R.string.progress_msg));
        return dialog;
    }

    public abstract void initViews();

    public abstract void findViews();

    public void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }


    public void startAct(Class<?> clz) {
        Intent intent = new Intent(mContext, clz);
        startActivity(intent);
    }

    public void startAct(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(mContext, clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The dialog is only created
     * in onCreate, so messages must arrive after it. The isShowing checks make repeated SHOW or
     * CLOSE messages harmless.
     */
    public Handler fc_Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case CLOSE_DIALOG:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    public boolean handleMessage(Message msg) {
        return false;
    }
}
