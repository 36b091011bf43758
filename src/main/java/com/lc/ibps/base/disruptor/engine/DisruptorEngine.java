/*
 * Runs DisruptorModel tasks off the caller's thread: publishEvent puts a model into a ring slot,
 * and one handler takes it out, installs its MDC context and executes it. The bean exists only
 * when disruptor.invoke is true, the flag isDisruptorInvoke reads.
 */
package com.lc.ibps.base.disruptor.engine;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PreDestroy;

import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.dsl.Disruptor;

/**
 * 基于 LMAX Disruptor 环形缓冲区的异步执行引擎，由 disruptor.invoke 开启
 */
@Component
@ConditionalOnProperty(name = "disruptor.invoke", havingValue = "true")
public class DisruptorEngine {

	private final Disruptor<AtomicReference<DisruptorModel<?>>> disruptor;

	public DisruptorEngine() {
		// 1024 slots, a power of two as the ring requires, each holding one model inside an
		// AtomicReference.
		disruptor = new Disruptor<>(AtomicReference::new, 1024, Executors.defaultThreadFactory());
		disruptor.handleEventsWith((event, sequence, endOfBatch) -> {
			DisruptorModel<?> model = event.getAndSet(null);
			if (model.getContext() != null) {
				MDC.setContextMap(model.getContext());
			}
			try {
				model.execute();
			} finally {
				// Cleared even when execute throws, so one task's context cannot leak into the
				// next.
				MDC.clear();
			}
		});
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		disruptor.start();
	}

	public static boolean isDisruptorInvoke() {
		return AppUtil.getProperty("disruptor.invoke", Boolean.class, false);
	}

	public void publishEvent(DisruptorModel<?> model) {
		disruptor.getRingBuffer().publishEvent((event, sequence, input) -> event.set(input), model);
	}

	@PreDestroy
	public void shutdown() {
		disruptor.shutdown();
	}
}
