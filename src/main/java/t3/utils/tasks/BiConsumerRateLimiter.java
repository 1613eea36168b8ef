/*
 * Rate limiter variant that hands each admitted task and its handle to a supplied two-argument
 * callback, which decides where the task runs.
 */
package t3.utils.tasks;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

@SuppressWarnings("rawtypes")
class BiConsumerRateLimiter extends RateLimiter {

	final BiConsumer consumer;

	BiConsumerRateLimiter(int maxConcurrent, BiConsumer consumer) {
		super(maxConcurrent);
		this.consumer = consumer;
	}

	@Override
	protected void dispatch(TaskHandle handle, Consumer runnable) {
		consumer.accept(handle, runnable);
	}
}
