package listener;

import android.content.DialogInterface;

import com.norlabex.cat.fcd.player.activity.catchup.CatchupChannelActivity;

/**
 * Choice in a player dialog; the id tells whose dialog it is (0: catch-up programme).
 */
public class PlayerChoiceListener implements DialogInterface.OnClickListener {
    public final int position;
    public final int id;
    public final CatchupChannelActivity activity;

    public PlayerChoiceListener(int position, int id, CatchupChannelActivity activity) {
        this.position = position;
        this.id = id;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (id) {
            case 0:
                CatchupChannelActivity.onPlayerChosen(activity, position, dialog, which);
                break;
        }
    }
}
