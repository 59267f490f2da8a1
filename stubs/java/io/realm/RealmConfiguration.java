// Stand-in for Realm (io.realm) that keeps objects in memory, because the real library needs
// Android-only native code. Only the name matters: two configurations with the same name open the
// same in-memory store. The other builder settings are accepted and kept but have no effect.
package io.realm;

public class RealmConfiguration {
    static final String DEFAULT_NAME = "default.realm";

    private final String name;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
    }

    String getName() {
        return name;
    }

    public static class Builder {
        private String name = DEFAULT_NAME;

        public Builder() {
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty name is required");
            }
            this.name = name;
            return this;
        }

        /** Versions do not matter in memory; checked only as the library would. */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("The schema version must be 0 or more");
            }
            return this;
        }

        /** Nothing to migrate in memory; accepted for the callers' sake. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /** No thread checks are made here; accepted for the callers' sake. */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
