/*
 * Holds the flag that keeps registration switched off.
 */
package com.lc.ibps.register.constants;

public class RegDBConstants {

	/**
	 * 本程序没有注册模块
	 */
	public static final boolean REGISTER_ENABLED = false;
}
