/*
 * Builds a dialog with no title from the yyb_login_dialog layout, whose qq and wx buttons hand the
 * dialog to login listeners set on the Builder. The Builder collects the activity, the two
 * listeners and the cancelable flag, and create() applies them in order. create() does not show
 * the dialog; the caller does that.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.jallafen.ysdkh5.R;

/**
 * 应用宝登录框：QQ登录、微信登录
 */
public class YybLoginDialog extends Dialog {

    public YybLoginDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private Activity activity;
        private DialogInterface.OnClickListener qqLoginListener;
        private DialogInterface.OnClickListener wxLoginListener;
        /**
         * The dialog can be dismissed with the back key unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setQqLoginListener(DialogInterface.OnClickListener listener) {
            qqLoginListener = listener;
            return this;
        }

        public Builder setWxLoginListener(DialogInterface.OnClickListener listener) {
            wxLoginListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public YybLoginDialog create() {
            final YybLoginDialog dialog = new YybLoginDialog(activity);
            // This has to come before setContentView, otherwise Android rejects it with an
            // exception.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.yyb_login_dialog);
            dialog.setCancelable(cancelable);
            // The click handlers read the Builder's listener fields when a button is tapped, not
            // when create runs, so a listener set after create is still used.
            dialog.findViewById(R.id.btn_qq_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BUTTON_POSITIVE for qq and BUTTON_NEGATIVE for wx let one shared listener
                    // tell the two buttons apart.
                    qqLoginListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.findViewById(R.id.btn_wx_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wxLoginListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
