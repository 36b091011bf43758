/*
 * Reads single users from ibps_party_user by id or account through JdbcTemplate, mapping columns
 * to DefaultPartyUserPo properties by name. getByAccount4Cache goes through the Spring cache
 * region user, so a repeated account can skip the query.
 */
package com.lc.ibps.org.party.repository.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

/**
 * 用户表 ibps_party_user，也是员工状态的来源
 */
@Repository
public class DefaultPartyUserRepositoryImpl {

	@Resource
	private JdbcTemplate jdbcTemplate;

	public DefaultPartyUserPo get(String id) {
		return getBy("id", id);
	}

	public DefaultPartyUserPo getByAccount(String account) {
		return getBy("account", account);
	}

	/**
	 * 缓存于分区 user
	 */
	@Cacheable("user")
	public DefaultPartyUserPo getByAccount4Cache(String account) {
		// The cache applies only to calls that go through the Spring proxy, so a call from inside
		// this class would bypass region user.
		return getBy("account", account);
	}

	private DefaultPartyUserPo getBy(String column, String value) {
		// The column is concatenated into the SQL, while the value is bound as a parameter. If
		// several rows match, the first one is returned; if none match, the result is null.
		List<DefaultPartyUserPo> list = jdbcTemplate.query("SELECT * FROM ibps_party_user WHERE " + column + " = ?", new BeanPropertyRowMapper<>(DefaultPartyUserPo.class), value);
		return list.isEmpty() ? null : list.get(0);
	}
}
