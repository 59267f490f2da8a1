package com.zalvilor.tv.fatcatlauncher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.norlabex.cat.fcd.player.apps.MasterMindsApp;
import com.norlabex.cat.fcd.player.utils.Utils;

/**
 * Process-wide set-up of the launcher part, run once from MasterMindsApp.onCreate.
 * Companion mirrors a Kotlin companion object, as MasterMindsApp calls it.
 */
public class LauncherApp {
    public static final Companion Companion = new Companion();

    /** True while one of the app's activities is started (from the process lifecycle). */
    static boolean isInForeground;
    /** True on a TV device (leanback UI mode). */
    static boolean isTelevision;

    public static final class Companion {
        private Companion() {
        }

        public LifecycleEventObserver getLifecycleEventObserver() {
            return (source, event) -> {
                if (event == Lifecycle.Event.ON_START) {
                    isInForeground = true;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    isInForeground = false;
                }
            };
        }
    }

    public void initDeviceCapabilities() {
        isTelevision = Utils.checkIsTelevision(MasterMindsApp.appContext);
    }

    /** The launcher keeps no stored data of its own apart from the app's preferences, so nothing is migrated back. */
    public void demigrate() {
    }

    /** The launcher's views are built by its activity; nothing else is set up for the process. */
    public void initApp() {
    }
}
