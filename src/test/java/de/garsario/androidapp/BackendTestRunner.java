package de.garsario.androidapp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.backend.Backend;

/**
 * Runs the app under Robolectric against the stand-in backend (stubs/backend): the backend is
 * started once per JVM and kept out of the sandboxes' class loaders, so all tests share it.
 */
public class BackendTestRunner extends RobolectricTestRunner {

    public BackendTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.backend.")
                .build();
    }
}
