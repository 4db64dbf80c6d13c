// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): WhereCondition, an SQL condition with its parameter values.
package com.dbmars.dbcore.query;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WhereCondition {
    final String sql;
    final List<Object> values;

    public WhereCondition(String sql, Object... values) {
        this.sql = sql;
        Object[] v = values.clone();
        for (int i = 0; i < v.length; i++) {
            if (v[i] instanceof Boolean) {
                v[i] = (Boolean) v[i] ? 1 : 0;
            } else if (v[i] instanceof Date) {
                v[i] = ((Date) v[i]).getTime();
            }
        }
        this.values = Collections.unmodifiableList(Arrays.asList(v));
    }
}
