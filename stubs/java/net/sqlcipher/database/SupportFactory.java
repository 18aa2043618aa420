/*
 * Stand-in for SQLCipher's SupportFactory (net.zetetic android-database-sqlcipher), whose engine is
 * a native library that cannot run on this host. It opens a plain (unencrypted) framework SQLite
 * database through androidx's FrameworkSQLiteOpenHelperFactory; the passphrase is kept but unused.
 */
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;

    public SupportFactory(byte[] passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }
}
