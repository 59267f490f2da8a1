// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Base class of the app's stored models; it carries no state here: the
// store keeps the model instances themselves, so setters on a query result change the stored object.
package io.realm;

public abstract class RealmObject {
}
