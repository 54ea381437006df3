/* Stand-in for xUtils' DbException: the checked exception DbUtils throws when a table cannot be
 * mapped or an SQLite statement fails. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
