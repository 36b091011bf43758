/*
 * Checks a login through the inherited login0 and, when it succeeds, stores the user's account in
 * Redis under a new state key from uuid(), returning that state to the caller. The key expires
 * after tokenConfig.getAcexpires() seconds. Any failure sets an illegal-login state and the
 * analysed cause on the result, and is logged.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * 用户登录：账号密码校验通过后发放登录状态码
 */
@Service
public class UserProvider extends BaseProvider implements IUserService {

	@Override
	public APIResult<String> login(LoginVo loginVo) {
		APIResult<String> result = new APIResult<>();
		try {
			PartyUserPo user = login0(loginVo);
			String state = uuid();
			// The key comes from AppConfig.getRedisKey, so with prefix p it reads
			// p:login.state:<state>. The static redisTemplateString must already have been set by
			// the RedisUtil constructor.
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey("login.state", state), user.getAccount(), tokenConfig.getAcexpires(), TimeUnit.SECONDS);
			result.setData(state);
		} catch (Exception e) {
			result.setState(StateEnum.ILLEGAL_LOGIN.getCode());
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("login failed:", e);
		}
		return result;
	}
}
