package com.evladex.go.config.servlet;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.config.servlet.interceptor.OpenApi2Interceptor;
import com.evladex.go.config.servlet.resolver.openapi2.TokenUserResolver;
import com.evladex.go.core.component.MessageSourceHelper;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.builders.ResponseMessageBuilder;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.ClientCredentialsGrant;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.OAuth;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;
import springfox.documentation.service.ResponseMessage;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * OpenAPI 2.0
 */
@Configuration
@EnableWebMvc
@EnableSwagger2
@EnableAspectJAutoProxy
@ComponentScan("com.evladex.go.*.openapi2.controller.api")
public class OpenApi2ServletConfig extends AbstractApiServletConfig {

	private TokenUserResolver tokenUserResolver;
	private MessageSourceHelper messageSourceHelper;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Calling the parent keeps its converter lookup; without it configureMessageConverters
		// would add null entries.
		super.setApplicationContext(context);

		tokenUserResolver = context.getBean(TokenUserResolver.class);
		messageSourceHelper = context.getBean(MessageSourceHelper.class);
	}

	/**
	 * SwaggerUI Bean
	 */
	@Bean
	public Docket apiV1() {
		return new Docket(DocumentationType.SWAGGER_2)
				.groupName("daouoffice_openapi_v1")
				.apiInfo(new ApiInfoBuilder().title("DaouOffice OpenAPI 가이드")	.description("다우오피스에서 제공하는 OAuth2기반의 OpenAPI 가이드입니다.").version("v1").build())
				.globalResponseMessage(RequestMethod.GET, generateGlobalResponseMessage())
				.globalResponseMessage(RequestMethod.POST, generateGlobalResponseMessage())
				.globalResponseMessage(RequestMethod.PUT, generateGlobalResponseMessage())
				.globalResponseMessage(RequestMethod.DELETE, generateGlobalResponseMessage())
				.select()
				.apis(RequestHandlerSelectors.any())
				.paths(PathSelectors.ant("/v1/**"))
				.build()
				.securityContexts(Lists.newArrayList(serverApiSecurityContext()
										, userApiSecurityContext()))
				.securitySchemes(Lists.newArrayList(serverApiSecuritySchema()
										, userApiSecuritySchema()));
	}

	@Bean
	public OpenApi2Interceptor openApi2Interceptor() {
		return new OpenApi2Interceptor();
	}

	/**
	 * Without a super call, the parent's interceptors, including the download-header one, are not
	 * registered for this servlet.
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(openApi2Interceptor());
	}

	/**
	 * Joins the HTTP reason phrase and the localized message with one space. For example,
	 * BAD_REQUEST gives "Bad Request" followed by the text stored under its key.
	 */
	private String makeErrorMessage(HttpStatus httpStatus, ExceptionMessageKey messageKey) {
		StringJoiner stringJoiner = new StringJoiner(" ");
		return stringJoiner.add(httpStatus.getReasonPhrase())
				.add(messageSourceHelper.getMessage(messageKey.getMessageKey()))
				.toString();
	}

	/**
	 * This is called once per HTTP method in apiV1, so the messages are looked up four times and a
	 * new list is returned each time.
	 */
	private List<ResponseMessage> generateGlobalResponseMessage() {
		List<ResponseMessage> responseMessages = new ArrayList<>();
		String errorMessage_500 = makeErrorMessage(HttpStatus.INTERNAL_SERVER_ERROR, ExceptionMessageKey.INTERNAL_SERVER_ERROR);
		String errorMessage_400 = makeErrorMessage(HttpStatus.BAD_REQUEST, ExceptionMessageKey.BAD_REQUEST);
		String errorMessage_401 = makeErrorMessage(HttpStatus.UNAUTHORIZED, ExceptionMessageKey.UNAUTHORIZED);
		String errorMessage_403 = makeErrorMessage(HttpStatus.FORBIDDEN, ExceptionMessageKey.UNAUTHORIZED);

		responseMessages.add(new ResponseMessageBuilder()
				.code(200)
				.message("OK")
				.build());

		responseMessages.add(new ResponseMessageBuilder()
				.code(500)
				.message(errorMessage_500)
				.build());
		responseMessages.add(new ResponseMessageBuilder()
				.code(400)
				.message(errorMessage_400)
				.build());
		responseMessages.add(new ResponseMessageBuilder()
				.code(401)
				.message(errorMessage_401)
				.build());
		responseMessages.add(new ResponseMessageBuilder()
				.code(403)
				.message(errorMessage_403)
				.build());
		return responseMessages;
	}

	/**
	 * Covers every path without a server segment, so each path falls under exactly one of the two
	 * contexts.
	 */
	private SecurityContext userApiSecurityContext() {
		return SecurityContext.builder()
				.securityReferences(userApiAuth())
				.forPaths(Predicates.not(PathSelectors.ant("/**/server/**")))
				.build();
	}

	/**
	 * Paths with a server segment anywhere, such as /v1/a/server/b, use the server scheme.
	 */
	private SecurityContext serverApiSecurityContext() {
		return SecurityContext.builder()
				.securityReferences(serverApiAuth())
				.forPaths(PathSelectors.ant("/**/server/**"))
				.build();
	}

	private List<SecurityReference> userApiAuth() {
		return Arrays.asList(new SecurityReference("User OpenAPI Auth", scopes()));
	}

	private List<SecurityReference> serverApiAuth() {
		return Arrays.asList(new SecurityReference("Server OpenAPI Auth", scopes()));
	}

	/**
	 * User tokens come from /oauth/token through the password grant, while the server scheme uses
	 * client credentials on the same endpoint.
	 */
	private OAuth userApiSecuritySchema() {
		List<GrantType> grantTypes = Lists.newArrayList();
		grantTypes.add(new ResourceOwnerPasswordCredentialsGrant("/oauth/token"));
		return new OAuth("User OpenAPI Auth", Lists.newArrayList(scopes()), grantTypes);
	}

	private OAuth serverApiSecuritySchema() {
		List<GrantType> grantTypes = Lists.newArrayList();
		grantTypes.add(new ClientCredentialsGrant("/oauth/token"));
		return new OAuth("Server OpenAPI Auth", Lists.newArrayList(scopes()), grantTypes);
	}

	/**
	 * A single "all" scope is shared by every reference and scheme, built as a new array on each
	 * call.
	 */
	private AuthorizationScope[] scopes() {
		return new AuthorizationScope[]{new AuthorizationScope("all", "all scope")};
	}

	@Bean
	SecurityConfiguration security() {
		// Sets up the Swagger UI's authorize dialog: scopes are comma-separated and no extra query
		// parameters are sent.
		return SecurityConfigurationBuilder.builder().appName("daouoffice-openapi-test-app")
				.scopeSeparator(",").additionalQueryStringParams(null).useBasicAuthenticationWithAccessCodeGrant(false).build();
	}

	@Override
	public void addViewControllers(ViewControllerRegistry registry) {
		// For example, if this returns /app, then /app/openapi2/swagger-ui.html redirects to
		// /swagger-ui.html. By default Spring resolves a leading-slash target against the context
		// path.
		String contextRoot = ContextPathHolder.getContextPath();
		String OPEN_API_2 = contextRoot + "/openapi2";
		registry.addRedirectViewController(OPEN_API_2 + "/v2/api-docs", "/v2/api-docs");
		registry.addRedirectViewController(OPEN_API_2 + "/swagger-resources/configuration/ui", "/swagger-resources/configuration/ui");
		registry.addRedirectViewController(OPEN_API_2 + "/swagger-resources/configuration/security", "/swagger-resources/configuration/security");
		registry.addRedirectViewController(OPEN_API_2 + "/swagger-resources", "/swagger-resources");
		registry.addRedirectViewController(OPEN_API_2 + "/swagger-ui.html", "/swagger-ui.html");
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		// Serves the Swagger UI page and its webjar files from classpath META-INF/resources
		// instead of the parent's handlers.
		registry.addResourceHandler("swagger-ui.html")
				.addResourceLocations("classpath:/META-INF/resources/");

		registry.addResourceHandler("/webjars/**")
				.addResourceLocations("classpath:/META-INF/resources/webjars/");
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
		// Parent resolvers come first, so the token user resolver is consulted after them.
		super.addArgumentResolvers(argumentResolvers);

		argumentResolvers.add(tokenUserResolver);
	}

}
