package com.evladex.go.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Paging defaults for a PageParamModel or Pageable controller argument, used where the request
 * does not send page, offset, property or direction.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageParamDefault {

	/** 0-based page index. */
	int page() default 0;

	/** Page size. */
	int offset() default 20;

	/** Property to sort by; empty means unsorted. */
	String property() default "";

	/** "asc" or "desc". */
	String direction() default "asc";
}
