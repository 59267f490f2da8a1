/*
 * Public static fields hold shared root-shell state: status flags, the last output and error,
 * cached user ids and permissions.
 */
package com.norlabex.cat.fcd.player.fastconnect.rootTools.internal;

import com.norlabex.cat.fcd.player.fastconnect.rootTools.containers.Permissions;

import java.util.HashSet;
import java.util.regex.Pattern;

public class InternalVariables {
    public static boolean busyboxInstalled;
    public static String lastLine;
    public static String lastOutput;
    public static boolean rootAccessGranted;
    public static boolean shellReady;
    public static boolean debugMode = false;
    public static String shellPrefix = "";
    /**
     * Captures the second whitespace-separated column when it is numeric, so "root 1234 sh" gives
     * group 1 = "1234".
     */
    public static final Pattern pidPattern = Pattern.compile("^\\S+\\s+([0-9]+).*$");
    public static HashSet userIds = null;
    public static Permissions permissions = null;
    public static String[] outputLines = null;
    public static String lastError = "";
}
