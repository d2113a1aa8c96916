package com.evladex.go.config.servlet;

/**
 * The base of the admin front servlets: the front servlet setup, with the admin views under
 * /WEB-INF/views/ as well.
 */
public abstract class AbstractAdminFrontServlet extends AbstractFrontServletConfig {
}
