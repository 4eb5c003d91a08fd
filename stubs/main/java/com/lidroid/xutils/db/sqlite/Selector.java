// Stand-in for xUtils 2's Selector: a small working replacement written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/** A query on one entity class: conditions joined with AND, plus ORDER BY. Run by DbUtils. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds a condition; a second where() is joined to the first with AND, like and(). */
    public Selector where(String column, String op, Object value) {
        return and(column, op, value);
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            where = WhereBuilder.b(column, op, value);
        } else {
            where.and(column, op, value);
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(WhereBuilder.quote(column)).append(desc ? " DESC" : " ASC");
        return this;
    }

    /** Used by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** The conditions, or null when there are none; used by DbUtils. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY list without the keyword, or "" when unordered; used by DbUtils. */
    public String getOrderBy() {
        return orderBy.toString();
    }
}
