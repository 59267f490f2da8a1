// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Filters the stored objects of one class by reading their declared
// fields (including superclass fields) by name; string comparison is case-sensitive.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = typedField(fieldName, String.class);
        final String wanted = value;
        conditions.add(o -> {
            Object v = RealmStore.read(field, o);
            return wanted == null ? v == null : wanted.equals(v);
        });
        return this;
    }

    /** Also matches long, short and byte fields by numeric value. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field field = RealmStore.field(clazz, fieldName);
        Class<?> t = field.getType();
        if (t != int.class && t != Integer.class && t != long.class && t != Long.class
                && t != short.class && t != Short.class && t != byte.class && t != Byte.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        final Integer wanted = value;
        conditions.add(o -> {
            Object v = RealmStore.read(field, o);
            if (wanted == null || v == null) {
                return wanted == null && v == null;
            }
            return ((Number) v).longValue() == wanted.longValue();
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        final Field field = RealmStore.field(clazz, fieldName);
        if (field.getType() != boolean.class && field.getType() != Boolean.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a boolean field");
        }
        final Boolean wanted = value;
        conditions.add(o -> {
            Object v = RealmStore.read(field, o);
            return wanted == null ? v == null : wanted.equals(v);
        });
        return this;
    }

    /** Case-sensitive substring match; objects whose field is null never match. */
    public RealmQuery<E> contains(String fieldName, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for contains");
        }
        final Field field = typedField(fieldName, String.class);
        final String wanted = value;
        conditions.add(o -> {
            Object v = RealmStore.read(field, o);
            return v != null && ((String) v).contains(wanted);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * Unlike Realm, whose findAll first checks that the Realm is still open and is used on the
     * thread that opened it, this makes no such check and reads the store under its lock from any
     * thread.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (realm.store()) {
            for (RealmObject object : realm.store().table(clazz)) {
                if (matchesAll(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        RealmResults<E> results = new RealmResults<>(realm, clazz, found);
        return sortField == null ? results : results.sort(sortField, sortOrder);
    }

    /** The first match (after sorting, if sort was called), or null when nothing matches. */
    public E findFirst() {
        if (sortField != null) {
            RealmResults<E> all = findAll();
            return all.isEmpty() ? null : all.get(0);
        }
        synchronized (realm.store()) {
            for (RealmObject object : realm.store().table(clazz)) {
                if (matchesAll(object)) {
                    return clazz.cast(object);
                }
            }
        }
        return null;
    }

    private boolean matchesAll(Object object) {
        for (Condition c : conditions) {
            if (!c.matches(object)) {
                return false;
            }
        }
        return true;
    }

    private Field typedField(String fieldName, Class<?> type) {
        Field field = RealmStore.field(clazz, fieldName);
        if (field.getType() != type) {
            throw new IllegalArgumentException(
                    "Field '" + fieldName + "' is not of type " + type.getSimpleName());
        }
        return field;
    }
}
