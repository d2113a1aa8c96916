package com.evladex.go.core.shiro;

/**
 * An app's own check of whether a user may make a request to it.
 */
public interface Accessible<T extends AccessData> {

	boolean hasAuthz(Long userId, T access);
}
