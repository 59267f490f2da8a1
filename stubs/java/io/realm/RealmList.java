// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. A to-many field of a model; here simply a list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;
}
