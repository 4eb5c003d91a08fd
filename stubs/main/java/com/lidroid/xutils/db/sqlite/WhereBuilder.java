// Stand-in for xUtils 2's WhereBuilder: a small working replacement written from this app's callers.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A WHERE clause built from (column, operator, value) conditions. Values are always bound as "?" parameters.
 * A null value gives IS NULL (IS NOT NULL for "is not", "!=", "<>"); "in"/"not in" take a collection or array.
 */
public class WhereBuilder {
    private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(
            "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "NOT LIKE", "IS", "IS NOT", "IN", "NOT IN"));

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, column, op, value);
        return builder;
    }

    public WhereBuilder and(String column, String op, Object value) {
        append("AND", column, op, value);
        return this;
    }

    /** The clause without the WHERE keyword; used by DbUtils. */
    public String toSql() {
        return sql.toString();
    }

    /** The values for the clause's "?" parameters, in order; used by DbUtils. */
    public Object[] getArgs() {
        return args.toArray();
    }

    private void append(String joiner, String column, String op, Object value) {
        String operator = op.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (joiner != null) {
            sql.append(' ').append(joiner).append(' ');
        }
        sql.append(quote(column)).append(' ');
        if (value == null) {
            boolean not = operator.equals("IS NOT") || operator.equals("!=") || operator.equals("<>");
            sql.append(not ? "IS NOT NULL" : "IS NULL");
        } else if (operator.equals("IN") || operator.equals("NOT IN")) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(operator).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
            args.addAll(items);
        } else {
            sql.append(operator).append(" ?");
            args.add(value);
        }
    }

    /** Quotes an identifier with backticks, which SQLite never reads as a string literal. */
    static String quote(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }
}
