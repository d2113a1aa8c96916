/*
 * Bootstraps the web application when the servlet container calls onStartup. It configures
 * logback, records the context path, builds a root Spring context, sets its default profiles,
 * registers one DispatcherServlet per URL area according to the active profiles, attaches the
 * filter chain, and finally converts JSON message resources. The fields servletContext and
 * environment are filled early in onStartup and read by nearly every later method, so the call
 * order there must be kept. Under the servlet specification, filters mapped by URL pattern run
 * before filters mapped by servlet name, each group in registration order.
 */
package com.evladex.go.config.initializer;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.config.WebConfig;
import com.evladex.go.config.servlet.AdminApiServletConfig;
import com.evladex.go.config.servlet.AdminFrontServletConfig;
import com.evladex.go.config.servlet.AllianceSystemApiServletConfig;
import com.evladex.go.config.servlet.ApiServletConfig;
import com.evladex.go.config.servlet.DevAdminFrontServletConfig;
import com.evladex.go.config.servlet.DevFrontServletConfig;
import com.evladex.go.config.servlet.FrontServletConfig;
import com.evladex.go.config.servlet.InternalApiServletConfig;
import com.evladex.go.config.servlet.OauthApiServletConfig;
import com.evladex.go.config.servlet.OpenApi2ServletConfig;
import com.evladex.go.config.servlet.OpenApiServletConfig;
import com.evladex.go.config.servlet.PublicApiServletConfig;
import com.evladex.go.config.servlet.PublicMailApiServletConfig;
import com.evladex.go.config.servlet.StoreServletConfig;
import com.evladex.go.config.servlet.filter.ApiLogFilter;
import com.evladex.go.config.servlet.filter.DisableUrlSessionFilter;
import com.evladex.go.config.servlet.filter.InternalAccessFilter;
import com.evladex.go.config.servlet.filter.LocaleConfigurerFilter;
import com.evladex.go.config.servlet.filter.MDCInsertingServletFilter;
import com.evladex.go.config.servlet.filter.PublicAccessFilter;
import com.evladex.go.config.servlet.filter.StoreAccessFilter;
import com.evladex.go.config.servlet.filter.WebAccessFilter;
import com.evladex.go.session.SimpleUserSessionFilter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Registers the servlets, filters and listeners of the web application at startup.
 */
public class GoAppInitializer implements WebApplicationInitializer {

	/**
	 * Logging for GoAppInitializer.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GoAppInitializer.class);

	/**
	 * Front servlet name.
	 */
	private static final String FRONT_SERVLET_NAME = "frontServlet";

	/**
	 * Front servlet mapping.
	 */
	private static final String FRONT_SERVLET_MAPPING = "/";

	/**
	 * Api servlet name.
	 */
	private static final String API_SERVLET_NAME = "apiServlet";

	/**
	 * Api servlet mapping.
	 */
	private static final String API_SERVLET_MAPPING = "/api/*";

	/**
	 * Admin front servlet name.
	 */
	private static final String ADMIN_FRONT_SERVLET_NAME = "adminFrontServlet";

	/**
	 * Admin front servlet mapping.
	 */
	private static final String ADMIN_FRONT_SERVLET_MAPPING = "/";

	/**
	 * Admin api servlet name.
	 */
	private static final String ADMIN_API_SERVLET_NAME = "adminApiServlet";

	/**
	 * Admin api servlet mapping.
	 */
	private static final String ADMIN_API_SERVLET_MAPPING = "/ad/api/*";

	/**
	 * Mail public api servlet name.
	 */
	private static final String MAIL_PUBLIC_API_SERVLET_NAME = "mailPublicApiServlet";

	/**
	 * Mail public api servlet mapping.
	 */
	private static final String MAIL_PUBLIC_API_SERVLET_MAPPING = "/mail/public/*";

	/**
	 * Admin public api servlet name.
	 */
	private static final String ADMIN_PUBLIC_API_SERVLET_NAME = "adminPublicApiServlet";

