/*
 * Base class for filters that block requests with 403 Forbidden. initFilterBean fetches the
 * message helper and the Jackson converter from the web application context. Subclasses decide
 * whether to block and call responseForbidden, which answers API requests with a JSON Response
 * body and all other requests with the container's error page.
 */
package com.evladex.go.config.servlet.filter;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.model.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 필터 403 에러 발생 공통 기능.
 */
public abstract class ForbiddenResponsableFilter extends OncePerRequestFilter {

    /**
     * Filled in initFilterBean; a subclass that overrides it must call super.initFilterBean()
     * first, as the IP filters here do, or responseForbidden meets null fields.
     */
    protected MessageSourceHelper messageSourceHelper;
    private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    @Override
    protected void initFilterBean() throws ServletException {
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        this.messageSourceHelper = wac.getBean(MessageSourceHelper.class);
        this.mappingJackson2Converter = wac.getBean(MappingJackson2HttpMessageConverter.class);
    }

    /**
     * API 접근에 따라 403 Forbidden 에러를 처리 한다.
     *
     * @param request  HttpServletRequest
     * @param response HttpServletResponse
     * @throws HttpMessageNotWritableException HttpMessageNotWritableException
     * @throws IOException                     IOException
     * @see HttpServletRequest
     * @see HttpServletResponse
     * @see HttpMessageNotWritableException
     */
    void responseForbidden(HttpServletRequest request, HttpServletResponse response) throws HttpMessageNotWritableException, IOException {
        // The body depends on WebUtil.isApiRequest; non-API callers get only sendError(403) and no
        // JSON.
        if (WebUtil.isApiRequest(request)) {
            ExceptionMessageKey exceptionMessage = ExceptionMessageKey.UNAUTHORIZED;

            Response errorResponse = new Response();
            errorResponse.setCode(HttpServletResponse.SC_FORBIDDEN);
            // The error carries the name and message of ExceptionMessageKey.UNAUTHORIZED, while
            // both the code and the HTTP status are 403.
            errorResponse.setResultExceptionName(exceptionMessage.getName());
            String message = messageSourceHelper.getMessage(exceptionMessage.getMessageKey());
            errorResponse.setMessage(message);

            ServletServerHttpResponse outputMessage = new ServletServerHttpResponse(response);
            // The status is set on the wrapper before the converter writes the body, so the JSON
            // goes out with 403 rather than the default status.
            outputMessage.setStatusCode(HttpStatus.FORBIDDEN);
            this.mappingJackson2Converter.write(errorResponse, MediaType.APPLICATION_JSON, outputMessage);
        } else {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
    }
}
