/*
 * Declares the authorization endpoints under /authorize, each returning its result as the response
 * body.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AuthorizeCheckVo;
import com.lc.ibps.cloud.oauth.entity.AuthorizeVo;

/**
 * 授权中心接口
 */
@RequestMapping("/authorize")
@ResponseBody
public interface IAuthorizeService {

	@PostMapping("/apply")
	APIResult<String> authorize(AuthorizeVo authorizeVo);

	/**
	 * The only GET endpoint here. It maps to GET /authorize/3rd/apply and takes referer, client_id
	 * and redirect_uri.
	 */
	@GetMapping("/3rd/apply")
	APIResult<String> apply3rd(String referer, String client_id, String redirect_uri);

	@PostMapping("/3rd/loginState")
	APIResult<String> loginStateApply3rd(AuthorizeCheckVo authorizeCheckVo);
}
