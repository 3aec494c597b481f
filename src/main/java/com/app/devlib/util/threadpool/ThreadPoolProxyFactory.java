package com.app.devlib.util.threadpool;

public class ThreadPoolProxyFactory {
    private static ThreadPoolProxy normalThreadPoolProxy;

    /**
     * The shared pool for ordinary work. size applies when the first caller creates it.
     */
    public static synchronized ThreadPoolProxy getNormalThreadPoolProxy(int size) {
        if (normalThreadPoolProxy == null) {
            normalThreadPoolProxy = new ThreadPoolProxy(size, 3000);
        }
        return normalThreadPoolProxy;
    }
}