	/**
	 * Admin public api servlet mapping.
	 */
	private static final String ADMIN_PUBLIC_API_SERVLET_MAPPING = "/public/*";

	/**
	 * Internal api servlet name.
	 */
	private static final String INTERNAL_API_SERVLET_NAME = "internalApiServlet";

	/**
	 * Internal api servlet mapping.
	 */
	private static final String INTERNAL_API_SERVLET_MAPPING = "/internal/*";

	/**
	 * OpenApi servlet name.
	 */
	private static final String OPEN_API_SERVLET_NAME = "openApiServlet";

	/**
	 * OpenApi servlet mapping.
	 */
	private static final String OPEN_API_SERVLET_MAPPING = "/openapi/*";


	/**
	 * Alliance system api servlet name.
	 */
	private static final String ALLIANCE_SYSTEM_API_SERVLET_NAME = "allianceSystemServlet";

	/**
	 * Alliance system api servlet mapping.
	 */
	private static final String ALLIANCE_SYSTEM_API_SERVLET_MAPPING = "/doas/*";

	/**
	 * Store servlet name.
	 */
	private static final String STORE_SERVLET_NAME = "storeServlet";

	/**
	 * Store servlet mapping.
	 */
	private static final String STORE_SERVLET_MAPPING = "/store/*";

	/**
	 * OAuth api servlet name.
	 */
	private static final String OAUTH_API_SERVLET_NAME = "oauthApiServlet";

	/**
	 * OAuth api servlet mapping.
	 */
	private static final String OAUTH_API_SERVLET_MAPPING = "/oauth/*";

	/**
	 * OpenApi2 servlet name.
	 */
	private static final String OPENAPI2_SERVLET_NAME = "openApi2Servlet";

	/**
	 * OpenApi2 servlet mapping.
	 */
	private static final String OPENAPI2_SERVLET_MAPPING = "/openapi2/*";

	/**
	 * AAA Filter name.
	 */
	private static final String AUTH_FILTER_NAME = "authFilter";

	/**
	 * Milton Filter name.
	 */
	private static final String MILTON_FILTER_NAME = "miltonFilter";

	/**
	 * Device Resolver servlet filter name.
	 */
	private static final String DEVICE_RESOLVER_FILTER_NAME = "deviceResolverRequestFilter";

	/**
	 * Spring web environment.
	 */
	private ConfigurableEnvironment environment;

	/**
	 * Servlet context.
	 */
	private ServletContext servletContext;

