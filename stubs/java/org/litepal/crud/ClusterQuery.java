package org.litepal.crud;

import java.util.List;

/**
 * Stand-in for LitePal 2.0's ClusterQuery (LitePal is not served by Maven Central): a query built by chained
 * select/where/order/limit/offset calls and run by find(Class).
 */
public class ClusterQuery {
    private String[] columns;
    private String[] conditions;
    private String orderBy;
    private String limit;
    private String offset;

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** conditions[0] is the where clause with ? marks, the rest are the values bound to them. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    /** Only used together with limit, as in LitePal. */
    public ClusterQuery offset(int value) {
        this.offset = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String range = limit == null ? null : offset == null ? limit : offset + "," + limit;
        return Mapping.query(modelClass, columns, conditions, orderBy, range);
    }
}
