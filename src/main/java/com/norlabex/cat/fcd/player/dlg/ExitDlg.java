/*
 * Untitled dialog with a transparent window background that shows a message from the caller and
 * passes its two button presses to a DialogUpdateListener. Neither button dismisses the dialog, so
 * the listener receives the dialog and has to close it itself.
 */
package com.norlabex.cat.fcd.player.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlabex.cat.fcd.player.R;

public class ExitDlg extends Dialog {


    public ExitDlg (@NonNull Context context,
                    String content,
                    DialogUpdateListener listener) {

        super(context);

        // custom dialog
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        setContentView(R.layout.dlg_exit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txt_content = findViewById(R.id.content);
        txt_content.setText(content);

        // The button ids match those UpdateDlg uses: skip maps to OnUpdateSkipClick and now maps
        // to OnUpdateNowClick.
        findViewById(R.id.dlg_update_skip_btn).setOnClickListener(v -> notifySkipClick(listener, v));

        findViewById(R.id.dlg_update_now_btn).setOnClickListener(v -> notifyNowClick(listener, v));

    }

    private void notifySkipClick(DialogUpdateListener listener, View v) {
        listener.OnUpdateSkipClick(this);
    }

    private void notifyNowClick(DialogUpdateListener listener, View v) {
        listener.OnUpdateNowClick(this);
    }

    public interface DialogUpdateListener{
        void OnUpdateSkipClick(Dialog dlg);
        void OnUpdateNowClick(Dialog dlg);
    }

}
