/*
 * Response envelope that holds a state code, an optional message and cause, a data payload and an
 * ordered map of extra variables. isSuccess is true only when state equals the code of SUCCESS.
 */
package com.lc.ibps.cloud.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 接口返回结果，新建时为成功状态
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String message;
	private String cause;
	private T data;
	/**
	 * Keeps insertion order for serialization. addVariable with an existing name replaces the
	 * earlier value.
	 */
	private Map<String, Object> variables = new LinkedHashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return 设置的消息，未设置时为当前状态的文本
	 */
	public String getMessage() {
		// A set message always wins. Otherwise the first StateEnum whose code equals state
		// supplies the text, and null is returned when no code matches.
		if (message == null) {
			for (StateEnum stateEnum : StateEnum.values()) {
				if (stateEnum.getCode() == state) {
					return stateEnum.getText();
				}
			}
		}
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void addVariable(String name, Object value) {
		variables.put(name, value);
	}

	public boolean isSuccess() {
		return state == StateEnum.SUCCESS.getCode();
	}
}
