// Stand-in for the root-tools library's Permissions container (outside library, not in the tree):
// written from its one user, InternalVariables.permissions; nothing in the app reads or sets its
// parts, so it holds none.
package com.norlabex.cat.fcd.player.fastconnect.rootTools.containers;

public class Permissions {
}
