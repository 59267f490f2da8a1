// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Sort direction for RealmQuery.sort and RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
