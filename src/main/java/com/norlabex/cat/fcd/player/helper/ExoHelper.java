/*
 * Static helpers for an ExoPlayer setup: one builds a Dalvik-style user-agent string from platform
 * build properties, the other picks which renderer index to use for text tracks.
 */
package com.norlabex.cat.fcd.player.helper;

import android.os.Build;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class ExoHelper {
    public static String getDefaultUserAgent() {
        StringBuilder result = new StringBuilder(64);
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version"));
        result.append(" (Linux; U; Android ");
        String version = Build.VERSION.RELEASE;
        result.append(version.length() > 0 ? version : "1.0");
        // The model is added only on release builds (codename "REL"), giving "Dalvik/<vm> (Linux;
        // U; Android <release>; <model> Build/<id>)"; on other builds the model part is left out.
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                result.append("; ");
                result.append(model);
            }
        }
        String id = Build.ID;
        if (id.length() > 0) {
            result.append(" Build/");
            result.append(id);
        }
        result.append(")");
        return result.toString();
    }

    /** The index of the (last) text renderer, which the track dialog takes; 0 when there is none. */
    public static int textRendererIndex(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        int rendererIndex = 0;
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // Later matches overwrite earlier ones, so with text renderers at 2 and 4 the result
            // is 4; a result of 0 can also mean renderer 0 is the text renderer.
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) rendererIndex = i;
        }
        return rendererIndex;
    }
}
