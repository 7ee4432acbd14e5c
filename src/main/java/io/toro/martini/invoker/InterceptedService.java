/*
 * Runs a service inside a chain of interceptors. Pre-execution hooks run in array order, and the
 * first one that returns false stops the call. Success, failure and completion hooks run in
 * reverse order, so the first interceptor sees the outcome last, as with nested wrappers.
 */
package io.toro.martini.invoker;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InterceptedService extends DelegatingService {

    private static final Logger logger = LoggerFactory.getLogger(InterceptedService.class);

    /**
     * Array order is the order in which preExecute is called; the other hooks run in reverse.
     */
    private final ServiceInterceptor[] interceptors;

    InterceptedService(Service delegate, ServiceInterceptor... interceptors) {
        super(delegate);
        this.interceptors = Objects.requireNonNull(interceptors, "null interceptors");
    }

    @Override
    public Object execute(Map<String, Object> parameterMap) {
        try {

            // A vetoed call returns null without running the delegate or any success or failure
            // hook.
            if (!applyPreExecution(parameterMap)) {
                return null;
            }
            Object result = delegate.execute(parameterMap);
            // This call is inside the try, so an exception thrown by a success hook also triggers
            // the failure hooks.
            this.applyPostExecutionSuccess(parameterMap, result);
            return result;

        } catch (Throwable ex) {

            // Exceptions from preExecute, the delegate or a success hook reach the failure hooks
            // and are then rethrown unchanged.
            this.applyPostExecutionFailed(parameterMap, ex);
            throw ex;

        } finally {

            // Runs on every path, including a veto, and calls afterCompletion on all interceptors,
            // even those whose preExecute was never reached.
            this.afterCompletion(parameterMap);
        }
    }

    private boolean applyPreExecution(Map<String, Object> context) {
        for (ServiceInterceptor interceptor : this.interceptors) {
            if (!interceptor.preExecute(context)) {
                // Once one interceptor returns false, the remaining interceptors' preExecute is
                // skipped.
                return false;
            }
        }
        return true;

    }

    private void applyPostExecutionSuccess(Map<String, Object> context, Object result) {
        for (int i = this.interceptors.length - 1; i >= 0; i--) {
            ServiceInterceptor interceptor = this.interceptors[i];
            logger.trace("Executing interceptor '{}' after Service success on context '{}'", interceptor, context);
            interceptor.postExecuteSuccess(context, result);
        }
    }

    private void applyPostExecutionFailed(Map<String, Object> context, Throwable throwable) {
        for (int i = this.interceptors.length - 1; i >= 0; i--) {
            ServiceInterceptor interceptor = this.interceptors[i];
            logger.trace("Executing interceptor '{}' after Service failed on context '{}'", interceptor, context);
            interceptor.postExecuteFailed(context, throwable);
        }
    }

    private void afterCompletion(Map<String, Object> context) {
        for (int i = this.interceptors.length - 1; i >= 0; i--) {
            ServiceInterceptor interceptor = this.interceptors[i];
            logger.trace("Executing interceptor '{}' after Service completion on context '{}'", interceptor, context);
            interceptor.afterCompletion(context);
        }
    }
}
