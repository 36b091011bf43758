/*
 * Pairs a function with its input and a copied logging context. execute runs the function on the
 * input and discards the return value.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * 交给 DisruptorEngine 异步执行的任务：执行体、其输入及发布时的日志上下文
 */
public class DisruptorModel<T> {

	/**
	 * Holds a map of the kind LogUtil.getMDC returns; this class only stores it.
	 */
	private Map<String, String> context;
	private Function<T, ?> execution;
	private T executionInput;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public void setExecution(Function<T, ?> execution) {
		this.execution = execution;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}

	public void execute() {
		execution.apply(executionInput);
	}
}
