/*
 * Holds a per-thread data source alias and database type, which setDataSource always sets
 * together.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程使用的数据源别名及数据库类型；别名为 null 时使用默认数据源
 */
public class DbContextHolder {

	private static final ThreadLocal<String> DATA_SOURCE = new ThreadLocal<>();
	private static final ThreadLocal<String> DB_TYPE = new ThreadLocal<>();

	public static void setDataSource(String alias, String dbType) {
		DATA_SOURCE.set(alias);
		DB_TYPE.set(dbType);
	}

	/**
	 * Returns null on any thread that has never called setDataSource.
	 */
	public static String getDataSource() {
		return DATA_SOURCE.get();
	}
}
