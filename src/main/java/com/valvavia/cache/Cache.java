package com.valvavia.cache;

/**
 * An Interface to Cache interactions
 */
public interface Cache {

    /**
     * Marker stored for a key whose load has started but not yet finished. It is compared by
     * reference.
     */
    public static final String LOADING = "LOADING";

    Object getAndStartIfNecessary(String key);

    void finishLoading(String key, Object result);

}