	/**
	 * onStartup of Servlet3.0
	 *
	 * @param servletContext the servlet context
	 *
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void onStartup(final ServletContext servletContext) throws ServletException {
		// Must be the first step: every later method reads this field instead of taking the
		// context as a parameter.
		this.servletContext = servletContext;
		// Runs before any Spring setup so that log output from the later steps already goes
		// through the chosen logback configuration.
		configureLogback();
		setContextPathHolder();
		// setCommonAppContext returns the unrefreshed root context, and setEnvironment stores its
		// environment in the field. That field must be set before setServletDispatchers and
		// setFilters, because both pick servlets and filters through acceptsProfiles.
		setEnvironment(setCommonAppContext());
		// Servlets are registered before filters because several filters are mapped by servlet
		// name.
		setServletDispatchers();
		setFilters();
		// Runs last and never aborts startup; conversion failures are only logged.
		convertJsonFile();
	}

	/**
	 * Convert json file.
	 */
	private void convertJsonFile() {
		// A new converter is made for this single call, and the servlet context is passed on to
		// convertJsonResources.
		MessagePropertiesConverter converter = new MessagePropertiesConverter();
		// Each checked exception is logged by its message alone, without a stack trace, and
		// startup carries on.
		try {
			converter.convertJsonResources(servletContext);
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before IOException because it is a subclass;
			// the reverse order would not compile.
			logger.error(e.getMessage());
		} catch (URISyntaxException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Set Slf4jImpl and logback.
	 */
	private void configureLogback() {
		// The cast requires logback to be the SLF4J binding; with any other binding it throws
		// ClassCastException.
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		String configFilepath = "/WEB-INF/logback.xml";
		// Read from the JVM system property because the Spring environment does not exist yet at
		// this point in onStartup.
		String activeProfiles = System.getProperty("spring.profiles.active");

		// The check is a substring test, so a value such as "dev,admin" selects logback-admin.xml,
		// while a null or empty value keeps the default file.
		if (StringUtil.isNotEmpty(activeProfiles) && activeProfiles.contains("admin")) {
			configFilepath = "/WEB-INF/logback-admin.xml";
		}
		try {
			JoranConfigurator jc = new JoranConfigurator();
			jc.setContext(loggerContext);
			// Reset clears the loggers and appenders already configured, so the chosen file
			// replaces them instead of adding to them.
			loggerContext.reset();
			// The path is relative to the web application root and is turned into a file system
			// path with getRealPath before Joran parses it.
			jc.doConfigure(servletContext.getRealPath(configFilepath));
		} catch (JoranException je) {
			// StatusPrinter will handle this
		}
		// Configuration errors are not thrown. Joran records them as status messages, and this
		// call prints them to the console only when an error or warning exists.
		StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
	}

	/**
	 * contextPath를 저장한다.
	 */
	private void setContextPathHolder() {
		// Copies the context path into the static ContextPathHolder so it can be read later
		// without access to a ServletContext.
		ContextPathHolder.setContextPath(servletContext.getContextPath());
	}

	/**
	 * Sets common app context.
	 *
	 * @return the common app context
	 */
	private AnnotationConfigWebApplicationContext setCommonAppContext() {
		// This root context holds only WebConfig, and each DispatcherServlet later builds its own
		// child context. The context is not refreshed here; ContextLoaderListener refreshes it
		// when the container fires contextInitialized, after onStartup returns.
		AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
		context.register(WebConfig.class);

		servletContext.addListener(new ContextLoaderListener(context));
		// RequestContextListener binds each incoming request to its handling thread, so
		// request-scoped beans and RequestContextHolder also work outside the DispatcherServlets.
		servletContext.addListener(new RequestContextListener());

		// The context is returned so that setEnvironment can change its environment before the
		// listener refreshes it.
		return context;
	}

	/**
	 * Start the spring web environment.
	 *
	 * @param context the context
	 */
	private void setEnvironment(final AnnotationConfigWebApplicationContext context) {
		// DefaultProfiles is built over the servlet context and yields one profile name for each
		// of the SERVER, DB and SERVICE slots.
		DefaultProfiles prop = new DefaultProfiles(servletContext);

		environment = context.getEnvironment();
		// Spring applies default profiles only while no profile is explicitly active. So the user,
		// admin, development and production checks below fall back to these three names when
		// spring.profiles.active is unset.
		environment.setDefaultProfiles(prop.get(DefaultProfiles.Profile.SERVER),
				prop.get(DefaultProfiles.Profile.DB),
				prop.get(DefaultProfiles.Profile.SERVICE));

		// Logs the active profiles if any are set, otherwise the defaults; see getActiveProfiles.
		logger.info("Start GO Service!!...................................Profiles::{}", getActiveProfiles(environment));
	}

	/**
	 * Sets servlet dispatchers.
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setServletDispatchers() throws ServletException {
		// The admin and user checks are independent. Both groups can be registered, or neither, in
		// which case only the internal servlet is added.
		if (isAdminProfile()) {
			// A load-on-startup of 1 initialises the API servlets before the front servlet, which
			// uses 2.
			setAdminApiServletContext(1);
			setAdminPublicApiServletContext(1);
			setAdminFrontServletContext(2);
		}

		if (isUserProfile()) {
			setApiServletContext(1);
			setMailPublicApiServletContext(1);
			setAllianceSystemApiServletContext(1);
			setStoreServletContext(1);
			setOpenApiServletContext(1);
			setOauthApiServletContext(1);
			setOpenApi2ServletContext(1);
			setFrontServletContext(2);
		}

		// Registered whatever the profiles are.
		setInternalApiServletContext(1);
	}

	/**
	 * Sets admin api servlet context.
	 *
	 * @param priority the priority
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setAdminApiServletContext(final int priority) throws ServletException {
		// Each servlet gets its own annotation context. When the DispatcherServlet initialises, it
		// makes the root WebApplicationContext the parent of this context, so beans from WebConfig
		// are visible here.
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(AdminApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		// Servlet names must be unique in the servlet context. addServlet returns null for a name
		// that is already registered, and the next line would then throw.
		ServletRegistration.Dynamic registry = servletContext.addServlet(ADMIN_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		// The path-prefix mapping sends any request under /ad/api/ to this servlet.
		registry.addMapping(ADMIN_API_SERVLET_MAPPING);
	}

	/**
	 * Sets admin front servlet context.
	 *
	 * @param priority the priority
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setAdminFrontServletContext(final int priority) throws ServletException {
		AnnotationConfigWebApplicationContext frontContext = new AnnotationConfigWebApplicationContext();

		// The development profile, whether active or taken from the defaults, swaps in a separate
		// admin front configuration class.
		if (environment.acceptsProfiles("development")) {
			frontContext.register(DevAdminFrontServletConfig.class);
		} else {
			frontContext.register(AdminFrontServletConfig.class);
		}

		DispatcherServlet dispatcher = new DispatcherServlet(frontContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(ADMIN_FRONT_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		// Mapping "/" makes this the default servlet, so it receives every request that no more
		// specific mapping claims.
		registry.addMapping(ADMIN_FRONT_SERVLET_MAPPING);
	}

	/**
	 * Sets admin public api servlet context.
	 *
	 * @param priority the priority
	 */
	private void setAdminPublicApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		// The admin public servlet uses PublicApiServletConfig, which is a different configuration
		// from the mail public servlet below.
		apiContext.register(PublicApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(ADMIN_PUBLIC_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		// Requests under /public/ pass through PublicAccessFilter, which setPublicAccessFilter
		// maps by this servlet name.
		registry.addMapping(ADMIN_PUBLIC_API_SERVLET_MAPPING);
	}

	/**
	 * Sets mail public api servlet context.
	 *
	 * @param priority the priority
	 */
	private void setMailPublicApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(PublicMailApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(MAIL_PUBLIC_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		// Requests under /mail/public/ are also covered by PublicAccessFilter, mapped by servlet
		// name.
		registry.addMapping(MAIL_PUBLIC_API_SERVLET_MAPPING);
	}

	/**
	 * Sets api servlet context.
	 *
	 * @param priority the priority
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setApiServletContext(final int priority) throws ServletException {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(ApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(API_SERVLET_MAPPING);
	}

	/**
	 * Sets front servlet context.
	 *
	 * @param priority the priority
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setFrontServletContext(final int priority) throws ServletException {
		AnnotationConfigWebApplicationContext frontContext = new AnnotationConfigWebApplicationContext();

		// Same development switch as in setAdminFrontServletContext, but for the user front
		// configuration.
		if (environment.acceptsProfiles("development")) {
			frontContext.register(DevFrontServletConfig.class);
		} else {
			frontContext.register(FrontServletConfig.class);
		}

		DispatcherServlet dispatcher = new DispatcherServlet(frontContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(FRONT_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		// Also maps "/", so this servlet handles every user request not claimed by one of the
		// prefix mappings registered above.
		registry.addMapping(FRONT_SERVLET_MAPPING);
	}

	/**
	 * Sets Internal api servlet
	 *
	 * @param priority the priority
	 */
	private void setInternalApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(InternalApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		// setInternalAccessFilter is mapped to this servlet name, so every request under
		// /internal/ passes through InternalAccessFilter.
		ServletRegistration.Dynamic registry = servletContext.addServlet(INTERNAL_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(INTERNAL_API_SERVLET_MAPPING);
	}

	/**
	 * open api layer 전용 servlet context
	 *
	 * @param priority the priority
	 */
	private void setOpenApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(OpenApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);
		// With this flag, a request that matches no handler raises NoHandlerFoundException instead
		// of a plain 404. Exception handlers in this context can then build the error response.
		dispatcher.setThrowExceptionIfNoHandlerFound(true);

		ServletRegistration.Dynamic registry = servletContext.addServlet(OPEN_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(OPEN_API_SERVLET_MAPPING);
	}

	/**
	 * oauth api 전용 servlet context
	 *
	 * @param priority the priority
	 */
	private void setOauthApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(OauthApiServletConfig.class);

		// Unlike the two open API servlets, this one keeps the default behaviour for unmatched
		// requests.
		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(OAUTH_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(OAUTH_API_SERVLET_MAPPING);
	}

	/**
	 * doas app 전용 servlet
	 *
	 * @param priority the priority
	 */
	private void setAllianceSystemApiServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(AllianceSystemApiServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		// The servlet name differs from the constant's wording but is used consistently through
		// that constant.
		ServletRegistration.Dynamic registry = servletContext.addServlet(ALLIANCE_SYSTEM_API_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(ALLIANCE_SYSTEM_API_SERVLET_MAPPING);
	}


	/**
	 * Sets store servlet context.
	 *
	 * @param priority the priority
	 */
	private void setStoreServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(StoreServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);

		ServletRegistration.Dynamic registry = servletContext.addServlet(STORE_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(STORE_SERVLET_MAPPING);
	}

	/**
	 * open api2 layer 전용 servlet context
	 *
	 * @param priority the priority
	 */
	private void setOpenApi2ServletContext(final int priority) {
		AnnotationConfigWebApplicationContext apiContext = new AnnotationConfigWebApplicationContext();
		apiContext.register(OpenApi2ServletConfig.class);

		DispatcherServlet dispatcher = new DispatcherServlet(apiContext);
		// Same no-handler behaviour as the first open API servlet.
		dispatcher.setThrowExceptionIfNoHandlerFound(true);

		ServletRegistration.Dynamic registry = servletContext.addServlet(OPENAPI2_SERVLET_NAME, dispatcher);

		registry.setLoadOnStartup(priority);
		registry.addMapping(OPENAPI2_SERVLET_MAPPING);
	}

	/**
	 * Sets filters.
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setFilters() throws ServletException {
		// Call order sets the chain order only within each mapping kind. URL-pattern filters
		// (session, encoding, device resolver, auth) run before servlet-name filters such as this
		// MDC filter.
		setHttpRequestLogFilter();

		// The milton filter is added only when both the user and production profiles are accepted.
		if (isMiltonActiveProfile()) {
			setMiltonFilter();
		}

		setDeleteSimpleSessionFilter();
		setCharacterEncodingFilter();
		setDeviceResolverRequestFilter();
		setAAAFilter();
		setLocaleConfigurerFilter();
		setDisableUrlSessionFilter();
		setWebAccessFilter();
		setPublicAccessFilter();
		setInternalAccessFilter();
		setApiLogFilter();
		setStoreAccessFilter();
	}

	/**
	 * Sets http request log filter.
	 */
	private void setHttpRequestLogFilter() {
		FilterRegistration.Dynamic httpRequestLogFilterReg = servletContext
				.addFilter("MDCInsertingServletFilter", MDCInsertingServletFilter.class);

		// Only direct requests and forwards pass through this filter; includes and error
		// dispatches skip it.
		EnumSet<DispatcherType> types = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);

		// The four names cover both front servlets and both main API servlets. The other API
		// servlets get no MDC filter.
		httpRequestLogFilterReg.addMappingForServletNames(types, true, FRONT_SERVLET_NAME, ADMIN_FRONT_SERVLET_NAME, API_SERVLET_NAME, ADMIN_API_SERVLET_NAME);
	}

	/**
	 * Sets simple user session filter.
	 */
	private void setDeleteSimpleSessionFilter() {
		FilterRegistration reg = servletContext.addFilter("SimpleUserSessionFilter", SimpleUserSessionFilter.class);
		// Covers every URL and all four dispatcher types, including ERROR and INCLUDE, unlike most
		// filters here.
		reg.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR, DispatcherType.INCLUDE), true, "/*");
	}

	/**
	 * Set device resolver servlet filter.
	 */
	private void setDeviceResolverRequestFilter() {
		// The proxy forwards each call to the Spring bean with this name, found in the root web
		// application context. So a bean named deviceResolverRequestFilter must exist there.
		DelegatingFilterProxy delegatingFilterProxy = new DelegatingFilterProxy(DEVICE_RESOLVER_FILTER_NAME);
		FilterRegistration.Dynamic fr = servletContext.addFilter(DEVICE_RESOLVER_FILTER_NAME, delegatingFilterProxy);
		fr.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, "/*");
	}

	/**
	 * Sets api log filter.
	 */
	private void setApiLogFilter() {
		FilterRegistration apiLogFilterReg = servletContext
				.addFilter("ApiLogFilter", ApiLogFilter.class);

		EnumSet<DispatcherType> types = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);

		apiLogFilterReg.addMappingForServletNames(types, true, API_SERVLET_NAME, ADMIN_API_SERVLET_NAME);
	}

	/**
	 * Sets store access filter.
	 */
	private void setStoreAccessFilter() {
		FilterRegistration storeAccessFilterReg = servletContext
				.addFilter("StoreAccessFilter", StoreAccessFilter.class);

		EnumSet<DispatcherType> types = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD);

		storeAccessFilterReg.addMappingForServletNames(types, true, STORE_SERVLET_NAME);
	}

