// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Every Realm opened with the same configuration name shares one
// in-memory store, so what one screen or service writes the next one reads. Writes must happen
// inside executeTransaction, as with the real library; a transaction that throws is undone as far
// as which objects are stored (field values changed through setters are not rolled back).
package io.realm;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Realm {
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.named(configuration.getName());
    }

    /** Nothing to set up in memory; only checks its argument as the library does. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required");
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Not called by the app; opens the default configuration (name "default.realm" if none was set). */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
        return new Realm(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        synchronized (store) {
            if (inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            Map<Class<?>, List<RealmObject>> before = store.snapshot();
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.restore(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Stores each object, replacing a stored one of its class with the same @PrimaryKey value. */
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        synchronized (store) {
            for (RealmObject object : objects) {
                store.insertOrUpdate(object);
            }
        }
    }

    /** Not called by the app (only the collection form is); for seeding single objects. */
    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        synchronized (store) {
            store.insertOrUpdate(object);
        }
    }

    /** Not called by the app; empties this configuration's store, e.g. between tests. */
    public void deleteAll() {
        checkInTransaction();
        synchronized (store) {
            store.clear();
        }
    }

    /** Nothing to release in memory; the store stays for the other instances. */
    public void close() {
    }

    RealmStore store() {
        return store;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
