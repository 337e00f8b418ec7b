package com.ixnezo.xutils.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A WHERE clause of "column op value" terms joined by AND; the values are kept apart and bound
 * as parameters.
 */
public class WhereBuilder {
	private static final Set<String> OPERATORS = new HashSet<String>();

	static {
		Collections.addAll(OPERATORS, "=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "like");
	}

	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** A clause starting with the term "column op value". */
	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().and(column, op, value);
	}

	/** Adds "AND column op value". */
	public WhereBuilder and(String column, String op, Object value) {
		if (!OPERATORS.contains(op)) {
			throw new IllegalArgumentException("unsupported operator " + op);
		}
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(toArg(value));
		return this;
	}

	/** The clause text, with a '?' for each value. */
	public String getClause() {
		return clause.toString();
	}

	/** The values of the clause, in order. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}
}
