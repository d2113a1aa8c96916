package com.evladex.go.config.servlet;

import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * The base of every servlet's MVC configuration.
 */
@EnableWebMvc
public abstract class AbstractServletConfig extends WebMvcConfigurerAdapter {
}
