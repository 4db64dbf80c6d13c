// Stand-in for the dbmars dbcore ORM (a greenDAO 3 style library): QueryBuilder, builds and runs a select, delete or count over one table.
package com.dbmars.dbcore.query;

import com.dbmars.dbcore.AbstractDao;
import com.dbmars.dbcore.Property;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    private final AbstractDao<T, ?> dao;
    private final List<WhereCondition> conditions = new ArrayList<>();
    private final StringBuilder orderBy = new StringBuilder();
    private Integer limit;

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /**
     * Conditions are taken as given; greenDAO's where() throws when a condition's property does
     * not belong to this DAO.
     */
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        conditions.add(cond);
        for (WhereCondition c : condMore) {
            conditions.add(c);
        }
        return this;
    }

    public WhereCondition or(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        List<WhereCondition> all = new ArrayList<>();
        all.add(cond1);
        all.add(cond2);
        for (WhereCondition c : condMore) {
            all.add(c);
        }
        StringBuilder sql = new StringBuilder("(");
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            sql.append(i == 0 ? "" : " OR ").append('(').append(all.get(i).sql).append(')');
            values.addAll(all.get(i).values);
        }
        return new WhereCondition(sql.append(')').toString(), values.toArray());
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        for (Property p : properties) {
            orderBy.append(orderBy.length() == 0 ? "" : ",").append('"').append(p.columnName).append("\" DESC");
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String whereClause(List<Object> args) {
        if (conditions.isEmpty()) {
            return "";
        }
        StringBuilder sql = new StringBuilder(" WHERE ");
        for (int i = 0; i < conditions.size(); i++) {
            sql.append(i == 0 ? "" : " AND ").append('(').append(conditions.get(i).sql).append(')');
            args.addAll(conditions.get(i).values);
        }
        return sql.toString();
    }

    private static String[] toStrings(List<Object> args) {
        String[] a = new String[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = String.valueOf(args.get(i));
        }
        return a;
    }

    public List<T> list() {
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder(dao.selectAll()).append(whereClause(args));
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            args.add(limit);
        }
        return dao.loadAllFromCursor(sql.toString(), toStrings(args));
    }

    public DeleteQuery<T> buildDelete() {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM \"" + dao.getTablename() + "\"" + whereClause(args);
        return new DeleteQuery<>(dao, sql, args.toArray());
    }

    public CountQuery<T> buildCount() {
        List<Object> args = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM \"" + dao.getTablename() + "\"" + whereClause(args);
        return new CountQuery<>(dao, sql, toStrings(args));
    }
}
