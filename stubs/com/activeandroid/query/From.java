// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.query;

import android.database.sqlite.SQLiteStatement;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The body of a SELECT or DELETE. Clauses may be given in any order; the SQL is built in the
 * usual order when execute runs. A SELECT returns only the columns of the from() table
 * ("alias.*"), so joined rows map back to that class.
 */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final boolean distinct;
    private String alias;
    private final List<Join> joins = new ArrayList<>();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private String groupBy;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<? extends Model> type, boolean delete, boolean distinct) {
        Tables.ensure(type);
        this.type = type;
        this.delete = delete;
        this.distinct = distinct;
    }

    public From as(String alias) {
        this.alias = alias;
        return this;
    }

    public Join join(Class<? extends Model> type) {
        Tables.ensure(type);
        Join join = new Join(this, type);
        joins.add(join);
        return join;
    }

    /** Adds a condition, joined to earlier ones with AND; args fill its ? placeholders. */
    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        return addCondition(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return addCondition(" OR ", clause, args);
    }

    private From addCondition(String operator, String clause, Object[] args) {
        if (where.length() > 0) {
            where.append(operator);
        }
        where.append(clause);
        Collections.addAll(whereArgs, args);
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Rows of a SELECT as objects of the from() class; a DELETE runs and returns null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Model> List<T> execute() {
        if (delete) {
            runDelete();
            return null;
        }
        List<Object> args = new ArrayList<>();
        String sql = selectSql(limit, args);
        return (List) Tables.read(type, sql, args);
    }

    /** The first row of a SELECT (run with LIMIT 1), or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Object> args = new ArrayList<>();
        String sql = selectSql(1, args);
        List<Model> rows = Tables.read(type, sql, args);
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private String selectSql(Integer rowLimit, List<Object> args) {
        String table = Tables.tableName(type);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        sql.append(alias != null ? alias : table).append(".* FROM ").append(table);
        if (alias != null) {
            sql.append(" AS ").append(alias);
        }
        for (Join join : joins) {
            join.appendTo(sql);
        }
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
            args.addAll(whereArgs);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (rowLimit != null || offset != null) {
            sql.append(" LIMIT ?");
            args.add(rowLimit != null ? rowLimit : -1);
        }
        if (offset != null) {
            sql.append(" OFFSET ?");
            args.add(offset);
        }
        return sql.toString();
    }

    private void runDelete() {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(Tables.tableName(type));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql.toString());
        try {
            Tables.bind(statement, whereArgs);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }
}
