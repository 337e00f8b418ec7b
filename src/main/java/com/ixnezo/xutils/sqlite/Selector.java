package com.ixnezo.xutils.sqlite;

/**
 * A query of the rows of one entity class: a WHERE clause, an order, a limit and an offset.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where = null;
	private String orderBy = null;
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** Sets the first term of the WHERE clause. */
	public Selector expr(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	/** Adds a term to the WHERE clause. */
	public Selector and(String column, String op, Object value) {
		if (where == null) {
			where = WhereBuilder.b(column, op, value);
		} else {
			where.and(column, op, value);
		}
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}
}
