// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): Property, one column of an entity; builds the where conditions on it
// (values go in as parameters).
package com.dbmars.dbcore;

import com.dbmars.dbcore.query.WhereCondition;

import java.util.Collection;

public class Property {
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    private WhereCondition op(String op, Object value) {
        return new WhereCondition("\"" + columnName + "\"" + op + "?", value);
    }

    public WhereCondition eq(Object value) {
        return op("=", value);
    }

    public WhereCondition notEq(Object value) {
        return op("<>", value);
    }

    public WhereCondition like(String value) {
        return op(" LIKE ", value);
    }

    public WhereCondition gt(Object value) {
        return op(">", value);
    }

    public WhereCondition lt(Object value) {
        return op("<", value);
    }

    public WhereCondition in(Collection<?> inValues) {
        return in(inValues.toArray());
    }

    public WhereCondition in(Object... inValues) {
        return inOrNotIn(" IN (", inValues);
    }

    public WhereCondition notIn(Object... notInValues) {
        return inOrNotIn(" NOT IN (", notInValues);
    }

    private WhereCondition inOrNotIn(String op, Object[] values) {
        StringBuilder sql = new StringBuilder("\"").append(columnName).append("\"").append(op);
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        return new WhereCondition(sql.append(')').toString(), values);
    }
}