	/**
	 * Sets milton filter.
	 */
	private void setMiltonFilter() {
		DelegatingFilterProxy miltonFilterProxy = new DelegatingFilterProxy(MILTON_FILTER_NAME);
		FilterRegistration.Dynamic miltonFilter = servletContext.addFilter(MILTON_FILTER_NAME, miltonFilterProxy);

		// With targetFilterLifecycle set to true, the proxy calls init and destroy on the target
		// bean and passes on this filter's config, so the bean also receives enableExpectContinue.
		miltonFilter.setInitParameter("targetFilterLifecycle", "true");
		miltonFilter.setInitParameter("enableExpectContinue", "false");
		// Null dispatcher types mean REQUEST only. Passing false places this mapping before any
		// mappings declared in a deployment descriptor.
		miltonFilter.addMappingForUrlPatterns(null, false, "/*");
	}

	/**
	 * Sets AAA filter.
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setAAAFilter() throws ServletException {
		// The proxy delegates to the Spring bean named authFilter, and that bean's init and
		// destroy are driven by the proxy.
		DelegatingFilterProxy delegatingFilterProxy = new DelegatingFilterProxy(AUTH_FILTER_NAME);
		FilterRegistration.Dynamic fr = servletContext.addFilter(AUTH_FILTER_NAME, delegatingFilterProxy);
		fr.setInitParameter("targetFilterLifecycle", "true");
		// Runs on every URL for all four dispatcher types, so error pages and included content are
		// also seen by the auth bean.
		fr.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.ERROR, DispatcherType.INCLUDE), true, "/*");
	}

	/**
	 * Sets character encoding filter.
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setCharacterEncodingFilter() throws ServletException {
		FilterRegistration charEncodingFilterReg = servletContext.addFilter("CharacterEncodingFilter", CharacterEncodingFilter.class);

		charEncodingFilterReg.setInitParameter("encoding", "UTF-8");
		// forceEncoding makes UTF-8 apply to the request and response even when the client
		// declared another charset.
		charEncodingFilterReg.setInitParameter("forceEncoding", "true");
		// Null dispatcher types mean REQUEST only, so forwarded or included dispatches are not
		// re-encoded.
		charEncodingFilterReg.addMappingForUrlPatterns(null, true, "/*");
	}

	/**
	 * Sets locale configurer filter.
	 *
	 * @throws ServletException the servlet exception
	 */
	private void setLocaleConfigurerFilter() throws ServletException {
		FilterRegistration localeConfigurerFilterReg = servletContext.addFilter("LocaleConfigurerFilter", LocaleConfigurerFilter.class);

		// Bound to the two front servlets and the two main API servlets only.
		localeConfigurerFilterReg.addMappingForServletNames(
				EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, FRONT_SERVLET_NAME, ADMIN_FRONT_SERVLET_NAME, API_SERVLET_NAME, ADMIN_API_SERVLET_NAME);
	}

