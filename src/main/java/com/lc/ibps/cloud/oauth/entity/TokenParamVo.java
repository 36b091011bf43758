/*
 * Names the tokens to delete and whether they are access tokens or refresh tokens.
 */
package com.lc.ibps.cloud.oauth.entity;

import java.util.List;

/**
 * 令牌删除参数：type 为 token（访问令牌）或 refresh（刷新令牌）
 */
public class TokenParamVo {

	private List<String> tokens;
	private String type;

	public List<String> getTokens() {
		return tokens;
	}

	public void setTokens(List<String> tokens) {
		this.tokens = tokens;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
