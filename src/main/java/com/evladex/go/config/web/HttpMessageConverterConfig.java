/*
 * Declares message converter beans for JSON, multipart form, plain text, CSV and Excel bodies.
 * Each bean is given an explicit list of media types, so it handles only those content types. The
 * JSON converter uses the application's injected ObjectMapper instead of creating its own.
 */
package com.evladex.go.config.web;

import com.evladex.go.core.component.CsvMessageConverter;
import com.evladex.go.core.component.ExcelMessageConverter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.nio.charset.Charset;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * HttpMessageConverter 설정
 */
@Configuration
public class HttpMessageConverterConfig {

	/**
	 * The shared mapper's settings apply to every JSON body this converter reads or writes.
	 */
	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * Jackson Mapper를 이용해 JSON 형식을 변환
	 */
	@Bean
	@Scope(value = ConfigurableBeanFactory.SCOPE_SINGLETON, proxyMode = ScopedProxyMode.TARGET_CLASS)
	public MappingJackson2HttpMessageConverter mappingJackson2Converter() {
		MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
		// Only application/json and text/json are listed; other JSON-like types are not claimed by
		// this converter.
		List<MediaType> mediaTypes = Lists.newArrayList(MediaType.APPLICATION_JSON, new MediaType("text", "json"));
		converter.setSupportedMediaTypes(mediaTypes);
		converter.setObjectMapper(objectMapper);
		return converter;
	}

	/**
	 * Multipart Form Converter
	 */
	@Bean
	public FormHttpMessageConverter formHttpMessageConverter() {
		FormHttpMessageConverter converter = new FormHttpMessageConverter();
		// Limited to multipart/form-data, so this instance does not claim URL-encoded forms.
		List<MediaType> mediaTypes = Lists.newArrayList(MediaType.MULTIPART_FORM_DATA);
		converter.setSupportedMediaTypes(mediaTypes);
		return converter;
	}

	/**
	 * Text Converter
	 */
	@Bean
	public StringHttpMessageConverter textMessageConverter() {
		// UTF-8 is the default charset, used when the content type names none.
		StringHttpMessageConverter converter = new StringHttpMessageConverter(Charset.forName("utf-8"));
		List<MediaType> mediaTypes = Lists.newArrayList(MediaType.TEXT_PLAIN, new MediaType("text", "html"));
		converter.setSupportedMediaTypes(mediaTypes);
		return converter;
	}

	/**
	 * CSV Converter
	 */
	@Bean
	public CsvMessageConverter csvMessageConverter() {
		CsvMessageConverter converter = new CsvMessageConverter();
		// The charset is carried as a parameter of the supported media type.
		MediaType MEDIA_TYPE = new MediaType("text", "csv", Charset.forName("utf-8"));
		List<MediaType> mediaTypes = Lists.newArrayList(MEDIA_TYPE);
		converter.setSupportedMediaTypes(mediaTypes);
		return converter;
	}

	/**
	 * Excel Converter
	 */
	@Bean
	public ExcelMessageConverter excelMessageConverter() {
		ExcelMessageConverter converter = new ExcelMessageConverter();
		MediaType MEDIA_TYPE = new MediaType("application", "vnd.ms-excel", Charset.forName("utf-8"));
		List<MediaType> mediaTypes = Lists.newArrayList(MEDIA_TYPE);
		converter.setSupportedMediaTypes(mediaTypes);
		return converter;
	}

}
