/*
 * Exposes three authorization steps backed by Redis-held one-time codes. authorize turns a login
 * state stored in Redis into an authorization code bound to the client and user. apply3rd checks a
 * third-party caller's Referer against its registered client URI and redirect URI, then issues a
 * check code bound to the client and redirect URI. loginStateApply3rd validates that check code
 * and then delegates the password login to IUserService. Each method returns an APIResult whose
 * state carries the specific failure code, with the cause filled in from the caught exception.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.auth.constants.GrantType;
import com.lc.ibps.auth.constants.Scope;
import com.lc.ibps.auth.persistence.entity.AuthClientPo;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AuthorizeCheckVo;
import com.lc.ibps.cloud.oauth.entity.AuthorizeVo;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.server.context.InnerContextUtil;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.common.log.persistence.entity.LogPo;
import com.lc.ibps.common.utils.LogUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Authorize 验证 Api
 */
@Api(tags = "授权中心", value = "授权")
@Service
public class AuthorizeProvider extends BaseProvider implements IAuthorizeService {
	
	@Resource
	@Lazy
	private IUserService userService;
	
	@Resource
	@Lazy
	private AuthClientRepository authClientRepository;
	
	/**
	 * When true, incoming client ids are encrypted and are decrypted with EncryptUtil before any
	 * lookup or comparison; the default is false.
	 */
	@Value("${user.client-encrypt.encrypt:false}")
	private boolean encryptEnabled;
	
