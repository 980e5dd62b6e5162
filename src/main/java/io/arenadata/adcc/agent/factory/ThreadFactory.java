/*
 * Singleton that builds unstarted threads named after a ThreadNames constant; callers start them.
 */
package io.arenadata.adcc.agent.factory;

import io.arenadata.adcc.agent.enums.ThreadNames;

/**
 * Makes the agent's named long-running threads.
 */
public final class ThreadFactory {
    private static final ThreadFactory INSTANCE = new ThreadFactory();

    private ThreadFactory() {
    }

    public static ThreadFactory getInstance() {
        return INSTANCE;
    }

    public Thread newThread(ThreadNames name, Runnable runnable) {
        // The thread name is the constant's name, for example ULP_SERVER.
        return new Thread(runnable, name.name());
    }
}
