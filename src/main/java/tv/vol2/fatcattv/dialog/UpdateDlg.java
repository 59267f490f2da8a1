/*
 * Shows a titleless dialog with a transparent window and two buttons, skip and update now. Each
 * click closes the dialog first and then passes the dialog to the matching callback of the
 * listener given at construction.
 */
package tv.vol2.fatcattv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlabex.cat.fcd.player.R;

public class UpdateDlg extends Dialog {

    public UpdateDlg(@NonNull Context context, final DialogUpdateListener mListener) {
        super(context);

        // Android needs window features requested before content is set, so this must stay ahead
        // of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tv_dlg_update);
        // Clearing the window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView text_new = (TextView) this.findViewById(R.id.txt_new);
        Button dlg_update_skip_btn = (Button) this.findViewById(R.id.dlg_update_skip_btn);
        Button dlg_update_now_btn = (Button) this.findViewById(R.id.dlg_update_now_btn);

        // The listener is captured by both lambdas, and a null listener would throw on the first
        // click.
        findViewById(R.id.dlg_update_skip_btn).setOnClickListener(view -> handleSkipClick(mListener, view));
        findViewById(R.id.dlg_update_now_btn).setOnClickListener(view -> handleNowClick(mListener, view));
    }

    private void handleSkipClick(DialogUpdateListener mListener, View view) {
        // Dismissing before the callback means the listener always receives an already closed
        // dialog.
        dismiss();
        mListener.OnUpdateSkipClick(this);
    }

    private void handleNowClick(DialogUpdateListener mListener, View view) {
        dismiss();
        mListener.OnUpdateNowClick(this);
    }

    /**
     * Each callback gets the dialog itself so one listener can serve several dialogs.
     */
    public interface DialogUpdateListener {
        public void OnUpdateSkipClick (Dialog dlg);
        public void OnUpdateNowClick (Dialog dlg);
    }
}
