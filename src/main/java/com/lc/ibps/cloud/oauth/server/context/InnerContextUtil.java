/*
 * Looks users up by account through the user repository bean, and builds the user context map that
 * a result carries back.
 */
package com.lc.ibps.cloud.oauth.server.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.impl.DefaultPartyUserRepositoryImpl;

/**
 * 用户上下文
 */
public class InnerContextUtil {

	/**
	 * @param fromCache 是否走用户缓存
	 * @return 登录对象账号对应的用户，不存在时为 null
	 */
	public static PartyUserPo getByAccount(LoginVo loginVo, boolean fromCache) {
		// Fetched from the container on every call, because this class is static and is not itself
		// a bean.
		DefaultPartyUserRepositoryImpl repository = AppUtil.getBean(DefaultPartyUserRepositoryImpl.class);
		// Both paths look up by the login object's username; fromCache chooses the cached lookup.
		return fromCache ? repository.getByAccount4Cache(loginVo.getUsername()) : repository.getByAccount(loginVo.getUsername());
	}

	/**
	 * 把上下文（租户、系统、账号、用户名、手机、邮箱，账号存在时还有用户id和姓名）放入 result
	 */
	public static void createContextData(String tenantId, String systemId, String account, APIResult<Map<String, Object>> result, String username, String mobile, String email) {
		// The six basic keys are always present, even when their values are null, and they keep
		// insertion order.
		Map<String, Object> context = new LinkedHashMap<>();
		context.put("tenantId", tenantId);
		context.put("systemId", systemId);
		context.put("account", account);
		context.put("username", username);
		context.put("mobile", mobile);
		context.put("email", email);
		// A blank account skips the lookup. Otherwise the cached lookup is used, and a missing
		// user simply leaves out userId and fullname.
		PartyUserPo user = StringUtil.isBlank(account) ? null : getByAccount(new LoginVo(account, null, null, null), true);
		if (user != null) {
			context.put("userId", user.getUserId());
			context.put("fullname", user.getFullname());
		}
		// Replaces any data already held in result.
		result.setData(context);
	}
}
