/*
 * Click listener base that forwards a click to onBanDoubleClick only when
 * CommonUtil.isFastDoubleClick reports it is not a rapid repeat.
 */
package com.telterel.listener;

import android.view.View;

import com.telterel.util.CommonUtil;

public abstract class OnBanDoubleClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if(!CommonUtil.isFastDoubleClick()){
            onBanDoubleClick(v);
        }

    }

    public abstract void onBanDoubleClick(View v);
}
