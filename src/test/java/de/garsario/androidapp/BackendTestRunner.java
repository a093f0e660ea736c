/*
 * Extends Robolectric's runner at three hooks: construction, the sandbox class-loader
 * configuration and the per-test lifecycle class.
 */
package de.garsario.androidapp;

import com.squareup.picasso.PicassoProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Method;

import standin.backend.Backend;

/**
 * Runs the app under Robolectric against the stand-in backend (stubs/backend): the backend is
 * started once per JVM and kept out of the sandboxes' class loaders, so all tests share it.
 * Before each test the manifest's Picasso provider is created, as the system does when the
 * app's process starts (Robolectric leaves providers to the test).
 */
public class BackendTestRunner extends RobolectricTestRunner {

    public BackendTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Called each time the runner is built for a test class.
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration so its rules stay; classes under
        // standin.backend. come from the outer class loader, so the Backend started in the
        // constructor and the one tests query are the same classes with the same static state in
        // every sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.backend.")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // Robolectric creates this class by reflection, so it is public and static with a
        // no-argument constructor.
        return AppProcessLifecycle.class;
    }

    public static class AppProcessLifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // The default per-test setup runs first.
            super.beforeTest(method);
            // The authority must match the one the manifest gives the provider; Picasso.get()
            // reads its context from this provider.
            Robolectric.setupContentProvider(PicassoProvider.class, "de.garsario.androidapp.com.squareup.picasso");
        }
    }
}
