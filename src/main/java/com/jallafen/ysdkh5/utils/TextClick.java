/*
 * Clickable span for agreement links: a click hides the agreement layout inside the given view and
 * shows a text panel with either the user agreement or the privacy policy, and a back button swaps
 * the two layouts back.
 */
package com.jallafen.ysdkh5.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jallafen.ysdkh5.R;

/**
 * 用户协议和隐私政策点击问题
 */
public   class TextClick extends ClickableSpan {

    private View  view;

    /**
     * Chooses the text shown on click: true shows the user agreement string, false shows the
     * privacy policy string.
     */
    private boolean flag ; // true 为用户协议

    private Context  context;


    public TextClick(Context context, boolean flag, View view) {
        this.context = context;
        this.flag = flag;
        this.view = view;
    }

    @Override
    public void onClick(View widget) {
        view.findViewById(R.id.layout_xieyi).setVisibility(View.GONE);
        view.findViewById(R.id.layout_xieyi_value).setVisibility(View.VISIBLE);
        TextView  tv_xieyi_value = view.findViewById(R.id.tv_xieyi_value);
        if (flag) {
            tv_xieyi_value.setText(context.getResources().getText(R.string.jd_user_agreement_txt));
        } else {
            tv_xieyi_value.setText(context.getResources().getText(R.string.jd_privacy_agreement_txt));
        }
        // The back listener is set again on every click, replacing the previous one, and reverses
        // the two visibility changes made above.
        view.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.layout_xieyi_value).setVisibility(View.GONE);
                view.findViewById(R.id.layout_xieyi).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // 为SpannableString某一部分设置不同的颜色值：
        ds.setColor(context.getResources().getColor(R.color.jd_bt_true));
        // 取消字符串的下划线
        ds.setUnderlineText(false);
    }
}
