/*
 * Defines the Spring application event published when one account switches into another, carrying
 * a SwitchUserModel.
 */
package com.lc.ibps.cloud.oauth.server.event;

import org.springframework.context.ApplicationEvent;

public class SwitchUserEvent extends ApplicationEvent {

	private static final long serialVersionUID = -4417275290152165413L;

	/**
	 * 构造函数。
	 *
	 * @param source
	 *            事件源。
	 */
	public SwitchUserEvent(SwitchUserModel source) {
		super(source);
	}
}
