/*
 * Declares one login operation whose result carries a state code for the authorization step.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;

public interface IUserService {

	/**
	 * @return 登录状态码，供申请授权码使用
	 */
	APIResult<String> login(LoginVo loginVo);
}
