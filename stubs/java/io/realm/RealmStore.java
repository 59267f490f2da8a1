// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. One store per configuration name, shared by every Realm opened with
// that name for the life of the process; all access synchronizes on the store.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();

    /** Stored objects per model class, in insertion order. */
    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    static RealmStore named(String name) {
        synchronized (STORES) {
            RealmStore store = STORES.get(name);
            if (store == null) {
                store = new RealmStore();
                STORES.put(name, store);
            }
            return store;
        }
    }

    /** The live list of stored objects of this exact class; callers hold the store's lock. */
    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** Adds the object, replacing (in place) a stored one of the same class with an equal primary key. */
    void insertOrUpdate(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted");
        }
        List<RealmObject> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            RealmObject stored = table.get(i);
            if (stored == object || (key != null && Objects.equals(read(key, stored), read(key, object)))) {
                table.set(i, object);
                return;
            }
        }
        table.add(object);
    }

    void remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            return;
        }
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                return;
            }
        }
    }

    void clear() {
        tables.clear();
    }

    /** Which objects are stored (not their field values), for undoing a failed transaction. */
    Map<Class<?>, List<RealmObject>> snapshot() {
        Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
            copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return copy;
    }

    void restore(Map<Class<?>, List<RealmObject>> snapshot) {
        tables = snapshot;
    }

    /** The named field of the class or a superclass; static fields are not stored fields. */
    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getName());
        }
        return f;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    private static Map<String, Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            Map<String, Field> byName = FIELDS.get(clazz);
            if (byName == null) {
                byName = new HashMap<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && !byName.containsKey(f.getName())) {
                            f.setAccessible(true);
                            byName.put(f.getName(), f);
                        }
                    }
                }
                FIELDS.put(clazz, byName);
            }
            return byName;
        }
    }
}
