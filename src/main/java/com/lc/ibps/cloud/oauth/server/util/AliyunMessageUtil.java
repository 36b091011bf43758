/*
 * Sends an SMS verification code through the Aliyun SMS API and later checks the code a user
 * submits. enterprise reads credentials and template settings, builds a client and sends the
 * request. When the reply code is "OK", it stores the code in Redis under a key built from
 * MOBILE_KEY and the mobile number. validate reads that same key, so it relies on enterprise
 * having run for that number within the expiry time.
 */
package com.lc.ibps.cloud.oauth.server.util;

import cn.hutool.core.util.StrUtil;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.util.CaptchaUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.config.AppConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunMessageUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(AliyunMessageUtil.class);

	public static final String MOBILE_KEY = "register_mobile";
	
	/**
	 * Minutes, used as the Redis time-to-live of a stored code, so a code can no longer be read
	 * three minutes after a successful send.
	 */
	public static final int expired = 3; // 验证码过期时间分钟数
	
	/**
	 * 发送验证码
	 * 
	 * @param mobile 手机号
	 * @return
	 * @throws ClientException
	 */
	public static APIResult<Void> enterprise(AppConfig appConfig, String mobile) throws ClientException {
		APIResult<Void> result = new APIResult<>();
		
		String smsApiAppkey = AppUtil.getProperty("enterprise.sms.api.appkey");
		String smsApiSecret = AppUtil.getProperty("enterprise.sms.api.secret");
		String smsApiSignName = AppUtil.getProperty("enterprise.sms.api.signName");
		String smsApiTemplateCode = AppUtil.getProperty("enterprise.sms.api.templateCode");
		
		// 设置超时时间-可自行调整
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		// These are JVM-wide system properties in milliseconds (10 s each), so they also affect
		// other connections in the process that use the JDK's default URL client.
		System.setProperty("sun.net.client.defaultReadTimeout", "10000");
		
		// 初始化acsClient
		String product = "Dysmsapi";
		String accessKeyId = smsApiAppkey;// 你的accessKeyId
		String accessKeySecret = smsApiSecret;// 你的accessKeySecret
		IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou", accessKeyId, accessKeySecret);
		DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product);
		IAcsClient acsClient = new DefaultAcsClient(profile);
		
		// 组装请求对象
		SendSmsRequest request = new SendSmsRequest();
		request.setSysMethod(MethodType.POST);

		// 必填:待发送手机号
		request.setPhoneNumbers(mobile);
		// 必填:短信签名-可在短信控制台中找到
		request.setSignName(smsApiSignName);
		// 必填:短信模板-可在短信控制台中找到
		request.setTemplateCode(smsApiTemplateCode);
		//生成验证码
		String captcha = CaptchaUtils.generateNum(6);
		// 模板中的变量替换JSON串
		request.setTemplateParam(StringUtil.build("{\"number\":\"", captcha, "\"}"));
		// 发送验证码
		SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
		// Only a reply code of exactly "OK" counts as success. A null or any other code sets an
		// error state and cause and stores nothing, so a later validate for this number fails.
		if (sendSmsResponse.getCode() != null && sendSmsResponse.getCode().equals("OK")) {
			//验证码过期时间，单位为分钟
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(MOBILE_KEY,mobile), captcha, expired, TimeUnit.MINUTES );
			// StrUtil.hide(mobile, 3, 6) masks positions 3 to 5 in the log, turning 13800000000
			// into 138***00000.
			LOGGER.info(StringUtil.build(StrUtil.hide(mobile, 3, 6), I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal.captcha")));
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal"));
		} else {
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setCause(I18nUtil.getMessage("com.lc.ibps.cloud.oauth.server.provider.RegisterProvider.personal.failure"));
		}
		
		return result;
    }
	
	public static void validate(AppConfig appConfig, String mobile, String phoneCaptcha) {
		//从缓存中取值
		String key = appConfig.getRedisKey(MOBILE_KEY,mobile);
		// An expired or never-sent code reads as null, which never equals the submitted value, so
		// it fails like a wrong code.
		String captcha = RedisUtil.redisTemplateString.opsForValue().get(key);
		if (!phoneCaptcha.equals(captcha)) {
			//删除缓存中的key
			RedisUtil.redisTemplateString.delete(key);
			// The key is deleted on both paths, so each sent code can be checked only once; after
			// a wrong entry a new code must be sent.
			throw new BaseException(StateEnum.ILLEGAL_VALID_CODE.getCode(), StateEnum.ILLEGAL_VALID_CODE.getText());
		} else {
			//删除缓存中的key
			RedisUtil.redisTemplateString.delete(key);
		}
	}
	
}
