/*
 * Untitled dialog with a transparent window background that offers skip or update now. Each button
 * first calls dismiss on the dialog and then passes it to the matching DialogUpdateListener
 * method, so listeners do not need to close it.
 */
package com.norlabex.cat.fcd.player.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.norlabex.cat.fcd.player.R;

public class UpdateDlg extends Dialog {


    public UpdateDlg(@NonNull Context context, DialogUpdateListener listener) {
        super(context);

        //custom dialog
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.dlg_update_skip_btn).setOnClickListener(v -> onSkipClicked(listener, v));

        findViewById(R.id.dlg_update_now_btn).setOnClickListener(v -> onNowClicked(listener, v));

    }


    /**
     * The listener reaches this method through the lambda, because the dialog keeps no field for
     * it.
     */
    private void onSkipClicked(DialogUpdateListener listener, View v) {
        this.dismiss();
        listener.OnUpdateSkipClick(this);
    }

    private void onNowClicked(DialogUpdateListener listener, View v) {
        this.dismiss();
        listener.OnUpdateNowClick(this);
    }




    public interface DialogUpdateListener{
        void OnUpdateSkipClick(Dialog dlg);
        void OnUpdateNowClick(Dialog dlg);
    }

}