	/**
	 * Sets disable url session filter.
	 */
	private void setDisableUrlSessionFilter() {
		FilterRegistration disableUrlSessionFilter = servletContext
				.addFilter("DisableUrlSessionFilter", DisableUrlSessionFilter.class);

		// Applied only to the two front servlets, not to any API servlet.
		disableUrlSessionFilter.addMappingForServletNames(EnumSet
				.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, FRONT_SERVLET_NAME, ADMIN_FRONT_SERVLET_NAME);
	}

	/**
	 * Sets web access filter.
	 */
	private void setWebAccessFilter() {
		FilterRegistration ipAccessFilter = servletContext
				.addFilter("WebAccessFilter", WebAccessFilter.class);

		// Covers the user front servlet and the user API servlet, but neither admin servlet.
		ipAccessFilter.addMappingForServletNames(EnumSet
				.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, FRONT_SERVLET_NAME, API_SERVLET_NAME);
	}

	/**
	 * Sets public access filter.
	 */
	private void setPublicAccessFilter() {
		FilterRegistration publicAccessFilter = servletContext
				.addFilter("PublicAccessFilter", PublicAccessFilter.class);

		// Shares one filter class across the admin public and mail public servlets.
		publicAccessFilter.addMappingForServletNames(EnumSet
				.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, ADMIN_PUBLIC_API_SERVLET_NAME, MAIL_PUBLIC_API_SERVLET_NAME);
	}

