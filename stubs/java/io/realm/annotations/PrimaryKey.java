// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Marks the field that Realm.insertOrUpdate uses to replace a stored object.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
