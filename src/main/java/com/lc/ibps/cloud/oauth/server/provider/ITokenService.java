/*
 * Declares the token endpoints under /token: issuing, switching to another user and leaving that
 * switch, verifying, listing and removing tokens.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.SwitchVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.entity.TokenParamVo;
import com.lc.ibps.cloud.oauth.entity.TokenVo;

/**
 * 认证中心接口
 */
@RequestMapping("/token")
@ResponseBody
public interface ITokenService {

	@PostMapping("/access")
	APIResult<TokenEntity> accessToken(AccessTokenVo accessTokenVo);

	@PostMapping("/switch")
	APIResult<TokenEntity> switchUser(SwitchVo switchVo);

	@PostMapping("/switch/exit")
	APIResult<TokenEntity> exitSwitchUser(SwitchVo switchVo);

	/**
	 * verify is overloaded and both forms take the access token. This form maps to GET
	 * /token/verify.
	 */
	@GetMapping("/verify")
	APIResult<String> verify(String accessToken);

	/**
	 * The /verify/context form adds flags for whether and how much context to return, plus a
	 * tenant id.
	 */
	@GetMapping("/verify/context")
	APIResult<String> verify(String accessToken, boolean needContext, boolean lightContext, String tenantId);

	/**
	 * Listing is paged by APIRequest, which defaults to page 1 of 10 rows.
	 */
	@PostMapping("/query")
	APIResult<APIPageList<TokenVo>> query(String accessToken, APIRequest request);

	/**
	 * TokenParamVo says which tokens to remove and whether they are access or refresh tokens.
	 */
	@PostMapping("/remove")
	APIResult<Void> remove(String accessToken, TokenParamVo tokenParamVo);
}