	/**
	 * 请求授权，根据登录状态码生成授权码
	 * 
	 * @param authorizeVo
	 *            授权码请求对象
	 * 
	 * @return 授权码
	 */
	@ApiOperation(value = "申请授权", notes = "传入授权AppKey，申请授权")
	@Override
	public APIResult<String> authorize(@ApiParam(name = "authorizeVo", value = "授权码请求对象", required = true) @RequestBody(required = true) AuthorizeVo authorizeVo) {
		
		// 请求授权
		if (logger.isDebugEnabled()) {
			logger.debug("request authorize");
		}
		
		APIResult<String> result = new APIResult<>();
		
		String clientId = authorizeVo.getClient_id();
		if (encryptEnabled) {
			clientId = EncryptUtil.decrypt(clientId);
		}
		
		String loginState = authorizeVo.getLogin_state();
		
		String state = authorizeVo.getState();
		// The caller's state value is echoed back as a result variable whether authorization
		// succeeds or fails.
		result.addVariable("state", state);
		
		try {

			// The client must have the SSO scope and the code grant type; either check failing
			// ends in the catch with the generic client error state.
			validateScope(clientId, Scope.SSO.getValue());
			
			validateGrantType(clientId, GrantType.CODE.getValue());

			// 校验登录状态码
			String lskey = appConfig.getRedisKey("login.state", loginState);
			// The login state must still exist in Redis; an unknown or expired state is rejected
			// before any code is issued.
			if (!RedisUtil.redisTemplateString.hasKey(lskey)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
			}
			
			String username = RedisUtil.redisTemplateString.opsForValue().get(lskey);
			if (StringUtil.isBlank(username)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_LOGIN_STATE.getCode(), StateEnum.ILLEGAL_LOGIN_STATE.getText());
			}
				
			// 生成授权码code
			String code = uuid();
			result.setData(code);
					
			// 保存缓存
			RedisUtil.redisTemplateString.delete(lskey);
			String key = appConfig.getRedisKey("authorize.code", code);
			RedisUtil.redisTemplate.opsForHash().put(key, "client.id", clientId);
			// Stores the account returned by the user lookup rather than the raw Redis value; a
			// failed lookup throws and ends in the catch, so no usable code is returned.
			RedisUtil.redisTemplate.opsForHash().put(key, "user.name", InnerContextUtil.getByAccount(new LoginVo(username, null, null, null), true).getAccount());
			// The code hash lives for tokenConfig's acexpires seconds; the check code issued by
			// apply3rd uses the same lifetime.
			RedisUtil.redisTemplate.expire(key, tokenConfig.getAcexpires().intValue() , TimeUnit.SECONDS);
			
		} catch (Exception e) {
			// A branch above that already set a specific state keeps it; only a state still equal
			// to the success code is replaced with the generic client id/secret error.
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("authorize failed:", e);
		}
		return result;
	}
	
	
	/**
	 * 第三方请求授权，生成校验码
	 * 
	 * @param referer
	 *            请求头地址
	 * @param client_id
	 *            (第三方平台标识)
	 * @param redirect_uri
	 *            回调地址
	 * 
	 * @return 校验码
	 */
	@ApiOperation(value = "第三方申请授权", notes = "传入授权AppKey，redirect_uri申请授权")
	@Override
	public APIResult<String> apply3rd(@ApiParam(name = "Referer", value = "请求头地址", required = true) @RequestHeader(value = "Referer", required = true) String referer,
			                          @ApiParam(name = "clientId", value = "第三方平台标识", required = true) @RequestParam(required = true) String client_id,
			                          @ApiParam(name = "redirectUri", value = "回调地址", required = true) @RequestParam(required = true) String redirect_uri) {
		
		if (logger.isDebugEnabled()) {
			logger.debug("third-party platform request checkCode");
		}
		
		APIResult<String> result = new APIResult<>();
		
		String clientId = client_id;
		
		// 去掉末尾字符及协议、www前缀
		String refererUrl = referer.substring(0,referer.length() - 1);
		refererUrl = refererUrl.replaceFirst("^(https://)?(http://)?(www\\.)?","");
		
		if (encryptEnabled) {
			clientId = EncryptUtil.decrypt(clientId);
		}
		
		try {
			
			// 定义client为平台标识
			if(StringUtil.isBlank(clientId)){
				throw new BaseException(StateEnum.ILLEGAL_AUTH_CLIENT_ID_NULL.getCode(), StateEnum.ILLEGAL_AUTH_CLIENT_ID_NULL.getText());
			}
			
			// 查询平台
			AuthClientPo authClientPo = authClientRepository.getByClientId4Cache(clientId);
			
			if(BeanUtils.isEmpty(authClientPo)){
				throw new BaseException(StateEnum.ILLEGAL_AUTH_PLATFORM_NULL.getCode(), StateEnum.ILLEGAL_AUTH_PLATFORM_NULL.getText());
			}
					
			// 来源地址须与平台uri、回调地址一致，且不支持IP
			if (!refererUrl.equals(authClientPo.getClientUri()) || StringValidator.isIp(refererUrl) || !refererUrl.equals(redirect_uri)) {
				throw new BaseException(StateEnum.ILLEGAL_AUTH_REDIRECT_URI.getCode(), StateEnum.ILLEGAL_AUTH_REDIRECT_URI.getText());
			}
		
			// 生成授权码check_code
			String checkCode = uuid();
			result.setData(checkCode);
					
			// 保存校验码（带回调地址）
			String key = appConfig.getRedisKey("check.code", checkCode);
			RedisUtil.redisTemplate.opsForHash().put(key, "client.id", clientId);
			RedisUtil.redisTemplate.opsForHash().put(key, "redirect_uri", redirect_uri);
			RedisUtil.redisTemplate.expire(key, tokenConfig.getAcexpires().intValue() , TimeUnit.SECONDS);
					
		} catch (Exception e) {
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			logger.error("third-party platform checkCode failed:", e);
		}
		return result;
	}
	
	/**
	 * 第三方用户登录申请
	 * 
	 * 用户账号密码登录获取loginstate
	 * @param authorizeCheckVo {loginvo,check_code:校验码,client_id:第三方平台标识,redirect_uri:回调地址}
	 * @return
	 */
	@ApiOperation(value = "第三方申请授权登录状态码", notes = "传入授权码，用户登录申请授权")
	@Override
	public APIResult<String> loginStateApply3rd(@ApiParam(name = "AuthorizeCheckVo", value = "第三方平台授权构造对象", required = true) @RequestBody(required = true) AuthorizeCheckVo authorizeCheckVo){
		
		if (logger.isDebugEnabled()) {
			logger.debug("third-party platform request login_state");
		}
		
		APIResult<String> result = new APIResult<>();
		
		// 请求参数
		String username = authorizeCheckVo.getLoginVo().getUsername();
		String responseType = authorizeCheckVo.getResponse_type();
		String clientId = authorizeCheckVo.getClient_id();
		String check_code = authorizeCheckVo.getCheck_code();
		String redirect_uri = authorizeCheckVo.getRedirect_uri();
		
		try {
			if (encryptEnabled) {
				clientId = EncryptUtil.decrypt(clientId);
			}
			
           // Only the code response type is accepted; any other value fails with its name
           // formatted into the message.
           if (!GrantType.CODE.getValue().equals(responseType)) {
				
				result.setState(StateEnum.ILLEGAL_TOKEN_TYPE_NOT_SUPPORT.getCode());
				throw new BaseException(StateEnum.ILLEGAL_TOKEN_TYPE_NOT_SUPPORT.getCode(), String.format(StateEnum.ILLEGAL_TOKEN_TYPE_NOT_SUPPORT.getText(), responseType));
			}
			
			// A blank check code, client id or username is rejected before Redis is read.
			if (StringUtil.isBlank(check_code) || StringUtil.isBlank(clientId) || StringUtil.isBlank(username)) {
				// 参数缺失
				result.setState(StateEnum.ILLEGAL_AUTH_AUTHORIZATION_PARAMETER_ERROR.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
			}
			
			// 校验授权码
			String cckey = appConfig.getRedisKey("check.code", check_code);
			// An unknown or expired check code fails here, before the stored fields are read.
			if (!RedisUtil.redisTemplate.hasKey(cckey)) {
				// 校验码不存在或已过期
				result.setState(StateEnum.ILLEGAL_AUTH_CHECK_CODE_ERROR.getCode());
				throw new BaseException(StateEnum.ILLEGAL_AUTH_CHECK_CODE_ERROR.getCode(), StateEnum.ILLEGAL_AUTH_CHECK_CODE_ERROR.getText());
			}
			
			Object clientObject = RedisUtil.redisTemplate.opsForHash().get(cckey, "client.id");
			Object urlObject = RedisUtil.redisTemplate.opsForHash().get(cckey, "redirect_uri");
			// The redirect URI must match the one stored by apply3rd exactly, while the client id
			// comparison below ignores case.
			if (!urlObject.toString().equals(redirect_uri)) {
				
				result.setState(StateEnum.ILLEGAL_AUTH_CHECK_CODE_PARAMETER_ERROR.getCode());
				throw new BaseException(StateEnum.ILLEGAL_AUTH_CHECK_CODE_PARAMETER_ERROR.getCode(), StateEnum.ILLEGAL_AUTH_CHECK_CODE_PARAMETER_ERROR.getText());
			}
			if (!clientId.equalsIgnoreCase(clientObject.toString())) {
				
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode());
				throw new BaseException(StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getCode(), StateEnum.ILLEGAL_CLIENT_ID_SECRET_NO_MATCH.getText());
				
			}
			
			// The check code is attached to the LoginVo so that it is passed on to
			// userService.login with the credentials.
			authorizeCheckVo.getLoginVo().setCheck_code(check_code);
			
			// 账号密码登录确认
			APIResult<String> userResult =  userService.login(authorizeCheckVo.getLoginVo());
			if(userResult.isSuccess()){
				result.setState(StateEnum.SUCCESS.getCode());
				result.setData(userResult.getData());
				
			}else{
				result.setState(userResult.getState());
				result.setCause(userResult.getCause());
			}
						
		} catch (Exception e) {
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_LOGIN.getCode());
			}
			result.setCause(ExceptionUtil.analysisCause(e));
			// Every failure is saved as a "loginError" access log entry under the requested
			// username, in addition to the error log.
			LogPo logPo=LogUtils.create().request(getRequest()).type("loginError").op("access").createor(username).thr(e).build();
			LogUtils.saveLog(logPo);
			logger.error("third-party platform request login_state failed:", e);
		}
		return result;
	}

}
