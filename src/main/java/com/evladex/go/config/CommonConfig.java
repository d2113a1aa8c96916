/*
 * Builds the root context's beans, chained by their parameters: the data source feeds the entity
 * manager factory, which feeds the transaction manager. The cache manager and the Shiro session
 * manager feed SimpleUserSession, then SessionContext, then the locale resolver. The security
 * manager takes the same session manager. The component scan leaves out controllers, advice and
 * all configuration classes, so the servlet contexts own the web layer. The ${...} values come
 * from go.properties.
 */
package com.evladex.go.config;

import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.shiro.spring.LifecycleBeanPostProcessor;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mobile.device.DeviceResolverRequestFilter;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.RestController;

import com.evladex.go.core.service.ACLBoardService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.AuthenticatedSessionManager;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.session.SessionLocaleResolver;
import com.evladex.go.core.shiro.GoRealm;
import com.evladex.go.session.SimpleUserSession;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The root context: the database (H2, schema from the entities), JPA repositories and
 * transactions, the services and components, Shiro's security manager with the program's realm,
 * the user session cache, the message source and the JSON mapper.
 */
@Configuration
@EnableTransactionManagement
@EnableJpaRepositories(basePackages = "com.evladex.go")
@PropertySource("classpath:go.properties")
@ComponentScan(basePackages = "com.evladex.go", excludeFilters = {
		@ComponentScan.Filter(type = FilterType.ANNOTATION, value = {Controller.class, RestController.class, ControllerAdvice.class, Configuration.class}),
		@ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.evladex\\.go\\.config\\..*")})
public class CommonConfig {

	// The one cache the cache manager creates; SimpleUserSession is given the same name, so the
	// two must stay equal.
	static final String USER_SESSION_CACHE = "userSession";

	// Static, so Spring can create it before this class's other beans; without it the ${go.db...}
	// placeholders in dataSource would not be resolved.
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	public DataSource dataSource(@Value("${go.db.url}") String url, @Value("${go.db.username}") String username,
			@Value("${go.db.password}") String password) {
		// DriverManagerDataSource opens a new connection on every request, with no pool.
		DriverManagerDataSource dataSource = new DriverManagerDataSource(url, username, password);
		// The driver is fixed to H2, so go.db.url must be an H2 URL.
		dataSource.setDriverClassName("org.h2.Driver");
		return dataSource;
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
		LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		// Entities are found by scanning the package, with no persistence.xml.
		factory.setPackagesToScan("com.evladex.go");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		Properties properties = new Properties();
		// "update" makes Hibernate add missing tables and columns from the entities at startup; it
		// never drops existing ones.
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		factory.setJpaProperties(properties);
		return factory;
	}

	// Bound to the same factory, so @Transactional methods and the repositories share one entity
	// manager per transaction.
	@Bean
	public PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}

	@Bean
	public CacheManager cacheManager() {
		// A manager given cache names creates no other caches, so only the userSession cache
		// exists.
		return new ConcurrentMapCacheManager(USER_SESSION_CACHE);
	}

	@Bean
	public DefaultWebSessionManager sessionManager() {
		DefaultWebSessionManager sessionManager = new DefaultWebSessionManager();
		// The session id cookie is GOSESSIONID rather than Shiro's default name.
		sessionManager.setSessionIdCookie(new SimpleCookie("GOSESSIONID"));
		// The session id is never added to URLs; DisableUrlSessionFilter does the same for the
		// servlet API's encoding.
		sessionManager.setSessionIdUrlRewritingEnabled(false);
		return sessionManager;
	}

	// Receives the same session manager bean as securityManager, so both work on one set of Shiro
	// sessions.
	@Bean
	public SimpleUserSession userSession(CacheManager cacheManager, DefaultWebSessionManager sessionManager) {
		SimpleUserSession userSession = new SimpleUserSession(cacheManager, USER_SESSION_CACHE);
		userSession.setDefaultWebSessionManager(sessionManager);
		return userSession;
	}

	@Bean
	public SessionContext sessionContext(SimpleUserSession userSession) {
		return new SessionContext(userSession);
	}

	// DispatcherServlet looks its locale resolver up by the name "localeResolver", which the
	// servlet contexts find here in the parent.
	@Bean(name = "localeResolver")
	public SessionLocaleResolver sessionLocaleResolver(SessionContext sessionContext) {
		return new SessionLocaleResolver(sessionContext);
	}

	@Bean
	public AuthenticatedSessionManager authenticatedSessionManager() {
		return new AuthenticatedSessionManager();
	}

	@Bean
	public org.apache.shiro.mgt.SecurityManager securityManager(UserService userService, ACLBoardService aclBoardService,
			DefaultWebSessionManager sessionManager) {
		// The realm is built from the user and board ACL services, and the security manager uses
		// the cookie-based session manager above.
		DefaultWebSecurityManager securityManager = new DefaultWebSecurityManager(new GoRealm(userService, aclBoardService));
		securityManager.setSessionManager(sessionManager);
		return securityManager;
	}

	// Static, so it can post-process beans early; it calls init and destroy on Shiro's
	// lifecycle-aware beans.
	@Bean
	public static LifecycleBeanPostProcessor lifecycleBeanPostProcessor() {
		return new LifecycleBeanPostProcessor();
	}

	@Bean
	public ObjectMapper objectMapper() {
		// JSON fields with no matching property are ignored rather than failing deserialization.
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Bean
	public MessageSource messageSource() {
		ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		// Reads messages/messages.properties and its locale variants, such as
		// messages_ko.properties, from the classpath.
		messageSource.setBasename("classpath:messages/messages");
		messageSource.setDefaultEncoding("UTF-8");
		// With no system-locale fallback, a locale that has no file gets the base
		// messages.properties, whatever the server's locale is.
		messageSource.setFallbackToSystemLocale(false);
		return messageSource;
	}

	@Bean
	public DeviceResolverRequestFilter deviceResolverRequestFilter() {
		return new DeviceResolverRequestFilter();
	}
}
