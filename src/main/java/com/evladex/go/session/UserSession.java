/*
 * Defines per-user session attribute access, with a typed shortcut for SharedAttributes.
 */
package com.evladex.go.session;

public interface UserSession {

    public Object get(String key);

    public void set(String key, Object value);

    public SharedAttributes getSharedAttributes();

    public void setSharedAttributes(SharedAttributes sharedAttributes);
}
