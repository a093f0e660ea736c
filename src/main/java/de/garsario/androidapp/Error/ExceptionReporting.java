package de.garsario.androidapp.Error;

import android.widget.Toast;

import de.garsario.androidapp.BaseActivity;

public class ExceptionReporting implements Thread.UncaughtExceptionHandler  {
    private static ExceptionReporting exceptionReporter = null;
    private static BaseActivity baseContext = null;

    private ExceptionReporting(){
    }

    /**
     * Installs one shared handler as the default for new threads and on every thread alive now.
     * The activity from the latest call is kept; later calls reinstall the same handler.
     */
    public static synchronized void registerExceptionReporter(BaseActivity baseContext)
    {
        if(exceptionReporter ==null)
        {
            exceptionReporter = new ExceptionReporting();
        }
        ExceptionReporting.baseContext = baseContext;
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);


        // Climbs to the root group so that threads outside the caller's own group also get the
        // handler.
        ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup parentGroup;
        while ((parentGroup = rootGroup.getParent()) != null) {
            rootGroup = parentGroup;
        }

        visit(rootGroup, 0,exceptionReporter);

    }

    public static void visit(ThreadGroup group, int level, ExceptionReporting reporter) {
            // Get threads in `group'
            int numThreads = group.activeCount();
            // activeCount is only an estimate, so the array gets spare room; enumerate stores at
            // most the array length and returns the real count, which the loop uses.
            Thread[] threads = new Thread[numThreads*2];
            numThreads = group.enumerate(threads, false);


            // Enumerate each thread in `group'
            for (int i=0; i<numThreads; i++) {
                // Get thread
                Thread thread = threads[i];

                thread.setUncaughtExceptionHandler(reporter);
            }

            // Get thread subgroups of `group'
            int numGroups = group.activeGroupCount();
            ThreadGroup[] groups = new ThreadGroup[numGroups*2];
            numGroups = group.enumerate(groups, false);

            // Recursively visit each subgroup
            for (int i=0; i<numGroups; i++) {
                visit(groups[i], level+1,reporter);
            }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Shows the message, then hands the throwable to the activity kept at registration.
        try {
            Toast.makeText(baseContext, "ExceptionReporting:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (RuntimeException toastFailure) {
            // Threads without a message loop cannot show a toast; continue with the handler.
        }
        baseContext.myHandaling(throwable);

    }

}
