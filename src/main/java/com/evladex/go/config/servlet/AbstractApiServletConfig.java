/*
 * Shared MVC setup for the API servlets. It looks up five message converters from the application
 * context and installs them as the servlet's converter list. It also adds a String-to-Date binder
 * and an interceptor that marks CSV and Excel downloads as privately cacheable. The converter
 * fields stay null until setApplicationContext runs, so configureMessageConverters depends on that
 * callback coming first.
 */
package com.evladex.go.config.servlet;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.CsvMessageConverter;
import com.evladex.go.core.component.ExcelMessageConverter;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.ExcelResponse;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;

/**
 *
 * Create API Servlet Config 를 생성할 때 상속받는 추상 클래스.
 *
 */
public abstract class AbstractApiServletConfig extends AbstractServletConfig implements ApplicationContextAware {
	private static final Logger log = LoggerFactory.getLogger(AbstractApiServletConfig.class);

	private MappingJackson2HttpMessageConverter mappingJackson2Converter;
	private FormHttpMessageConverter formHttpMessageConverter;
	private CsvMessageConverter csvMessageConverter;
	private StringHttpMessageConverter stringHttpMessageConverter;
	private ExcelMessageConverter excelMessageConverter;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		super.addInterceptors(registry);
		registry.addInterceptor(supportIe8DownloadInterceptor());
	}

	/**
	 * Filling this list replaces Spring's default converters, so only these five are used. Spring
	 * picks the first converter that can handle the type and media type, so JSON is tried before
	 * form, CSV, string and Excel.
	 */
	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		converters.add(mappingJackson2Converter);
		converters.add(formHttpMessageConverter);
		converters.add(csvMessageConverter);
		converters.add(stringHttpMessageConverter);
		converters.add(excelMessageConverter);
	}

	/**
	 * getBean(Class) throws if a type has no bean or more than one, which stops this servlet's
	 * context from starting.
	 */
	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		mappingJackson2Converter = context.getBean(MappingJackson2HttpMessageConverter.class);
		formHttpMessageConverter = context.getBean(FormHttpMessageConverter.class);
		csvMessageConverter = context.getBean(CsvMessageConverter.class);
		stringHttpMessageConverter = context.getBean(StringHttpMessageConverter.class);
		excelMessageConverter = context.getBean(ExcelMessageConverter.class);
	}

	@Override
	public void addFormatters(FormatterRegistry registry) {
		registry.addConverter(new Converter<String, Date>() {
			@Override
			public Date convert(String source) {
				// A null or empty parameter binds as null rather than failing.
				if (StringUtil.isEmpty(source)) {
					return null;
				} else {
					// A new formatter is made on each call because SimpleDateFormat is not
					// thread-safe. The pattern needs milliseconds and an offset written as Z or
					// +hh:mm.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
					try {
						return sdf.parse(source);
					} catch (ParseException e) {
						// Unparseable input is logged with the request URL and becomes null, so
						// the handler sees a missing date instead of a binding error.
						HttpServletRequest curRequest = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
						log.warn("Date Type Parameter Parse Error - {} - {}", source, curRequest.getRequestURL().toString());

						return null;
					}
				}
			}
		});
	}


	@Bean
	public HandlerInterceptor supportIe8DownloadInterceptor() {
		return new HandlerInterceptor() {
			@Override
			public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
				Method method = ((HandlerMethod) handler).getMethod();
				Class<?> returnType = method.getReturnType();

				// Only an exact ExcelResponse or CsvResponse return type matches; subclasses do
				// not.
				if(ExcelResponse.class.equals(returnType) || CsvResponse.class.equals(returnType)) {
					response.setHeader("Cache-Control", "private");
					response.setHeader("Pragma", "private");
				}

				// This always returns true, so the request continues to the handler whatever the
				// return type.
				return true;
			}

			@Override
			public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler
					, ModelAndView modelAndView) throws Exception {
				// Nothing
			}

			@Override
			public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler
					, Exception ex) throws Exception {
				// Nothing
			}
		};
	}
}
