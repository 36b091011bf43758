/*
 * Issues, verifies, lists and revokes OAuth-style tokens that live only in Redis. accessToken
 * dispatches on grant_type to one genTokenBy* method, which validates its inputs, fills the
 * TokenEntity and writes an access-token hash, a refresh-token hash and a plain "0" marker key,
 * each with its own TTL. verify reads those hashes back to resolve a token to an account or client
 * id, and switchUser, exitSwitchUser, query and remove all call verify before touching Redis. In
 * accessToken, switchUser, exitSwitchUser and verify, the catch blocks replace the state only
 * while it is still SUCCESS, so a state set just before a throw is the one the caller sees.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.org.constant.UserStatus;
import com.lc.ibps.auth.constants.ApiGrantType;
import com.lc.ibps.auth.constants.GrantType;
import com.lc.ibps.auth.constants.Scope;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.entity.SwitchVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.entity.TokenParamVo;
import com.lc.ibps.cloud.oauth.entity.TokenVo;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExcessiveAttemptsException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredCredentialsException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.ManyIncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.oauth.server.context.InnerContextUtil;
import com.lc.ibps.cloud.oauth.server.event.SwitchUserEvent;
import com.lc.ibps.cloud.oauth.server.event.SwitchUserModel;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.components.httpclient.http.ApacheHttpClient;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.impl.DefaultPartyUserRepositoryImpl;
import com.lc.ibps.register.constants.RegDBConstants;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.DataType;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring service exposing the token endpoints, with Swagger metadata. Three Redis entries describe
 * one issued token: a hash under the "access.token" key holding grant.type, client.id,
 * client.secret, user.name, refresh.token, access.token and sometimes password or check.code; a
 * hash under the "refresh.token" key with the same identity fields; and a string "0" under the
 * access-token key plus a "0" suffix. The access hash expires after tokenConfig.getExpires()
 * seconds, while the refresh hash and the marker expire after getRemind() seconds.
 */
@Api(value = "token", tags= "认证中心")
@Service
public class TokenProvider extends BaseProvider implements ITokenService {
	
	/**
	 * Bound from user.client-encrypt.encrypt and false when the property is absent. When true,
	 * accessToken, switchUser and exitSwitchUser pass client_id and client_secret through
	 * EncryptUtil.decrypt before any comparison with the values stored in Redis.
	 */
	@Value("${user.client-encrypt.encrypt:false}")
	private boolean encryptEnabled;

	/**
	 * Builds a fresh result and token, then routes the request by grant type. The helper writes
	 * the token fields and any extra variables straight into these two objects. Every failure is
	 * caught here and turned into a state code plus a cause, so callers get an APIResult instead
	 * of an exception.
	 */
	@SuppressWarnings({"unchecked"})
	@ApiOperation(value = "申请access_token", notes="传入授权AppKey，申请access_token")
	public APIResult<TokenEntity> accessToken(
			@ApiParam(name="accessTokenVo", value="访问令牌请求对象", required=true) @RequestBody(required=true) AccessTokenVo accessTokenVo
			){
		if(logger.isDebugEnabled()){
			logger.debug("request access_token");
		}
		
		APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = accessTokenVo.getGrant_type();
			
			String clientId = accessTokenVo.getClient_id();
			String clientSecret = accessTokenVo.getClient_secret();
			//解密处理
			if (encryptEnabled) {
				// Only the client credentials are decrypted. username, password and refresh_token
				// are used exactly as sent.
				clientId = EncryptUtil.decrypt(clientId);
				clientSecret = EncryptUtil.decrypt(clientSecret);
			}
			String username = accessTokenVo.getUsername();
			String password = accessTokenVo.getPassword();
			// refresh_token is read only by the refresh_token grant, and authorize_code only by
			// the two authorization grants.
			String refreshToken = accessTokenVo.getRefresh_token();
			
			String authorizeCode = accessTokenVo.getAuthorize_code();
			
			String redirectUri = accessTokenVo.getRedirect_uri();
			
			TokenEntity token = new TokenEntity();
			
			if(logger.isDebugEnabled()){
				logger.debug("grant type is {}", grantType);
			}
			// The grant types match case-insensitively, so "Password_Credentials" takes the same
			// branch as "password_credentials".
			if("authorization_code".equalsIgnoreCase(grantType)) {
				this.genTokenByAuthorizationCode(clientId, clientSecret, authorizeCode, result, token);
			}else if("authorization_nfdw".equalsIgnoreCase(grantType)) {
				this.genTokenByAuthorizationNfdw(clientId, clientSecret, authorizeCode, result, token);
			}else if("password_credentials".equalsIgnoreCase(grantType)) {
				this.genTokenByPasswordCredentials(clientId, clientSecret, username, password, result, token);
			}else if("client_credentials".equalsIgnoreCase(grantType)) {
				this.genTokenByClientCredentials(clientId, clientSecret, result, token);
			} else if("refresh_token".equalsIgnoreCase(grantType)) {
				//实际上refresh_token的clientCredentials是可选的。
				this.genTokenByRefreshToken(username, password,clientId, clientSecret, refreshToken, result, token);
			} else {
				// The state is set before the throw because the generic catch below keeps any
				// state that is no longer SUCCESS. The caller therefore gets ILLEGAL_GRANT_TYPE
				// rather than ILLEGAL_REQUEST.
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			
			// These two lines run only if the helper returned normally. On any failure, data stays
			// unset and redirect_uri is not echoed back.
			result.setData(token);
			result.addVariable("redirect_uri", redirectUri);
		} catch (UnknownAccountException e) {
			// An unknown account maps to a "register first" state when
			// RegDBConstants.REGISTER_ENABLED is on, and to the plain unknown-account state
			// otherwise. Either way, this happens only if the helper had not already set a state.
			if(StateEnum.SUCCESS.getCode()==result.getState() && RegDBConstants.REGISTER_ENABLED){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_UNKOWN_REGISTER_FIRST.getCode());
			}else if(StateEnum.SUCCESS.getCode()==result.getState() ){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_UNKOWN.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (InactiveException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_INACTIVE.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (ExpiredAccountException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
			
		} catch (ExpiredCredentialsException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (DisabledAccountException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_DISABLED.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (IncorrectCredentialsException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (ManyIncorrectCredentialsException e) {
			// Too many wrong passwords yields a state asking the client to supply a validation
			// code. It differs from ExcessiveAttemptsException below, which reports the account as
			// locked.
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (ExcessiveAttemptsException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (LockedAccountException e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		} catch (Exception e) {
			// This catch is last, so only exceptions that matched none of the account-specific
			// catches above land here. They get ILLEGAL_REQUEST unless a helper had already stored
			// a more specific state.
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		}
		
		return result;
	}
	
	/**
	 * 切换用户。
	 * 使用授权码（authorization_code）或密码（password_credentials）方式获取的令牌，验证身份后可进行切换当前使用账户
	 */
	@SuppressWarnings("unchecked")
	@ApiOperation(value = "切换用户", notes="传入已授权凭证，申请access_token")
	public APIResult<TokenEntity> switchUser(
			@ApiParam(name="switchVo", value="切换用户请求对象", required=true) @RequestBody(required=true) SwitchVo switchVo
			){		
		// Runs in this order: verify the caller's token, check the grant type, match the client
		// against that token's hash, require a super user, refuse a token that is already
		// switched, then issue a token for the target username. A failure at any step stops the
		// ones after it.
		APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = switchVo.getGrant_type();
			
			String clientId = switchVo.getClient_id();
			String clientSecret = switchVo.getClient_secret();
			//解密处理
			if (encryptEnabled) {
				clientId = EncryptUtil.decrypt(clientId);
				clientSecret = EncryptUtil.decrypt(clientSecret);
			}
			String username = switchVo.getUsername();
			String accessToken = switchVo.getAccess_token();
			
			String tenantId = switchVo.getTenantId();
			
			//验证令牌
			APIResult<String> tkeyResult = this.verify(accessToken, false, false, tenantId);
			// When verify fails, its state is passed through and the cause comes from the i18n key
			// "state." plus that code, rather than from verify's own cause text.
			if(!tkeyResult.isSuccess()) {
				result.setState(tkeyResult.getState());
				result.setCause(I18nUtil.getMessage(StringUtil.build("state.", tkeyResult.getState())));
				return result;
			}
			
			// Only authorization_code and password_credentials may switch users. This
			// BaseException carries no prior setState, so the catch reports ILLEGAL_REQUEST with
			// the formatted message as cause.
			if(!"authorization_code".equalsIgnoreCase(grantType) && !"password_credentials".equalsIgnoreCase(grantType)) {
				throw new BaseException(StateEnum.ILLEGAL_SWITCHING_AUTH_TYPE_NOT_SUPPORT.getCode(), String.format(StateEnum.ILLEGAL_SWITCHING_AUTH_TYPE_NOT_SUPPORT.getText(), grantType), grantType);
			}
			
			// The client identity is taken from the caller's own token hash, so the client_id and
			// client_secret in the request must equal the ones that token was issued to.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object csObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.secret");
			if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(csObject)) {
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				throw new BaseException(StateEnum.EXPIRED_TOKEN.getCode(), StateEnum.EXPIRED_TOKEN.getText());
			}
			
			String cid = cidObject.toString();
			String cs = csObject.toString();
			
			if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
			}
			
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			if(BeanUtils.isEmpty(unObject)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
			}
			// The account that owns the current token, not the target username, must exist and be
			// a super user. An Assert failure here ends in the catch as ILLEGAL_REQUEST.
			PartyUserPo primaryUser = partyUserRepository.getByAccount(unObject.toString());
	        Assert.notNull(primaryUser, StateEnum.ILLEGAL_ACCOUNT_NOT_EXIST.getText(), StateEnum.ILLEGAL_ACCOUNT_NOT_EXIST.getCode());
			if(!primaryUser.isSuper()) {
				throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_NOT_ADMIN.getCode(), StateEnum.ILLEGAL_ACCOUNT_SWITCHING_NOT_ADMIN.getText());
			}
			
			// A token whose hash already has primary.refresh.token came from an earlier switch.
			// Refusing it keeps switches one level deep, so exiting always returns to the original
			// account.
			Object prtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "primary.refresh.token");
			if(BeanUtils.isNotEmpty(prtObject)) {
				throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_STATE.getCode(), StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_STATE.getText());
			}
			
			TokenEntity token = new TokenEntity();
			// The target username is passed unchanged. It is looked up only for uid and context,
			// so a username with no matching user still gets a token.
			this.genTokenByPrimaryAccessToken(grantType, clientId, clientSecret, accessToken, username, result, token);
			
			result.setData(token);
			
			//发事件记录日志
			SwitchUserModel model = new SwitchUserModel(primaryUser.getAccount(), primaryUser.getFullname(), username, tenantId);
			// The switch is published as a Spring application event carrying the primary account,
			// its full name, the target username and the tenant. Listeners are not part of this
			// class.
			SwitchUserEvent ev = new SwitchUserEvent(model);
			AppUtil.publishEvent(ev);
		} catch (Exception e) {
			// Any failure, including those thrown after state codes such as EXPIRED_TOKEN were
			// set, ends here. Only a still-successful state is replaced with ILLEGAL_REQUEST.
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("switch user failed:", e);
		}
		
		return result;
	}
	
	/**
	 * Reverses switchUser. After the same token, grant-type and client checks, it reads the
	 * primary.refresh.token that switchUser stored in the switched token's hash and refreshes it,
	 * which issues new tokens for the original account.
	 */
	@SuppressWarnings("unchecked")
	@ApiOperation(value = "退出切换用户", notes="传入已授权凭证，申请access_token")
	public APIResult<TokenEntity> exitSwitchUser(
			@ApiParam(name="switchVo", value="切换用户请求对象", required=true) @RequestBody(required=true) SwitchVo switchVo
			){		
		APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = switchVo.getGrant_type();
			
			String clientId = switchVo.getClient_id();
			String clientSecret = switchVo.getClient_secret();
			//解密处理
			if (encryptEnabled) {
				clientId = EncryptUtil.decrypt(clientId);
				clientSecret = EncryptUtil.decrypt(clientSecret);
			}
			String accessToken = switchVo.getAccess_token();
			String username = switchVo.getUsername();
			
			String tenantId = switchVo.getTenantId();
			//验证令牌
			APIResult<String> tkeyResult = this.verify(accessToken, false, false, tenantId);
			if(!tkeyResult.isSuccess()) {
				result.setState(tkeyResult.getState());
				result.setCause(I18nUtil.getMessage(StringUtil.build("state.", tkeyResult.getState())));
				return result;
			}
			
			if(!"authorization_code".equalsIgnoreCase(grantType) && !"password_credentials".equalsIgnoreCase(grantType)) {
				throw new BaseException(StateEnum.ILLEGAL_SWITCHING_AUTH_TYPE_NOT_SUPPORT.getCode(), String.format(StateEnum.ILLEGAL_SWITCHING_AUTH_TYPE_NOT_SUPPORT.getText(), grantType), grantType);
			}
			
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object csObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.secret");
			if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(csObject)) {
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				throw new BaseException(StateEnum.EXPIRED_TOKEN.getCode(), StateEnum.EXPIRED_TOKEN.getText());
			}
			
			String cid = cidObject.toString();
			String cs = csObject.toString();
			
			if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
			}
			
