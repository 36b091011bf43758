/*
 * Shared groundwork for the authentication providers. It checks a client's secret, scopes and
 * grant types against its cached row, verifies an account's password and status, and records token
 * keys in Redis. Both validate methods load the client through getClient before splitting the
 * client's comma-separated list. login0 reads the user without the cache and checks existence,
 * then the password hash, then the status. The token keys of one identity are kept in a Redis set
 * whose lifetime follows the refresh-token lifetime. That set is what lets single sign-on delete
 * every earlier token of the identity.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.constant.UserStatus;
import com.lc.ibps.auth.persistence.entity.AuthClientPo;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.provider.GenericProvider;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.impl.DefaultPartyUserRepositoryImpl;

/**
 * 认证提供者的公共部分：客户端校验、账号登录、令牌键的登记
 */
public class BaseProvider extends GenericProvider {

	private static final String MESSAGE_PREFIX = "com.lc.ibps.cloud.oauth.server.provider.BaseProvider.";

	@Resource
	protected AppConfig appConfig;

	@Resource
	protected TokenConfig tokenConfig;

	/**
	 * login0 looks users up through this field. The two fields below inject the same repository
	 * type.
	 */
	@Resource
	protected DefaultPartyUserRepositoryImpl partyUserRepository;

	@Resource
	protected DefaultPartyUserRepositoryImpl defaultPartyUserRepository;

	/** 员工状态与用户同表 */
	@Resource
	protected DefaultPartyUserRepositoryImpl partyEmployeeRepository;

	@Resource
	private AuthClientRepository authClientRepository;

	/**
	 * Returns a 32-character lowercase hex UUID without hyphens.
	 */
	protected String uuid() {
		return IdUtil.fastSimpleUUID();
	}

	protected void validateScope(String clientId, String scope) {
		validateScope(clientId, null, scope);
	}

	/**
	 * @param clientSecret 为 null 时不校验密钥
	 */
	protected void validateScope(String clientId, String clientSecret, String scope) {
		// The scope column is split on commas and trimmed, and the match is exact. "sso, api"
		// allows "sso" but not "SSO" or "ss".
		if (!StrUtil.splitTrim(getClient(clientId, clientSecret).getScope(), ',').contains(scope)) {
			throw new BaseException(StateEnum.ILLEGAL_SCOPE.getCode(), StateEnum.ILLEGAL_SCOPE.getText());
		}
	}

	protected void validateGrantType(String clientId, String grantType) {
		validateGrantType(clientId, null, grantType);
	}

	/**
	 * @param clientSecret 为 null 时不校验密钥
	 */
	protected void validateGrantType(String clientId, String clientSecret, String grantType) {
		// Same split-and-match rule as for scopes. For example, "code,password" rejects
		// "client_credentials".
		if (!StrUtil.splitTrim(getClient(clientId, clientSecret).getGrantTypes(), ',').contains(grantType)) {
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
	}

	private AuthClientPo getClient(String clientId, String clientSecret) {
		// The unknown-id check runs before the secret comparison, so an unknown id is reported as
		// unknown even when a secret is given.
		AuthClientPo client = authClientRepository.getByClientId4Cache(clientId);
		if (client == null) {
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET.getText());
		}
		// A null secret skips this check, while an empty string is still compared.
		if (clientSecret != null && !clientSecret.equals(client.getClientSecret())) {
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
		}
		return client;
	}

	/**
	 * 校验账号、密码及用户状态
	 */
	protected PartyUserPo login0(LoginVo loginVo) {
		// Read without the cache, so password and status changes take effect at once.
		PartyUserPo user = partyUserRepository.getByAccount(loginVo.getUsername());
		if (user == null) {
			throw new UnknownAccountException(I18nUtil.getMessage(MESSAGE_PREFIX + "login.ex.unknown"));
		}
		// The submitted password is hashed with SHA-256 and compared, case-sensitively, with the
		// stored lowercase hex digest. A null password throws NullPointerException inside the
		// hash.
		if (!EncryptUtil.encryptSha256(loginVo.getPassword()).equals(user.getPassword())) {
			throw new IncorrectCredentialsException(I18nUtil.getMessage(MESSAGE_PREFIX + "login.ex.incorrect"));
		}
		// Status checks run only after the password matches, so a wrong password is reported
		// before any lock or expiry. The comparison ignores case, and any status not listed below
		// lets the login through.
		String status = user.getStatus();
		if (UserStatus.INACTIVE.getValue().equalsIgnoreCase(status)) {
			throw new InactiveException(I18nUtil.getMessage(MESSAGE_PREFIX + "verifyStatus.ex.inactive"));
		} else if (UserStatus.LOCKED.getValue().equalsIgnoreCase(status)) {
			throw new LockedAccountException(I18nUtil.getMessage(MESSAGE_PREFIX + "verifyStatus.ex.locked"));
		} else if (UserStatus.EXPIRED.getValue().equalsIgnoreCase(status)) {
			throw new ExpiredAccountException(I18nUtil.getMessage(MESSAGE_PREFIX + "verifyStatus.ex.expired"));
		} else if (UserStatus.DISABLED.getValue().equalsIgnoreCase(status)) {
			throw new DisabledAccountException(I18nUtil.getMessage(MESSAGE_PREFIX + "verifyStatus.ex.disabled"));
		} else if (UserStatus.DELETED.getValue().equalsIgnoreCase(status)) {
			// A deleted account raises the same exception type as an unknown one, with its own
			// message.
			throw new UnknownAccountException(I18nUtil.getMessage(MESSAGE_PREFIX + "verifyStatus.ex.deleted"));
		}
		return user;
	}

	/**
	 * 把访问令牌及刷新令牌的键登记到身份的键集合 key
	 */
	protected void cacheKeys(String key, String atkey, String rtkey) {
		// One call adds both keys, and adding a member that is already in the set has no effect.
		RedisUtil.redisTemplate.opsForSet().add(key, atkey, rtkey);
		// The set lives for the refresh-token lifetime in seconds, and every call resets it. For
		// example, remind 604800 keeps the set seven days after the latest token.
		RedisUtil.redisTemplate.expire(key, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
	}

	/**
	 * 单点登录：先删除该身份已登记的令牌，再登记新令牌
	 */
	protected void cleanAndCacheKeys(String key, String atkey, String rtkey) {
		// Deletes every key listed in the set, meaning the earlier tokens of this identity, before
		// deleting the set itself, then registers the new pair. Deleting a key that has already
		// expired does nothing.
		Set<Object> keys = RedisUtil.redisTemplate.opsForSet().members(key);
		for (Object oldKey : keys) {
			RedisUtil.redisTemplate.delete(oldKey.toString());
		}
		RedisUtil.redisTemplate.delete(key);
		cacheKeys(key, atkey, rtkey);
	}
}
