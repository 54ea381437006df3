/* Stand-in for xUtils' WhereBuilder: one condition "column op value" for DbUtils queries,
 * deletes and updates. The operator must be one of =, ==, !=, <>, <, <=, >, >=, LIKE, NOT LIKE;
 * the value is never put into the SQL text but bound as a parameter. A null value is only
 * allowed with = (IS NULL) and != or <> (IS NOT NULL). */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class WhereBuilder {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final String column;
    private final String op;
    private final String arg;

    private WhereBuilder(String column, String op, String arg) {
        this.column = column;
        this.op = op;
        this.arg = arg;
    }

    /**
     * @throws IllegalArgumentException for a column name that is not a plain identifier, an
     *     operator outside the allowed set, a null value with an operator other than =, != or
     *     <>, or a value of a type that cannot be stored (String, numbers, Boolean, Character
     *     and Date can)
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        if (columnName == null || !NAME.matcher(columnName).matches()) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        String o = normaliseOp(op);
        if (value == null) {
            if ("=".equals(o)) {
                return new WhereBuilder(columnName, "IS NULL", null);
            } else if ("!=".equals(o)) {
                return new WhereBuilder(columnName, "IS NOT NULL", null);
            }
            throw new IllegalArgumentException("null value with operator " + op);
        }
        return new WhereBuilder(columnName, o, toArg(value));
    }

    /**
     * For DbUtils: the condition as SQL with a ? placeholder, adding its argument to args.
     *
     * @throws DbException when the column is not one of knownColumns
     */
    public String buildSelection(Collection<String> knownColumns, List<String> args)
            throws DbException {
        if (!knownColumns.contains(column)) {
            throw new DbException("no column " + column);
        }
        if (arg == null) {
            return "\"" + column + "\" " + op;
        }
        args.add(arg);
        return "\"" + column + "\" " + op + " ?";
    }

    private static String normaliseOp(String op) {
        if (op == null) {
            throw new IllegalArgumentException("operator is null");
        }
        String o = op.trim().replaceAll("\\s+", " ").toUpperCase(Locale.US);
        if ("=".equals(o) || "==".equals(o)) {
            return "=";
        } else if ("!=".equals(o) || "<>".equals(o)) {
            return "!=";
        } else if ("<".equals(o) || "<=".equals(o) || ">".equals(o) || ">=".equals(o)
                || "LIKE".equals(o) || "NOT LIKE".equals(o)) {
            return o;
        }
        // IN and BETWEEN, which xUtils' WhereBuilder accepts with a collection or array value,
        // throw here instead.
        throw new IllegalArgumentException("operator not allowed: " + op);
    }

    // The value as DbUtils stores it, in text form; SQLite converts it back to a number when
    // it is compared with a numeric column.
    private static String toArg(Object value) {
        if (value instanceof String || value instanceof Character) {
            return value.toString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Date) {
            return Long.toString(((Date) value).getTime());
        } else if (value instanceof Float) {
            // Stored widened to double, so it is compared in the same form.
            return Double.toString(((Float) value).doubleValue());
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte || value instanceof Double) {
            return value.toString();
        }
        throw new IllegalArgumentException("unsupported value type: " + value.getClass().getName());
    }
}
