package com.norlabex.cat.fcd.player.helper;

import android.content.DialogInterface;

/**
 * Dialog button without a target; the id tells what it does (0: cancel the dialog).
 */
public class PinSaveClickListener implements DialogInterface.OnClickListener {
    public final int id;

    public PinSaveClickListener(int id) {
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0:
                dialog.cancel();
                break;
        }
    }
}
