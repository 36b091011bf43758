/*
 * Listens for SwitchUserEvent and, when a configuration switch allows it, sends a plain-text login
 * reminder to the account that was switched into. onApplicationEvent checks the flag and hands the
 * event's model to send. send either runs the work directly or wraps it as an execution published
 * to the DisruptorEngine. In both paths the work ends in sendDirect, which resolves the target
 * user and calls MessageQueueProductorUtil. The tenant is set from the model around the deferred
 * work and then cleared.
 */
package com.lc.ibps.cloud.oauth.server.event;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.cloud.message.util.MessageQueueProductorUtil;
import com.lc.ibps.cloud.mq.core.constants.ContentType;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.server.context.InnerContextUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Service
public class SwitchUserEventListener implements ApplicationListener<SwitchUserEvent> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SwitchUserEventListener.class);
	private static final String subjectTpl = "账号登录提醒";
	private static final String contentTpl = "管理员【%s:%s】切换登录了您的账号【%s:%s】！";
	
	@Override
	public void onApplicationEvent(SwitchUserEvent event) {
		SwitchUserModel model = (SwitchUserModel) event.getSource();
		// The property defaults to false, so no reminder is sent unless
		// "com.lc.mq.message.switch.user.enabled" is set true.
		boolean switchUserEnabled = AppUtil.getProperty("com.lc.mq.message.switch.user.enabled", Boolean.class, false);
		if (switchUserEnabled) {
			send(model);
		}		
	}

	private void send(SwitchUserModel model) {
		// When disruptor invocation is on, sending is packaged as a DisruptorModel and published
		// instead of being run in this call.
		if (DisruptorEngine.isDisruptorInvoke()) {
			DisruptorModel<SwitchUserModel> disruptorModel = new DisruptorModel<>();

			DisruptorEngine disruptorEngine = AppUtil.getBean(DisruptorEngine.class);

			// Without an engine bean the reminder is dropped after a warning; it does not fall
			// back to sendDirect.
			if (disruptorEngine == null) {
				LOGGER.warn("DisruptorEngine is null.");
				return;
			}

			// Returns null in every case; an empty model is skipped, and failures are only logged,
			// so they never reach the engine.
			Function<SwitchUserModel, Void> execution = userModel -> {
				if (BeanUtils.isEmpty(userModel)) {
					return null;
				}
				try{
					// The tenant id comes from the model, so sendDirect runs under the tenant
					// recorded when the event was built; the finally block clears it whether or
					// not sending fails.
					TenantContext.setTenantId(userModel.getTenantId());
					sendDirect(userModel);
				}catch(Exception e){
					LOGGER.error("用户登录提醒失败:{}", e.getMessage(), e);
				}finally{
					TenantContext.clear();
				}
				return null;
			};
			// Copies the caller's logging MDC into the model so that log lines from the deferred
			// execution carry the same context.
			disruptorModel.setContext(LogUtil.getMDC());
			disruptorModel.setExecution(execution);
			disruptorModel.setExecutionInput(model);

			disruptorEngine.publishEvent(disruptorModel);
		} else {
			sendDirect(model);
		}
	}

	private void sendDirect(SwitchUserModel model) {
		// Channel types come from a comma-separated property defaulting to "inner"; for example
		// "inner,mail" becomes the list ["inner", "mail"].
		String types = AppUtil.getProperty("com.lc.mq.message.switch.user.types", "inner");
		List<String> msgTypes = new ArrayList<>(Arrays.asList(types.split(",")));
		String fromAccount = model.getFromAccount();
		String fromName = model.getFromName();
		// Looks up the target user by toAccount; the other LoginVo fields are left null.
		PartyUserPo user = InnerContextUtil.getByAccount(new LoginVo(model.getToAccount(), null, null, null), true);
		List<String> receivers = new ArrayList<>();
		List<String> receiverNames = new ArrayList<>();
		String content = "";
		if(BeanUtils.isNotEmpty(user)){
			receivers.add(user.getUserId());
			receiverNames.add(user.getFullname());
			// For example, admin "a1" named "Ann" switching into "b2" named "Bob" yields the
			// content "管理员【a1:Ann】切换登录了您的账号【b2:Bob】！".
			content = String.format(contentTpl, fromAccount, fromName , user.getAccount(), user.getFullname());
		}
		
		// receivers is filled only when the user was found, so an unknown toAccount sends nothing
		// and raises no error.
		if (receivers.size() > 0) {
			MessageQueueProductorUtil.send(msgTypes, receivers, receiverNames, subjectTpl, content, ContentType.PLAIN.name());
		}
	}
}
