/*
 * Stand-in for SQLCipher's SQLiteDatabaseHook: SQLCipher's native library can't load on the JVM,
 * and this app passes no hook.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
}
