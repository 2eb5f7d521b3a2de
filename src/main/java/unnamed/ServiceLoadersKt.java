/*
 * Each method returns a one-element iterator over a fixed Android coroutine component: an
 * exception pre-handler or a main dispatcher factory. Any failure while constructing it is
 * rethrown as ServiceConfigurationError, the error type that ServiceLoader iteration uses for
 * provider failures.
 */
package unnamed;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

/**
 * Returns fixed iterators over the Android coroutine service implementations
 * instead of looking them up through a ServiceLoader.
 */
public final class ServiceLoadersKt {

    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            // Keeps the original throwable as the cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
