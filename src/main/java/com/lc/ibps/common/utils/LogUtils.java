/*
 * Builds a log record step by step with LogBuilder and inserts it into ibps_common_log through the
 * JdbcTemplate bean. Callers chain create(), the setters they need and build(), then pass the
 * result to saveLog. Any field that was never set is inserted as null.
 */
package com.lc.ibps.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.common.log.persistence.entity.LogPo;

/**
 * 日志：构建并写入表 ibps_common_log
 */
public class LogUtils {

	public static LogBuilder create() {
		return new LogBuilder();
	}

	public static void saveLog(LogPo log) {
		// The column list must stay in the same order as the parameters. Each call runs its own
		// insert.
		AppUtil.getBean(JdbcTemplate.class).update("INSERT INTO ibps_common_log (type, op, account, ip, content) VALUES (?, ?, ?, ?, ?)",
				log.getType(), log.getOp(), log.getAccount(), log.getIp(), log.getContent());
	}

	public static class LogBuilder {

		/**
		 * Each builder owns one LogPo, and build returns that same instance, so setter calls after
		 * build still change it.
		 */
		private final LogPo log = new LogPo();

		public LogBuilder request(HttpServletRequest request) {
			log.setIp(request.getRemoteAddr());
			return this;
		}

		public LogBuilder type(String type) {
			log.setType(type);
			return this;
		}

		public LogBuilder op(String op) {
			log.setOp(op);
			return this;
		}

		/**
		 * The createor step fills the account column.
		 */
		public LogBuilder createor(String account) {
			log.setAccount(account);
			return this;
		}

		/**
		 * Replaces any earlier content with the throwable's analysed cause.
		 */
		public LogBuilder thr(Throwable e) {
			log.setContent(ExceptionUtil.analysisCause(e));
			return this;
		}

		public LogPo build() {
			return log;
		}
	}
}
