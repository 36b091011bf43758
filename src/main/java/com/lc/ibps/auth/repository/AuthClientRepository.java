/*
 * Loads a client row by id through JdbcTemplate and caches the result under the cache name client,
 * so repeated client checks can skip the database.
 */
package com.lc.ibps.auth.repository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.auth.persistence.entity.AuthClientPo;

@Repository
public class AuthClientRepository {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * @return 客户端，缓存于分区 client；不存在时为 null
	 */
	@Cacheable("client")
	public AuthClientPo getByClientId4Cache(String clientId) {
		// clientId is bound as a query parameter, and BeanPropertyRowMapper fills AuthClientPo by
		// matching snake_case columns to its properties.
		List<AuthClientPo> list = jdbcTemplate.query("SELECT * FROM ibps_auth_client WHERE client_id = ?", new BeanPropertyRowMapper<>(AuthClientPo.class), clientId);
		// When duplicate rows exist, only the first one is returned.
		return list.isEmpty() ? null : list.get(0);
	}
}
