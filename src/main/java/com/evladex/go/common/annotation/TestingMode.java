package com.evladex.go.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Profile;

/**
 * Marks configuration that is active only under the "testing-mode" profile, which no default
 * sets: it is for isolated tests of the web layer and must not be used to run the program.
 * {@link RunningMode} configuration is active otherwise.
 */
@Documented
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Profile(TestingMode.PROFILE)
public @interface TestingMode {

	String PROFILE = "testing-mode";
}
