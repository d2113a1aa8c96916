/*
 * Unchecked, package-private exception raised when a domain matches no company; mapped to
 * ERROR_003.
 */
package com.evladex.go.sync.pub.controller.api;

class UnavailableDomainException extends RuntimeException {

    private static final long serialVersionUID = -1460918651393036826L;

}
