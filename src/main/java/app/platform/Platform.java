/*
 * Chooses one runtime description per process and uses it to supply default call adapter
 * factories, converter factories, a callback executor and reflective calls of interface default
 * methods. findPlatform returns the Android subclass when the VM reports Dalvik; there,
 * default-method support needs SDK 24 and callbacks run on the main thread. Elsewhere it returns a
 * plain instance with default methods enabled and no callback executor. The
 * defaultMethodsSupported flag fixed at construction decides which factories are listed and
 * whether default methods can be invoked.
 */
package app.platform;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

class Platform {
  /**
   * Built once when the class initialises, so get always returns this same object.
   */
  private static final Platform INSTANCE = findPlatform();

  private final boolean defaultMethodsSupported;
  private final @Nullable Constructor<MethodHandles.Lookup> lookupConstructor;

  Platform(boolean defaultMethodsSupported) {
    this.defaultMethodsSupported = defaultMethodsSupported;

    Constructor<MethodHandles.Lookup> lookupConstructor = null;
    // The private Lookup(Class, int) constructor, when present, gives a lookup with full access to
    // any declaring class; if it is missing it stays null and the public MethodHandles.lookup() is
    // used instead.
    if (defaultMethodsSupported) {
      try {
        //noinspection JavaReflectionMemberAccess
        lookupConstructor = MethodHandles.Lookup.class.getDeclaredConstructor(
            Class.class, int.class);
        lookupConstructor.setAccessible(true);
      } catch (NoClassDefFoundError | NoSuchMethodException ignored) {
      }
    }
    this.lookupConstructor = lookupConstructor;
  }

  private static Platform findPlatform() {
    return "Dalvik".equals(System.getProperty("java.vm.name"))
        ? new Android()
        : new Platform(true);
  }

  static Platform get() {
    return INSTANCE;
  }

  List<? extends CallAdapter.Factory> createCallAdapterFactories(
      @Nullable Executor callbackExecutor) {
    ExecutorCallAdapterFactory executorFactory = new ExecutorCallAdapterFactory(callbackExecutor);

    return defaultMethodsSupported
        ? Arrays.asList(DefaultCallAdapterFactory.INSTANCE, executorFactory)
        : Collections.singletonList(executorFactory);
  }

  @Nullable
  Executor getCallbackExecutor() {
    return null;
  }

  List<? extends Converter.Factory> defaultConverterFactories() {
    return defaultMethodsSupported
        ? Collections.singletonList(DefaultConverterFactory.INSTANCE)
        : Collections.emptyList();
  }

  /**
   * Equals the number of factories that createCallAdapterFactories puts before the executor
   * factory.
   */
  int getCallAdapterFactoryCount() {
    return defaultMethodsSupported ? 1 : 0;
  }

  @IgnoreJRERequirement
  @Nullable
  Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object object, Object... args)
      throws Throwable {
    MethodHandles.Lookup lookup =
        lookupConstructor != null
            ? lookupConstructor.newInstance(declaringClass, -1 /* all access modes */)
            : MethodHandles.lookup();
    return lookup
        .unreflectSpecial(method, declaringClass)
        .bindTo(object)
        .invokeWithArguments(args);
  }

  @IgnoreJRERequirement
  boolean isDefaultMethod(Method method) {
    return defaultMethodsSupported && method.isDefault();
  }

  static final class Android extends Platform {
    Android() {
      super(Build.VERSION.SDK_INT >= 24);
    }

    @Override
    public Executor getCallbackExecutor() {
      return new MainThreadExecutor();
    }

    @Override
    @Nullable
    Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object object,
                               Object... args) throws Throwable {
      // SDK 24 and 25 report default-method support but cannot invoke such methods here, so the
      // call fails with an exception.
      if (Build.VERSION.SDK_INT < 26) {
        throw new UnsupportedOperationException(
            "Calling default methods on API 24 and 25 is not supported");
      }
      return super.invokeDefaultMethod(method, declaringClass, object, args);
    }

    static final class MainThreadExecutor implements Executor {
      private final Handler handler = new Handler(Looper.getMainLooper());

      @Override
      public void execute(Runnable r) {
        // Queues the task on the main looper; it runs later on the main thread, not during this
        // call.
        handler.post(r);
      }
    }
  }
}