			// Without a stored primary refresh token this token was never switched, so there is
			// nothing to exit and ILLEGAL_ACCOUNT_SWITCHING_CANNOT_QUIT is raised.
			Object prtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "primary.refresh.token");
			if(BeanUtils.isEmpty(prtObject)) {
				throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_QUIT.getCode(), StateEnum.ILLEGAL_ACCOUNT_SWITCHING_CANNOT_QUIT.getText());
			}
			TokenEntity token = new TokenEntity();
			// isValidComplex is false, so the refresh skips the request client and password
			// checks. The null password and the username argument are then never compared against
			// the primary refresh hash.
			this.genTokenByRefreshToken(username, null, clientId, clientSecret, prtObject.toString(), false,result, token);
			
			result.setData(token);
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("exit switch user failed:", e);
		}
		
		return result;
	}
	
	/**
	 * Issues a token for another account while keeping a link back to the caller. It verifies the
	 * primary token again and reads its refresh token. It then writes new access and refresh
	 * hashes for username that both carry primary.refresh.token. The primary token's own Redis
	 * entries are left untouched.
	 */
	@SuppressWarnings({"unchecked"})
	private void genTokenByPrimaryAccessToken(String grantType, String clientId, String clientSecret, String primaryAccessToken, String username, APIResult<TokenEntity> result, TokenEntity token) {
		//验证令牌
		APIResult<String> tkeyResult = this.verify(primaryAccessToken);
		// The verify cause is already resolved text, so NotRequiredI18nException is used to keep
		// that message as it is.
		if(!tkeyResult.isSuccess()) {
			result.setState(tkeyResult.getState());
			throw new NotRequiredI18nException(tkeyResult.getState(), tkeyResult.getCause());
		}
				
		String atkey = appConfig.getRedisKey("access.token", primaryAccessToken);
		String jatkey = appConfig.getRedisKey("access.token", primaryAccessToken, "0");
		
		// The primary token's refresh token is what exitSwitchUser will later refresh. Without it
		// there is nothing to return to, so the token is treated as expired.
		Object rtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
		if(BeanUtils.isEmpty(rtObject)) {
			result.setState(StateEnum.EXPIRED_TOKEN.getCode());
			throw new BaseException(StateEnum.EXPIRED_TOKEN.getCode(), StateEnum.EXPIRED_TOKEN.getText());
		}
		String primaryRefreshToken = rtObject.toString();
		
		// Unlike genTokenByRefreshToken, this method issues a new refresh token and remind_in
		// unconditionally, whatever tokenConfig.isRefreshCycle() says.
		token.setAccess_token(this.uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(this.uuid());
		token.setPrimary_refresh_token(primaryRefreshToken);
		token.setRemind_in(tokenConfig.getRemind());
		//响应uid
		PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(username, null, null, null), true);
		// The uid is set only when the account exists and isResponseUid is on. A missing user is
		// not an error here.
		if(BeanUtils.isNotEmpty(user) && tokenConfig.isResponseUid()) {
			token.setUid(user.getUserId());
		}
		
		//查看是否需要携带上下文信息
		boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
		// Context is added only when the user.context.default property is true and the user
		// exists. systemId comes from the X-Authorization-systemid header, and a failed context
		// build aborts the switch with that result's state.
		if(needContext && BeanUtils.isNotEmpty(user)) {
			String systemId = this.getRequest().getHeader("X-Authorization-systemid");
			//如果需要带上systemId,则把systemId当作变量放在结果里
			result.addVariable("systemId", systemId);
			String mobile = user != null ? user.getMobile() : "";
			result.addVariable("mobile", mobile);
			String email = user != null ? user.getEmail() : "";
			result.addVariable("email", email);
			APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
			InnerContextUtil.createContextData(user.getTenantId(), systemId, username, contextResult, username, mobile, email);
			if (!contextResult.isSuccess()) {
				throw new BaseException(contextResult.getState(), contextResult.getCause());
			}
			result.addVariable("context", contextResult.getData());
		}
		
		// atkey is reused for the new access token, so the primary token's key computed earlier is
		// no longer referenced after this point.
		atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", grantType);
		
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "primary.refresh.token", primaryRefreshToken);
		
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", username);
		
		// The new access hash lives tokenConfig.getExpires() seconds. The refresh hash and marker
		// below live getRemind() seconds.
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		
		jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		// The "0" marker outlives the access hash whenever remind exceeds expires. verify uses it
		// to report EXPIRED_TOKEN instead of ILLEGAL_TOKEN. For example, with expires 7200 and
		// remind 14400, a token checked 10000 seconds after issue comes back expired.
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", grantType);
		
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "primary.refresh.token", primaryRefreshToken);
		
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", username);
		
		// The refresh hash uses the remind TTL, so the switched session can be refreshed until
		// then even though the access token expires sooner.
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		// The per-account key is built from the target username. Whether cleanAndCacheKeys or
		// cacheKeys records the new keys depends on the single flag of the grant's config.
		// client_credentials cannot reach this method, so only two grants are handled.
		if("authorization_code".equalsIgnoreCase(grantType)) {
			String key = appConfig.getRedisKey("key", username);
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}	
		} else if("password_credentials".equalsIgnoreCase(grantType)) {
			String key = appConfig.getRedisKey("key", username);
			if(tokenConfig.getAuthorizationPassword().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}	
		}
	}
	
	/**
	 * Entry point for the refresh_token grant. It always turns on the complex checks that
	 * exitSwitchUser skips.
	 */
	@SuppressWarnings({"unchecked"})
	private void genTokenByRefreshToken(String username, String password, String clientId, String clientSecret, String refreshToken, APIResult<TokenEntity> result, TokenEntity token) {
		this.genTokenByRefreshToken(username,password, clientId, clientSecret, refreshToken, true, result, token);
	}
	
	/**
	 * Rotates a refresh token. It loads the stored hash, applies the checks for the stored grant
	 * type, deletes the old access and refresh hashes, and writes new ones for a fresh access
	 * token. The grant type comes from Redis, not the request, so one refresh path serves all
	 * grants.
	 */
	@SuppressWarnings("unchecked")
	private void genTokenByRefreshToken(String username, String password, String clientId, String clientSecret, String refreshToken, boolean isValidComplex, APIResult<TokenEntity> result, TokenEntity token) {
		if(StringUtil.isBlank(refreshToken)) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			throw new BaseException(StateEnum.ILLEGAL_TOKEN.getCode(), StateEnum.ILLEGAL_TOKEN.getText());
		}
		
		// A blank token and an unknown or expired refresh key both report ILLEGAL_TOKEN.
		String rtkey = appConfig.getRedisKey("refresh.token", refreshToken);
		if(!RedisUtil.redisTemplate.hasKey(rtkey)) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			throw new BaseException(StateEnum.ILLEGAL_TOKEN.getCode(), StateEnum.ILLEGAL_TOKEN.getText());
		}
				
		Object gtObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "grant.type");
		Object atObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "access.token");
		Object cidObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.id");
		Object csObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.secret");
		Object unObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "user.name");
		// password is present only in hashes written by the password_credentials grant. The other
		// branches never read it.
		Object pObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "password");
		
		// A refresh hash without grant.type cannot be routed, so it is reported as an illegal
		// login state.
		if(BeanUtils.isEmpty(gtObject)) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
		}
		
		String gt = gtObject.toString();
		
		String cid =null;
		String cs = null;
		String un = null;
		String p = null;
		
		// Refreshing is refused if the stored grant has since been disabled in tokenConfig. The
		// authorization_code and authorization_nfdw branches both test
		// getAuthorizationCode().isEnable().
		if("authorization_code".equalsIgnoreCase(gt)) {
			//认证码模式
			if(!tokenConfig.getAuthorizationCode().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			
			cid = cidObject.toString();
			cs = csObject.toString();
			// Client checks apply only when the caller requested them and refreshTokenValidComplex
			// is on. Otherwise the stored client id and secret are carried forward without
			// comparing them with the request.
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				//若需要并开启了，需要判断必须要两者，否则返回错误客户端信息不完整
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
				}
			
				if(!clientId.equals(cid) || !clientSecret.equals(cs)){
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
				}
			}	
			// The account comes from the stored hash, so a username sent with the request does not
			// change whose token is issued.
			un = unObject.toString();
			
			// A vanished account stops the refresh with ILLEGAL_ACCOUNT_PASSWORD as the reported
			// state.
			PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(un, null, null, null), true);
			//判断用户是否存在
			if(BeanUtils.isEmpty(user)) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
			}
			
			if(tokenConfig.isResponseUid()) {
				token.setUid(user.getUserId());
			}
			
			//查看是否需要携带上下文信息
			boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
			if(needContext && BeanUtils.isNotEmpty(user)) {
				String systemId = this.getRequest().getHeader("X-Authorization-systemid");
				//如果需要带上systemId,则把systemId当作变量放在结果里
				result.addVariable("systemId", systemId);
				String mobile = user != null ? user.getMobile() : "";
				result.addVariable("mobile", mobile);
				String email = user != null ? user.getEmail() : "";
				result.addVariable("email", email);
				APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
				InnerContextUtil.createContextData(user.getTenantId(), systemId, un, contextResult, un, mobile, email);
				if (!contextResult.isSuccess()) {
					throw new BaseException(contextResult.getState(), contextResult.getCause());
				}
				result.addVariable("context", contextResult.getData());
			}
					
		}else if("authorization_nfdw".equalsIgnoreCase(gt)) {
			// This branch reads no client fields, so cid and cs stay null and the new hashes get
			// only user.name for identity.
			if(!tokenConfig.getAuthorizationCode().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			
			un = unObject.toString();
			
			PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(un, null, null, null), true);
			//判断用户是否存在
			if(BeanUtils.isEmpty(user)) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
			}
			
			if(tokenConfig.isResponseUid()) {
				token.setUid(user.getUserId());
			}
			
			//查看是否需要携带上下文信息
			boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
			if(needContext && BeanUtils.isNotEmpty(user)) {
				String systemId = this.getRequest().getHeader("X-Authorization-systemid");
				//如果需要带上systemId,则把systemId当作变量放在结果里
				result.addVariable("systemId", systemId);
				String mobile = user != null ? user.getMobile() : "";
				result.addVariable("mobile", mobile);
				String email = user != null ? user.getEmail() : "";
				result.addVariable("email", email);
				APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
				InnerContextUtil.createContextData(user.getTenantId(), systemId, un, contextResult, un, mobile, email);
				if (!contextResult.isSuccess()) {
					throw new BaseException(contextResult.getState(), contextResult.getCause());
				}
				result.addVariable("context", contextResult.getData());
			}

		}else if("password_credentials".equalsIgnoreCase(gt)) {
			//密码模式
			if(!tokenConfig.getAuthorizationPassword().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			
			// The password branch reads client id, client secret, user.name and the stored
			// password from the old hash. It carries all four into the new hashes.
			cid = cidObject.toString();
			cs = csObject.toString();
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				//若需要并开启了，需要判断必须要两者，否则返回错误客户端信息不完整
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
				}
			
				if(!clientId.equals(cid) || !clientSecret.equals(cs)){
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
				}
			}
			
			un = unObject.toString();
			// p is the password value written into the hash when the token was first issued, and
			// it is copied forward unchanged.
			p = pObject.toString();
			
			// With complex checks on, the refresh request must repeat the username and password,
			// and both must match what the token was issued to.
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				//若需要并开启了
				if(StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
					result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
					throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_INCOMPLETE_INFORMATION.getCode(), StateEnum.ILLEGAL_ACCOUNT_INCOMPLETE_INFORMATION.getText());
				}
			
				// The supplied password is hashed with EncryptUtil.encryptSha256 and compared to
				// the stored field. A correct username with a wrong password fails the same way as
				// a wrong username.
				if(!username.equals(un) || !(EncryptUtil.encryptSha256(password)).equals(p)){
					result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
					throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_INFORMATION_NOT_MATCH.getCode(), StateEnum.ILLEGAL_ACCOUNT_INFORMATION_NOT_MATCH.getText());
				}
			}
			
			PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(un, null, null, null), true);
			//判断用户是否存在
			if(BeanUtils.isEmpty(user)) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
				throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_INCOMPLETE_INFORMATION.getCode(),StateEnum.ILLEGAL_ACCOUNT_INCOMPLETE_INFORMATION.getText());
			}
			
			if(tokenConfig.isResponseUid()) {
				token.setUid(user.getUserId());
			}
			// This branch builds context whenever the user exists. It does not consult the
			// user.context.default property as the other branches do.
			if(BeanUtils.isNotEmpty(user)) {
				String systemId = this.getRequest().getHeader("X-Authorization-systemid");
				//如果需要带上systemId,则把systemId当作变量放在结果里
				result.addVariable("systemId", systemId);
				String mobile = user != null ? user.getMobile() : "";
				result.addVariable("mobile", mobile);
				String email = user != null ? user.getEmail() : "";
				result.addVariable("email", email);
				APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
				InnerContextUtil.createContextData(user.getTenantId(), systemId, un, contextResult, un, mobile, email);
				if (!contextResult.isSuccess()) {
					throw new BaseException(contextResult.getState(), contextResult.getCause());
				}
				result.addVariable("context", contextResult.getData());
			}
			
		}else if("client_credentials".equalsIgnoreCase(gt)) {
			//验证client模式
			if(!tokenConfig.getAuthorizationClient().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			
			// The client_credentials branch loads no user, so no uid or context is added.
			cid = cidObject.toString();
			cs = csObject.toString();
			
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				//若需要并开启了，需要判断必须要两者，否则返回错误客户端信息不完整
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
				}

				if(!clientId.equals(cid) || !clientSecret.equals(cs)){
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
				}
			}
		}else {
			// A stored grant type outside the four known ones cannot be refreshed.
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		// The new access token lives tokenConfig.getExpires() seconds, the same as at first issue.
		token.setAccess_token(this.uuid());
		token.setExpires_in(tokenConfig.getExpires());
		
		// With refresh cycling off, no new refresh token is returned. Because the old refresh hash
		// is deleted below, the new access token then cannot be refreshed again.
		if(tokenConfig.isRefreshCycle()) {
			token.setRefresh_token(this.uuid());
			token.setRemind_in(tokenConfig.getRemind());
		}
		
		//删除旧数据
		String atkey = appConfig.getRedisKey("access.token", atObject.toString());
		// The old access hash and refresh hash are removed, but the old access token's "0" marker
		// is kept. Until that marker expires, verify reports the old token as EXPIRED_TOKEN rather
		// than ILLEGAL_TOKEN.
		RedisUtil.redisTemplate.delete(atkey);
		
		RedisUtil.redisTemplate.delete(rtkey);
			
		//重新生成数据
		atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		// The new access hash keeps the original grant type, so later refreshes take the same
		// branch again.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", gt);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		
		// The marker and the new refresh hash are written only when cycling is on. Without
		// cycling, the new access token reports ILLEGAL_TOKEN after it expires, not EXPIRED_TOKEN.
		if(tokenConfig.isRefreshCycle()) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
			
			String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
			RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
			RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
			
			rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", gt);
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		}
		
		// Which identity fields are copied depends on the grant: client and user for
		// authorization_code, user only for authorization_nfdw, user with password and client for
		// password_credentials, and client only for client_credentials.
		if("authorization_code".equalsIgnoreCase(gt)) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
			
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
			}
		} else if("authorization_nfdw".equalsIgnoreCase(gt)) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
			
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
			}
		} else if("password_credentials".equalsIgnoreCase(gt)) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "password", p);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", p);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
			}
		} else if("client_credentials".equalsIgnoreCase(gt)) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
			}
		}
		
		// The refresh TTL is reapplied only when a new refresh hash was written. Otherwise rtkey
		// still names the deleted hash.
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		if(tokenConfig.isRefreshCycle()) {
			RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		}
		
		// The per-account bookkeeping follows the same grants as issuance. Users are keyed by the
		// stored account, and client tokens by the clientId argument.
		if("authorization_code".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", un);
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}	
		} else if("authorization_nfdw".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", un);
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}	
		} else if("password_credentials".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", un);
			if(tokenConfig.getAuthorizationPassword().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}
		} else if("client_credentials".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", clientId);
			if(tokenConfig.getAuthorizationClient().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}
		}
	}
	
	/**
	 * Exchanges a stored authorization code for tokens. The code's Redis hash must exist and name
	 * the requesting client, and the client must then pass the inherited scope (SSO) and
	 * grant-type (CODE) checks. The code is deleted only after the user context succeeds, so a
	 * failed context build leaves it usable for a retry.
	 */
	@SuppressWarnings({"unchecked", "static-access"})
	private void genTokenByAuthorizationCode(String clientId, String clientSecret, String authorizeCode, APIResult<TokenEntity> result, TokenEntity token) {
		if(!tokenConfig.getAuthorizationCode().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		
		if(StringUtil.isBlank(authorizeCode) || StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
		}
		
		String ackey = appConfig.getRedisKey("authorize.code", authorizeCode);
		// A missing code key means the code was never issued, was already used, or has expired.
		// All three report ILLEGAL_LOGIN_STATE.
		if(!RedisUtil.redisTemplate.hasKey(ackey)) {
			if(logger.isWarnEnabled()){
				logger.warn("mode={}, authorize code not found", "authorize.code");
			}
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
		}
		
		// The code hash holds only client.id and user.name. The client secret is not compared here
		// and is checked only through validateScope and validateGrantType.
		Object cidObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "client.id");
		Object unObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "user.name");
		
		if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(unObject)) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
		}
		
		String cid = cidObject.toString();
		// cid is compared against clientId and not the other way round, so the blank check above
		// already guarantees clientId is non-null.
		if(!cid.equals(clientId)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
		}
				
		//验证scope及授权类型 验证Scope及GrantType
		this.validateScope(clientId, clientSecret, Scope.SSO.getValue());
		// Both checks take the client secret. Any exception they throw is mapped by accessToken's
		// catch blocks.
		this.validateGrantType(clientId, clientSecret, GrantType.CODE.getValue());
		
		// The response gets new random access and refresh tokens from the inherited uuid helper,
		// with expiry and remind periods taken from tokenConfig.
		token.setAccess_token(this.uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(this.uuid());
		token.setRemind_in(tokenConfig.getRemind());
		
		// A separate random code goes back to the caller as a result variable and is stored as
		// check.code in the access hash.
		String code = this.uuid();
		result.addVariable("code", code);
		
		String un = unObject.toString();
		
		//先查询user，如果有，再创建上下文
		PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(un, null, null, null), true);
		// A missing account does not fail this grant. The uid and context are simply left out.
		if(BeanUtils.isNotEmpty(user) && tokenConfig.isResponseUid()) {
			token.setUid(user.getUserId());
		}
		
		//查看是否需要携带上下文信息
		boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
		if(needContext && BeanUtils.isNotEmpty(user)) {
			String systemId = this.getRequest().getHeader("X-Authorization-systemid");
			//如果需要带上systemId,则把systemId当作变量放在结果里
			result.addVariable("systemId", systemId);
			String mobile = user != null ? user.getMobile() : "";
			result.addVariable("mobile", mobile);
			String email = user != null ? user.getEmail() : "";
			result.addVariable("email", email);
			APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
			
			
			InnerContextUtil.createContextData(user.getTenantId(), systemId, un, contextResult, un, mobile, email);
			if (!contextResult.isSuccess()) {
				throw new BaseException(contextResult.getState(), contextResult.getCause());
			}
			result.addVariable("context", contextResult.getData());
		}
					
		//Redis清除认证码
		RedisUtil.redisTemplate.delete(ackey);
		
		//Redis缓存access_token refresh_token
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		// The authorization code was deleted just above, after the context step, so it can be
		// exchanged once and is gone before any token data is written.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "authorization_code");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		// check.code ties the returned code variable to this access token. Only this grant and
		// authorization_nfdw store it.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "check.code", code);
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		
		// The marker gets the remind TTL and lets verify report this token as expired, not
		// unknown, after its access hash lapses.
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "authorization_code");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		// The per-account key is built from the account named in the code hash, not from any
		// username in the request.
		String key = appConfig.getRedisKey("key", un);
		
		if(tokenConfig.getAuthorizationCode().isSingle()) {
			this.cleanAndCacheKeys(key, atkey, rtkey);
		}else{
			this.cacheKeys(key, atkey, rtkey);
		}
		
	}

	/*
	 * 以外部令牌作为access_token，通过nfdw.oauth.token.url查询账户后缓存令牌信息
	 */
	private void genTokenByAuthorizationNfdw(String clientId, String clientSecret, String authorizeCode, APIResult<TokenEntity> result, TokenEntity token) {
		// authorization_nfdw uses the authorization_code config for both its enable switch and its
		// single flag.
		if(!tokenConfig.getAuthorizationCode().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		
		// The blank check is here because the external lookup below needs a token for its request
		// header.
		if(StringUtil.isBlank(authorizeCode) ) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException("用户未登录");
		}
		
		// The URL comes from the nfdw.oauth.token.url property. The code is sent in the
		// "access-token" header of a GET request.
		String verifyTokenUrl = AppUtil.getProperty("nfdw.oauth.token.url", String.class);
		String responseData = ApacheHttpClient.doGet(verifyTokenUrl, ApacheHttpClient.HearderBuilder.create().add("access-token", authorizeCode).build());
      
        // The account is read from data.user.account in the JSON reply. If data or user is
        // missing, the casts yield null and the call that follows throws, which accessToken
        // reports as ILLEGAL_REQUEST.
        Map<String,Object> response = JacksonUtil.toMap(responseData);
        Map<String,Object> data = (Map<String,Object>)response.get("data");
        Map<String,Object> user = (Map<String,Object>)data.get("user");
        String account = (String)user.get("account");
        DefaultPartyUserRepositoryImpl defaultPartyUserRepository = AppUtil.getBean(DefaultPartyUserRepositoryImpl.class);
		DefaultPartyUserPo partyUserPo= defaultPartyUserRepository.getByAccount(account);
		// Tokens are issued only when the account exists locally. Otherwise control falls through
		// to the UnknownAccountException at the end.
		if(BeanUtils.isNotEmpty(partyUserPo)) {
			if(tokenConfig.isResponseUid()) {
				token.setUid(partyUserPo.getId());
			}
			// The externally issued token becomes the local access token unchanged, so both
			// systems recognise the same string. Only the refresh token is newly generated.
			token.setAccess_token(authorizeCode);
			token.setExpires_in(tokenConfig.getExpires());
			token.setRefresh_token(this.uuid());
			token.setRemind_in(tokenConfig.getRemind());
			
			String code = this.uuid();
			result.addVariable("code", code);
			
			//查看是否需要携带上下文信息
			boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
			if(needContext && BeanUtils.isNotEmpty(partyUserPo)) {
				String systemId = this.getRequest().getHeader("X-Authorization-systemid");
				//如果需要带上systemId,则把systemId当作变量放在结果里
				result.addVariable("systemId", systemId);
				String mobile = partyUserPo != null ? partyUserPo.getMobile() : "";
				result.addVariable("mobile", mobile);
				String email = partyUserPo != null ? partyUserPo.getEmail() : "";
				result.addVariable("email", email);
				APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
				
				InnerContextUtil.createContextData(partyUserPo.getTenantId(), systemId, account, contextResult, account, mobile, email);
				if (!contextResult.isSuccess()) {
					throw new BaseException(contextResult.getState(), contextResult.getCause());
				}
				result.addVariable("context", contextResult.getData());
			}
			//Redis缓存access_token refresh_token
			String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
			RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "authorization_nfdw");
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", account);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
			RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
			RedisUtil.redisTemplate.opsForHash().put(atkey, "check.code", code);
			RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
			
			String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
			RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
			RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
			
			String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "authorization_nfdw");
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", account);
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
			RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
			
			String key = appConfig.getRedisKey("key", account);
			
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				this.cleanAndCacheKeys(key, atkey, rtkey);
			}else{
				this.cacheKeys(key, atkey, rtkey);
			}
			return;
		}
		// Reached only when the account has no local user. accessToken maps this exception to the
		// unknown-account or register-first state.
		throw new UnknownAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.login.ex.unknown"));

	}
	
	/**
	 * Builds the same Redis entries as genTokenByAuthorizationNfdw without a TokenEntity or
	 * APIResult, and does not check whether the grant is enabled. The 4-argument verify calls it
	 * to adopt an unseen external token on the fly. It also writes no per-account key bookkeeping.
	 */
	@SuppressWarnings("unchecked")
	private void genTokenByNfdw(String clientId, String clientSecret, String authorizeCode) {
		if(StringUtil.isBlank(authorizeCode) ) {
			throw new BaseException("用户未登录");
		}
		
		String verifyTokenUrl = AppUtil.getProperty("nfdw.oauth.token.url", String.class);
		String responseData = ApacheHttpClient.doGet(verifyTokenUrl, ApacheHttpClient.HearderBuilder.create().add("access-token", authorizeCode).build());
      
        Map<String,Object> response = JacksonUtil.toMap(responseData);
        Map<String,Object> data = (Map<String,Object>)response.get("data");
        Map<String,Object> user = (Map<String,Object>)data.get("user");
        String account = (String)user.get("account");
        DefaultPartyUserRepositoryImpl defaultPartyUserRepository = AppUtil.getBean(DefaultPartyUserRepositoryImpl.class);
		DefaultPartyUserPo partyUserPo= defaultPartyUserRepository.getByAccount(account);
		
		// Failures throw straight out to the caller, which is how verify detects that the external
		// service did not accept the token.
		if(BeanUtils.isEmpty(partyUserPo)) {
			throw new UnknownAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.login.ex.unknown"));
		}
			
		String code = this.uuid();
		String refreshToken = this.uuid();
		
		//查看是否需要携带上下文信息
		boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
		// The context is built only for its side effects and its success check. Nothing from it is
		// returned, because this method has no result object.
		if(needContext && BeanUtils.isNotEmpty(partyUserPo)) {
			String systemId = this.getRequest().getHeader("X-Authorization-systemid");
			String mobile = partyUserPo != null ? partyUserPo.getMobile() : "";
			String email = partyUserPo != null ? partyUserPo.getEmail() : "";
			APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
			InnerContextUtil.createContextData(partyUserPo.getTenantId(), systemId, account, contextResult, account, mobile, email);
			if (!contextResult.isSuccess()) {
				throw new BaseException(contextResult.getState(), contextResult.getCause());
			}
		}

		//Redis缓存access_token refresh_token
		String atkey = appConfig.getRedisKey("access.token", authorizeCode);
		// Keyed by the external token itself, so the verify that called this method finds the hash
		// under the same atkey it already computed.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "authorization_nfdw");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", account);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", refreshToken);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", authorizeCode);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "check.code", code);
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		
		String jatkey = appConfig.getRedisKey("access.token", authorizeCode, "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		String rtkey = appConfig.getRedisKey("refresh.token", refreshToken);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "authorization_nfdw");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", account);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", authorizeCode);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", refreshToken);
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);

	}
	
	/**
	 * Issues tokens to a client with no user. The client id and secret must be non-blank and pass
	 * the inherited SSO scope and CLIENT grant checks, and the stored hashes carry no user.name.
	 */
	@SuppressWarnings({"unchecked", "static-access"})
	private void genTokenByClientCredentials(String clientId, String clientSecret, APIResult<TokenEntity> result, TokenEntity token) {
		//验证client模式
		if(!tokenConfig.getAuthorizationClient().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		
		// This blank check reports ILLEGAL_CLIENT_ID_SECRET_EMPTY. The other grants use the "not
		// complete" variant instead.
		if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_EMPTY.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_EMPTY.getText());
		}
		
		//验证scope及授权类型 验证Scope及GrantType
		this.validateScope(clientId, clientSecret, Scope.SSO.getValue());
		this.validateGrantType(clientId, clientSecret, GrantType.CLIENT.getValue());
		
		// A refresh token is issued here as well, so client tokens can be renewed through the
		// refresh_token grant.
		token.setAccess_token(this.uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(this.uuid());
		token.setRemind_in(tokenConfig.getRemind());
		
		//Redis缓存access_token refresh_token
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "client_credentials");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "client_credentials");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		// Per-client bookkeeping is keyed by clientId, and single mode is controlled by the client
		// config rather than the password config.
		String key = appConfig.getRedisKey("key", clientId);
		if(tokenConfig.getAuthorizationClient().isSingle()) {
			this.cleanAndCacheKeys(key, atkey, rtkey);
		}else{
			this.cacheKeys(key, atkey, rtkey);
		}
	}
	
	/**
	 * Exchanges a username and password for tokens. It checks that the grant is enabled, that all
	 * four values are non-blank, then the inherited SSO scope and PASSWORD grant checks, and
	 * finally login0. That order means credentials are checked only after the client is accepted.
	 */
	@SuppressWarnings({"unchecked", "static-access"})
	private void genTokenByPasswordCredentials(String clientId, String clientSecret, String username, String password, APIResult<TokenEntity> result, TokenEntity token) {
		//密码模式
		if(!tokenConfig.getAuthorizationPassword().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		
		if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getCode(),StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_COMPLETE.getText());
		}
		
		// Blank account or password reports ILLEGAL_ACCOUNT_PASSWORD, checked before any scope or
		// login call.
		if(StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
			result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			throw new BaseException(StateEnum.ILLEGAL_ACCOUNT_OR_PASSWORD_EMPTY.getCode(), StateEnum.ILLEGAL_ACCOUNT_OR_PASSWORD_EMPTY.getText());
		}
		
		//验证scope及授权类型 验证Scope及GrantType
		this.validateScope(clientId, clientSecret, Scope.SSO.getValue());
		this.validateGrantType(clientId, clientSecret, GrantType.PASSWORD.getValue());
		
		// login0 supplies the user. Its account-status and credential exceptions reach
		// accessToken's dedicated catch blocks.
		PartyUserPo user = this.login0(new LoginVo(username, password, null, null));
				
		token.setAccess_token(this.uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(this.uuid());
		token.setRemind_in(tokenConfig.getRemind());
		
		if(tokenConfig.isResponseUid()) {
			token.setUid(user.getUserId());
		}
		//查看是否需要携带上下文信息
		boolean needContext = AppUtil.getProperty("user.context.default", Boolean.class, false);
		if(needContext && BeanUtils.isNotEmpty(user)) {
			String systemId = this.getRequest().getHeader("X-Authorization-systemid");
			//如果需要带上systemId,则把systemId当作变量放在结果里
			result.addVariable("systemId", systemId);
			String mobile = user != null ? user.getMobile() : "";
			result.addVariable("mobile", mobile);
			String email = user != null ? user.getEmail() : "";
			result.addVariable("email", email);
			APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
			InnerContextUtil.createContextData(user.getTenantId(), systemId, username, contextResult, username, mobile, email);
			if (!contextResult.isSuccess()) {
				throw new BaseException(contextResult.getState(), contextResult.getCause());
			}
			result.addVariable("context", contextResult.getData());
		}
		//Redis缓存access_token refresh_token
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "password_credentials");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", username);
		// The stored password is user.getPassword() from login0, not the request password. The
		// refresh path compares it with encryptSha256 of the password supplied then.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "password", user.getPassword());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires().intValue(), TimeUnit.SECONDS);
		
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "password_credentials");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", username);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", user.getPassword());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind().intValue(), TimeUnit.SECONDS);
		
		// The per-account key uses the username as sent, and the password config's single flag
		// picks cleanAndCacheKeys or cacheKeys.
		String key = appConfig.getRedisKey("key", username);
		
		if(tokenConfig.getAuthorizationPassword().isSingle()) {
			this.cleanAndCacheKeys(key, atkey, rtkey);
		}else{
			this.cacheKeys(key, atkey, rtkey);
		}
	}
	
	
	/**
	 * 验证token,若成功写入accessToken，对应的类型，id，
	 * <br>并把对应的信息*/
	@SuppressWarnings({"unchecked"})
	@Override
	@ApiOperation(value = "校验令牌", notes="传入令牌")
	public APIResult<String> verify(
			@ApiParam(name="access_token", value="访问令牌", required=true) @RequestParam(name="access_token", required=true) String accessToken
			){
		if(logger.isDebugEnabled()){
			logger.debug("verify access_token");
		}
		
		APIResult<String> result = new APIResult<String>();
		try {
			// Resolves a token to an identity. It first separates live, expired, temporarily
			// limited and unknown tokens, then returns the account for user grants or the client
			// id for client grants, with grant.type and clientId added as variables.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			String jatkey = appConfig.getRedisKey("access.token", accessToken, "0");
			
			if(logger.isDebugEnabled()){
				logger.debug("verify accessToken, atkey has {}, jatkey has {}.", RedisUtil.redisTemplate.hasKey(atkey), RedisUtil.redisTemplate.hasKey(jatkey));
			}
			
			// The access hash missing while the "0" marker remains means the token expired
			// recently. A "login.temporary" key instead means the token is limited to a temporary
			// login.
			if(!RedisUtil.redisTemplate.hasKey(atkey)) {
				if(RedisUtil.redisTemplate.hasKey(jatkey)) {
					result.setState(StateEnum.EXPIRED_TOKEN.getCode());
					throw new BaseException(StateEnum.EXPIRED_TOKEN.getCode(), StateEnum.EXPIRED_TOKEN.getText());
				}else if(RedisUtil.redisTemplate.hasKey(appConfig.getRedisKey("login.temporary", accessToken))) {
					// This path returns the ILLEGAL_LIMIT_STATE state without throwing, so no
					// cause is set and nothing is logged.
					result.setState(StateEnum.ILLEGAL_LIMIT_STATE.getCode());
					return result;
				} else {
					result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
					throw new BaseException(StateEnum.ILLEGAL_TOKEN.getCode(), StateEnum.ILLEGAL_TOKEN.getText());
				}
			}
				
			// The hash was confirmed to exist just above, so these reads see it unless it expires
			// in between.
			Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");	
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			
			String gt = gtObject.toString();
			result.addVariable("grant.type", gt);
			
			// All three user-bearing grants resolve to user.name. Mobile and email come from the
			// cached user lookup, and are empty strings when the account is not found.
			if("authorization_code".equalsIgnoreCase(gt) 
					|| "password_credentials".equalsIgnoreCase(gt)
					|| "authorization_nfdw".equalsIgnoreCase(gt)
					) {
				String un = unObject.toString();
				result.setData(un);
				
				result.addVariable("clientId", cidObject);
				//获取用户手机邮箱
				DefaultPartyUserPo defaultPartyUserPo = defaultPartyUserRepository.getByAccount4Cache(un);
				// A missing user is not an error here. The token still verifies with empty contact
				// variables and no status check.
				result.addVariable("mobile", defaultPartyUserPo!=null ? defaultPartyUserPo.getMobile() : "");
				result.addVariable("email", defaultPartyUserPo!=null ? defaultPartyUserPo.getEmail() : "");
				
				if(defaultPartyUserPo!=null) {
					// The employee status is checked on every verify, so an account locked or
					// deleted after login stops working at once. Each thrown exception ends in the
					// catch below as ILLEGAL_TOKEN, with the localized reason as the cause.
					String status = partyEmployeeRepository.get(defaultPartyUserPo.getId()).getStatus();
					if(UserStatus.INACTIVE.getValue().equalsIgnoreCase(status)){
						throw new InactiveException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.inactive"));
					}else if(UserStatus.LOCKED.getValue().equalsIgnoreCase(status)){
						throw new LockedAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.locked"));
					}else if(UserStatus.EXPIRED.getValue().equalsIgnoreCase(status)){
						throw new ExpiredAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.expired"));
					}else if(UserStatus.DISABLED.getValue().equalsIgnoreCase(status)){
						throw new ExpiredAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.disabled"));
					}else if(UserStatus.DELETED.getValue().equalsIgnoreCase(status)){
						throw new UnknownAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.deleted"));
					}
				}	
			}else if("client_credentials".equalsIgnoreCase(gt)) {
				// For client tokens the data is the client id, and no account status applies.
				String cid = cidObject.toString();
				result.setData(cid);
				
				result.addVariable("clientId", cidObject);
			}else {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
		} catch (Exception e) {
			// Every exception thrown above without an earlier state, including the account-status
			// ones, reports ILLEGAL_TOKEN.
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		}
		
		return result;
	}
	
	/**
	 * 验证token,若成功写入accessToken，对应的类型，id，
	 * <br>并把对应的信息*/
	@SuppressWarnings({"unchecked"})
	@Override
	@ApiOperation(value = "校验令牌", notes="传入令牌")
	public APIResult<String> verify(
			@ApiParam(name="access_token", value="访问令牌", required=true) @RequestParam(name="access_token", required=true) String accessToken
			,
			@ApiParam(name="needContext", value="是否返回上下文", required=false) @RequestParam(name="needContext", required=false, defaultValue="false") boolean needContext
			,
			@ApiParam(name="lightContext", value="是否精简后再返回上下文", required=false) @RequestParam(name="lightContext", required=false, defaultValue="false") boolean lightContext
			,
			@ApiParam(name="X-Authorization-tenantid", value="租户ID", required=false) @RequestHeader(name="X-Authorization-tenantid", required=false) String tenantId
			){
		if(logger.isDebugEnabled()){
			logger.debug("verify access_token");
		}
		
		APIResult<String> result = new APIResult<String>();
		try {
			// The same checks as the 1-argument verify, with three additions: it may adopt an
			// external token, it runs the user lookup under the tenant given in the header, and it
			// can attach the full user context.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			String jatkey = appConfig.getRedisKey("access.token", accessToken, "0");
			
			//是否启用nfdw代理登录
			boolean enable = AppUtil.getProperty("nfdw.oauth.enable", Boolean.class, false);
			// When nfdw.oauth.enable is true and no local hash exists, the token is offered to the
			// external service, and the Redis entries it returns are created under the default
			// client id and secret from AuthorizationConfig.
			if (!RedisUtil.redisTemplate.hasKey(atkey) && enable){
				//生成缓存
				AuthorizationConfig authorizationConfig = AppUtil.getBean(AuthorizationConfig.class);
				try {
					this.genTokenByNfdw(authorizationConfig.getDefaultClient(), authorizationConfig.getDefaultSecret(), accessToken);
				} catch (RuntimeException e) {
					//外部服务不认的令牌若是本服务已过期的令牌，按过期处理
					if(!RedisUtil.redisTemplate.hasKey(jatkey)) {
						// If the external service rejects the token but its "0" marker is still
						// present, the error is swallowed so the check below reports
						// EXPIRED_TOKEN. Otherwise the external failure is rethrown.
						throw e;
					}
				}
				atkey = appConfig.getRedisKey("access.token", accessToken);
				jatkey = appConfig.getRedisKey("access.token", accessToken, "0");
			}
			
			if(logger.isDebugEnabled()){
				logger.debug("verify accessToken, atkey has {}, jatkey has {}.", RedisUtil.redisTemplate.hasKey(atkey), RedisUtil.redisTemplate.hasKey(jatkey));
			}
			
			// After adoption the hash normally exists now. The same expired, temporary-limit or
			// unknown split as in the 1-argument verify applies if it still does not.
			if(!RedisUtil.redisTemplate.hasKey(atkey)) {
				if(RedisUtil.redisTemplate.hasKey(jatkey)) {
					result.setState(StateEnum.EXPIRED_TOKEN.getCode());
					throw new BaseException(StateEnum.EXPIRED_TOKEN.getCode(), StateEnum.EXPIRED_TOKEN.getText());
				}else if(RedisUtil.redisTemplate.hasKey(appConfig.getRedisKey("login.temporary", accessToken))) {
					result.setState(StateEnum.ILLEGAL_LIMIT_STATE.getCode());
					return result;
				} else {
					result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
					throw new BaseException(StateEnum.ILLEGAL_TOKEN.getCode(), StateEnum.ILLEGAL_TOKEN.getText());
				}
			}
				
			Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");	
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			
			String gt = gtObject.toString();
			result.addVariable("grant.type", gt);
			
			// systemId is read from the X-Authorization-systemid header for every grant type, and
			// returned as a variable even when it is null.
			String systemId = this.getRequest().getHeader("X-Authorization-systemid");
			//如果需要带上systemId,则把systemId当作变量放在结果里
			result.addVariable("systemId", systemId);
			
			if("authorization_code".equalsIgnoreCase(gt) 
					|| "password_credentials".equalsIgnoreCase(gt)
					|| "authorization_nfdw".equalsIgnoreCase(gt)
					) {
				
				String un = unObject.toString();
				String mobile = "";
				String email = "";
				
				result.setData(un);
				
				result.addVariable("clientId", cidObject);
				try {
					//多租户
					if(TenantUtil.isTenantEnabled()) {
						// With multi-tenancy on, the tenant from the header is forced and its data
						// source alias selected, so the user and employee lookups query that
						// tenant's schema.
						TenantContext.forceTenantObject(TenantQueryUtil.get(tenantId));
						String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(tenantId, TenantUtil.getProviderId());
						if (StringUtil.isNotBlank(dsAlias)){
							DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
						}
					}
					//获取用户手机邮箱
					DefaultPartyUserPo defaultPartyUserPo = defaultPartyUserRepository.getByAccount4Cache(un);
					mobile = defaultPartyUserPo!=null ? defaultPartyUserPo.getMobile() : "";
					result.addVariable("mobile", mobile);
					email = defaultPartyUserPo!=null ? defaultPartyUserPo.getEmail() : "";
					result.addVariable("email", email);
					
					if(defaultPartyUserPo!=null) {
						String status = partyEmployeeRepository.get(defaultPartyUserPo.getId()).getStatus();
						if(UserStatus.INACTIVE.getValue().equalsIgnoreCase(status)){
							throw new InactiveException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.inactive"));
						}else if(UserStatus.LOCKED.getValue().equalsIgnoreCase(status)){
							throw new LockedAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.locked"));
						}else if(UserStatus.EXPIRED.getValue().equalsIgnoreCase(status)){
							throw new ExpiredAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.expired"));
						}else if(UserStatus.DISABLED.getValue().equalsIgnoreCase(status)){
							throw new ExpiredAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.disabled"));
						}else if(UserStatus.DELETED.getValue().equalsIgnoreCase(status)){
							throw new UnknownAccountException(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.BaseProvider.verifyStatus.ex.deleted"));
						}
					}	
				} catch (Exception e) {
					// Rethrowing keeps the status exceptions intact while the finally block
					// restores the tenant's data source and clears the forced tenant.
					throw e;
				} finally {
					// Runs on success and on failure, so a forced tenant does not remain on the
					// thread once verify returns.
					if(TenantUtil.isTenantEnabled()) {
						DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
						TenantContext.clearForceTenantObject();
					}
				}
				
				//查看是否需要携带上下文信息
				if(needContext && !lightContext) {
					// Context is built only when needContext is true and lightContext is false. A
					// light request therefore gets no context at all. The tenant used is the
					// header value, not the user's own tenant.
					APIResult<Map<String, Object>> contextResult = new APIResult<Map<String, Object>>();
					InnerContextUtil.createContextData(tenantId, systemId, un, contextResult, un, mobile, email);
					if (!contextResult.isSuccess()) {
						throw new BaseException(contextResult.getState(), contextResult.getCause());
					}
					result.addVariable("context", contextResult.getData());
				}
				
			}else if("client_credentials".equalsIgnoreCase(gt)) {
				String cid = cidObject.toString();
				result.setData(cid);
				
				result.addVariable("clientId", cidObject);
			}else {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getCode(), StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode()==result.getState()){
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("access token failed:", e);
		}
		
		return result;
	}

	/**
	 * Lists tokens a page at a time. The caller's token is checked with the 1-argument verify
	 * first, and any exception after that reports ERROR_SYSTEM_AUTH.
	 */
	@ApiOperation(value = "获取令牌列表", notes="传入令牌参数")
	public APIResult<APIPageList<TokenVo>> query(
			  @ApiParam(name="X-Authorization-access_token", value="访问令牌", required=true)  @RequestHeader(name="X-Authorization-access_token", required=true) String accessToken			
			, @ApiParam(name="request", value="令牌参数(json格式)", required=true) @RequestBody(required=true) APIRequest request
			) {
		APIResult<APIPageList<TokenVo>> result = new APIResult<APIPageList<TokenVo>>();
		try {
			// A failed verify ends the call before anything in Redis is scanned.
			APIResult<String> tkeyResult=this.verify(accessToken);
			if(!tkeyResult.isSuccess()){
				result.setState(tkeyResult.getState());
				result.setCause(I18nUtil.getMessage(StringUtil.build("state.", tkeyResult.getState())));
				return result;
			}
			APIPageList<TokenVo> pageList = this.pageList(request);
			result.setData(pageList);
		} catch (Exception e) {
			// This catch sets ERROR_SYSTEM_AUTH unconditionally, unlike the token endpoints, which
			// keep an earlier state.
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setMessage(StateEnum.ERROR_SYSTEM_AUTH.getText());
			if(null!=e){
				result.setCause(ExceptionUtil.analysisCause(e));
				logger.error(e.getMessage(), e);
			}
		}
		
		return result;
	}
	
	/**
	 * Deletes tokens given by access-token value ("token") or by refresh-token value ("refresh").
	 * The caller cannot delete its own access token or its own refresh token, and any other type
	 * is rejected.
	 */
	@ApiOperation(value = "令牌删除", notes="传入令牌及类型")
    public APIResult<Void> remove(
    		  @ApiParam(name="X-Authorization-access_token", value="访问令牌", required=true)  @RequestHeader(name="X-Authorization-access_token", required=true) String accessToken
    		, @ApiParam(name="tokenParamVo", value="令牌参数", required=true) @RequestBody(required=true) TokenParamVo tokenParamVo
    		) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			//验证令牌
			APIResult<String> tkeyResult=this.verify(accessToken);
			if(!tkeyResult.isSuccess()){
				result.setState(tkeyResult.getState());
				result.setCause(I18nUtil.getMessage(StringUtil.build("state.", tkeyResult.getState())));
				return result;
			}
			// The caller's own access token in the list aborts the whole request before any
			// deletion.
			if(tokenParamVo.getTokens().contains(accessToken)) {
				throw new BaseException(StateEnum.ILLEGAL_TOKEN_DELETE.getCode(), StateEnum.ILLEGAL_TOKEN_DELETE.getText());
			}
			
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			// The caller's refresh token is read from its access hash and is protected the same
			// way.
			Object accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
			//不能删除自己及刷新令牌
			if(null!=accessTokenObject && tokenParamVo.getTokens().contains(accessTokenObject.toString())) {
				throw new BaseException(StateEnum.ILLEGAL_TOKEN_DELETE.getCode(), StateEnum.ILLEGAL_TOKEN_DELETE.getText());
			}
			// The "token" type removes the access hash and its marker but leaves the refresh hash,
			// so a deleted access token can still be renewed through its refresh token.
			if("token".equals(tokenParamVo.getType())) {
				for(String token : tokenParamVo.getTokens()) {
					atkey = appConfig.getRedisKey("access.token", token);
					accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
					String jatkey = appConfig.getRedisKey("access.token", token, "0");
					RedisUtil.redisTemplate.delete(atkey);
					RedisUtil.redisTemplate.delete(jatkey);
				}
			}else if("refresh".equals(tokenParamVo.getType())){
				for(String token : tokenParamVo.getTokens()) {
					// The "refresh" type removes the refresh hash together with the access hash
					// and marker it points to. A refresh token whose hash is missing makes the
					// lookup fail, ending in ERROR_SYSTEM_AUTH, while deletions already done in
					// earlier iterations remain.
					String rtkey = appConfig.getRedisKey("refresh.token", token);
					accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "access.token");
					atkey = appConfig.getRedisKey("access.token", accessTokenObject.toString());
					
					String jatkey = appConfig.getRedisKey("access.token", accessTokenObject.toString(), "0");
					RedisUtil.redisTemplate.delete(atkey);
					RedisUtil.redisTemplate.delete(jatkey);
					RedisUtil.redisTemplate.delete(rtkey);
				}
			}else {
				throw new BaseException(StateEnum.ILLEGAL_TOKEN_TYPE_NOT_SUPPORT.getCode(), String.format(StateEnum.ILLEGAL_TOKEN_TYPE_NOT_SUPPORT.getText(), tokenParamVo.getType()), tokenParamVo.getType());
			}
		} catch (Exception e) {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setMessage(StateEnum.ERROR_SYSTEM_AUTH.getText());
			if(null!=e){
				result.setCause(ExceptionUtil.analysisCause(e));
				logger.error(e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * Tokens are enumerated through their refresh hashes, so an access token without a refresh
	 * hash never appears in the list.
	 */
	private APIPageList<TokenVo> pageList(APIRequest request){
		QueryFilter queryFilter = this.getQueryFilter(request);
		com.lc.ibps.components.cache.redis.RedisUtil redisUtil = com.lc.ibps.components.cache.redis.RedisUtil.Singleton.getInstance();
		// Integer.MAX_VALUE as the limit asks for every key under the refresh-token prefix before
		// paging, so a page request still scans all of them.
		Set<String> refreshTokenKeys = redisUtil.findByPrefix(Integer.MAX_VALUE, appConfig.getRedisKey("refresh.token"));
		List<TokenVo> tokenList = this.list(redisUtil, queryFilter, refreshTokenKeys);
		APIPageList<TokenVo> pageList = this.getAPIPageList(tokenList);
		return pageList;
	}
	
	/**
	 * Slices one page out of the key set in its iteration order and builds a TokenVo for each hash
	 * key in that slice.
	 */
	@SuppressWarnings("unchecked")
	private List<TokenVo> list(com.lc.ibps.components.cache.redis.RedisUtil redisUtil, QueryFilter queryFilter, Set<String> tokenKeys){
		List<String> tokenKeyList = new ArrayList<>(tokenKeys);
		
		Page page = queryFilter.getPage();
		PageList<TokenVo> tokenList = new PageList<TokenVo>();
		// The total is the raw key count, including any non-hash keys that the loop skips, so a
		// page can hold fewer entries than the reported total implies.
		PageResult pageResult = new PageResult(page.getPageNo(), page.getPageSize(), tokenKeys.size());
		tokenList.setPageResult(pageResult);
		int start = page.getStartIndex();
        int keySize = tokenKeyList.size();
        // A start past the last key returns an empty page. When start equals the key count, the
        // loop below runs zero times and returns empty as well.
        if(keySize < start){
        	return tokenList;
        }else {
        	int pageSize = page.getPageSize();
        	String key = null;
        	TokenVo token = null;
        	Object grantTypeObject = null;
        	Object usernameObject = null;
        	Object clientIdObject = null;
        	Object accessTokenObject = null;
        	Object refreshTokenObject = null;
        	Calendar calendar = null;
        	// The loop stops at whichever bound comes first. For example, with 25 keys, start 20
        	// and page size 10, it visits indexes 20 to 24 and returns 5 entries.
        	for (int i = start; i < start + pageSize && i < keySize; i++){
        		key = tokenKeyList.get(i);
        		if(logger.isDebugEnabled()){
        			logger.debug("key={}", key);
        		}
        		// Only hash keys are read, because the field lookups below need a hash.
        		DataType dataType = RedisUtil.redisTemplate.type(key);
        		if (DataType.HASH.name().equals(dataType.name())){
        			grantTypeObject = RedisUtil.redisTemplate.opsForHash().get(key, "grant.type");
        			usernameObject = RedisUtil.redisTemplate.opsForHash().get(key, "user.name");
        			clientIdObject = RedisUtil.redisTemplate.opsForHash().get(key, "client.id");
        			accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(key, "access.token");
        			refreshTokenObject = RedisUtil.redisTemplate.opsForHash().get(key, "refresh.token");
        			token = new TokenVo();
        			if(null!=refreshTokenObject) {
        				token.setRefreshToken(refreshTokenObject.toString());
        			}
        			// The expiry date is now plus the TTL in milliseconds. A TTL of 3600 seconds
        			// gives a date one hour after the listing time.
        			token.setRefreshTokenTtlSeconds(redisUtil.ttl(key));
        			calendar = DateUtil.calendar(SystemClock.now() + token.getRefreshTokenTtlSeconds() * 1000L);
        			token.setRefreshTokenTtlDate(calendar.getTime());
        			
        			// Only client_credentials shows the client id as the identity. Every other
        			// grant shows user.name.
        			if("client_credentials".equals(grantTypeObject.toString())) {
        				token.setIdentityType(ApiGrantType.CLIENT.getValue());
        				token.setIdentity(clientIdObject.toString());
        			}else {//password_credentials authorization_code
        				token.setIdentityType(ApiGrantType.USER.getValue());
        				token.setIdentity(usernameObject.toString());
        			}
        			// The access token and its TTL are filled in only while its hash still exists.
        			// An entry whose access token has lapsed lists just the refresh side.
        			String atkey = appConfig.getRedisKey("access.token", accessTokenObject.toString());
        			if(RedisUtil.redisTemplate.hasKey(atkey)) {
        				token.setAccessToken(accessTokenObject.toString());
        				token.setAccessTokenTtlSeconds(redisUtil.ttl(atkey));
        				calendar = DateUtil.calendar(SystemClock.now() + token.getAccessTokenTtlSeconds() * 1000L);
        				token.setAccessTokenTtlDate(calendar.getTime());
        			}		
        			tokenList.add(token);
        		}
        	}
        }

        return tokenList;
	}
	
}
