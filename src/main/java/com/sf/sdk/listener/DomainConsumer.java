package com.sf.sdk.listener;

/**
 * Receives the domain config once one has been applied.
 */
public interface DomainConsumer<T> {

    void accept(T config);
}
