// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid;

import android.content.Context;

/** Settings for ActiveAndroid.initialize: the context and the database file name. */
public final class Configuration {
    final Context context;
    final String databaseName;

    private Configuration(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public static final class Builder {
        private final Context context;
        private String databaseName = ActiveAndroid.DEFAULT_DB_NAME;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(context, databaseName);
        }
    }
}