	/**
	 * Sets internal access filter.
	 */
	private void setInternalAccessFilter() {
		FilterRegistration internalAccessFilter = servletContext
				.addFilter("InternalAccessFilter", InternalAccessFilter.class);

		internalAccessFilter.addMappingForServletNames(EnumSet
				.of(DispatcherType.REQUEST, DispatcherType.FORWARD), true, INTERNAL_API_SERVLET_NAME);
	}

	/**
	 * Get active profiles
	 *
	 * @param environment Spring web environment
	 *
	 * @return active profiles
	 */
	private String getActiveProfiles(final ConfigurableEnvironment environment) {
		// Falls back to the defaults when none are active. For example, with no active profiles
		// and defaults a, b, c, the result is "[a, b, c]".
		if (environment.getActiveProfiles() != null && environment.getActiveProfiles().length > 0) {
			return Arrays.toString(environment.getActiveProfiles());
		}

		return Arrays.toString(environment.getDefaultProfiles());
	}

	/**
	 * This method determines whether to run in user mode
	 *
	 * @return the boolean
	 */
	private boolean isUserProfile() {
		// acceptsProfiles is true when "user" is active, or when no profile is active and "user"
		// is among the defaults set in setEnvironment.
		return environment.acceptsProfiles("user");
	}

	/**
	 * This method determines whether to run in admin mode
	 *
	 * @return the boolean
	 */
	private boolean isAdminProfile() {
		return environment.acceptsProfiles("admin");
	}

	/**
	 * This method determines whether to run in user profile and milton active mode
	 *
	 * @return the boolean
	 */
	private boolean isMiltonActiveProfile() {
		// Both conditions must hold: user mode together with the production profile.
		return isUserProfile() && environment.acceptsProfiles("production");
	}
}
