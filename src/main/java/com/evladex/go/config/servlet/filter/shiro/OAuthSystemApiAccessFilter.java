/*
 * Admits a request only when OAuth login is enabled and an AES-encrypted header decrypts to JSON
 * that matches this installation's identity. getVersion picks the header name to read.
 * isAccessAllowed decrypts that header with the configured key, parseAuthHeader turns the JSON
 * into an OAuthProtocolModel, and isValidHeader checks it against either the configured system
 * UUID or the default company's site URL and UUID. The collaborators are fetched from the Spring
 * context when the context refreshes, so that event must come before the first filtered request.
 * Denials are answered with a 401 JSON Response.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.secure.AESEncryptor;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.oauth.domain.model.OAuthProtocolModel;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.AccessControlFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;

public class OAuthSystemApiAccessFilter extends AccessControlFilter implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(OAuthSystemApiAccessFilter.class);

    @Autowired private ApplicationContext context;
    @Autowired private MappingJackson2HttpMessageConverter mappingJackson2Converter;

    /**
     * These fields are filled in onApplicationEvent, not autowired, and stay null until the
     * context has refreshed.
     */
    private ConfigProvider configProvider;
    private ServiceProperties serviceProperties;
    private ObjectMapper objectMapper;
    private CompanyService companyService;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Beans are looked up by type, and each refresh event reassigns all four fields.
        configProvider = context.getBean(ConfigProvider.class);
        serviceProperties = context.getBean(ServiceProperties.class);
        objectMapper = context.getBean(ObjectMapper.class);
        companyService = context.getBean(CompanyService.class);
    }

    @Override
    protected boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse response, Object mappedValue) throws Exception {
        boolean useOauthLogin = serviceProperties.useOauthLogin();
        // When OAuth login is disabled, every request is denied whatever headers it carries, and
        // onAccessDenied then writes the 401.
        if (!useOauthLogin) return false;
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final String version = getVersion(request);
        // The version string is also the header name, so a v2 request reads "oauth-dis-v2" and any
        // other request reads "oauth-dis".
        final String authHeader = request.getHeader(version);
        final String encryptKey = configProvider.getOAuthEncryptKey();
        log.info("Header version : {}", version);
        // A URI ending in "/encryptconfig" passes with any non-empty header, without decryption or
        // validation. With an empty header it falls through to the normal decrypt path.
        if (request.getRequestURI().endsWith("/encryptconfig") && StringUtil.isNotEmpty(authHeader)) {
            return true;
        }
        // Decryption and parsing come before validation, and a header that does not parse makes
        // parseAuthHeader throw BadRequestException out of isAccessAllowed instead of returning
        // false.
        String decryptText = AESEncryptor.decrypt(encryptKey, authHeader);
        OAuthProtocolModel protocolModel = parseAuthHeader(decryptText);
        return isValidHeader(version, protocolModel);
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        // The body code and the HTTP status are both 401, and the body's result is an
        // UnauthorizedException serialized by the Jackson converter. Returning false stops the
        // filter chain, so the request never reaches its handler.
        final Response rs = new Response();
        final ServletServerHttpResponse outputMessage = new ServletServerHttpResponse((HttpServletResponse) response);
        rs.setCode(HttpServletResponse.SC_UNAUTHORIZED);
        outputMessage.setStatusCode(HttpStatus.UNAUTHORIZED);
        log.info("UnauthorizedException!! Not matched auth header.");
        rs.setResult(new UnauthorizedException("UnauthorizedException!! Not matched auth header."));
        mappingJackson2Converter.write(rs, MediaType.APPLICATION_JSON, outputMessage);
        return false;
    }
    /**
     * Any deserialization failure is logged along with the decrypted text and rethrown wrapped in
     * BadRequestException.
     */
    private OAuthProtocolModel parseAuthHeader(String decryptText) {
        OAuthProtocolModel protocolModel;
        try {
            protocolModel = objectMapper.readValue(decryptText, OAuthProtocolModel.class);
        } catch (final Exception e) {
            log.error("[JSON --> Obj] json : {}", decryptText, e);
            throw new BadRequestException(e);
        }
        return protocolModel;
    }

    private String getVersion(HttpServletRequest request) {
        // v2 is chosen only when the "oauth-dis-v2" header is non-empty and DO_SYSTEM_UUID is
        // configured. For example, a v2 header with no system UUID configured falls back to
        // "oauth-dis", so the legacy header is read instead.
        String authHeader = request.getHeader("oauth-dis-v2");
        if (StringUtil.isEmpty(authHeader)) return "oauth-dis";
        String systemUuid = configProvider.getServiceConfig("DO_SYSTEM_UUID");
        if (StringUtil.isEmpty(systemUuid)) {
            log.info("SystemUUID is empty!");
            return "oauth-dis";
        }
        return "oauth-dis-v2";
    }

    /**
     * For v2 the decrypted systemUuid must equal DO_SYSTEM_UUID. Otherwise both defaultSiteUrl and
     * defaultSiteUuid must equal those of the default domain company.
     */
    private boolean isValidHeader(String version, OAuthProtocolModel protocolModel) {
        if (StringUtil.equals("oauth-dis-v2", version)) {
            String systemUuid = configProvider.getServiceConfig("DO_SYSTEM_UUID");
            return StringUtil.equals(protocolModel.getSystemUuid(), systemUuid);
        } else {
            Company defaultCompany = companyService.getDefaultDomainCompany();
            String defaultSiteUuid = defaultCompany.getUuid();
            String defaultSiteUrl = defaultCompany.getSiteUrl();
            return StringUtil.equals(protocolModel.getDefaultSiteUrl(), defaultSiteUrl) && StringUtil.equals(protocolModel.getDefaultSiteUuid(), defaultSiteUuid);
        }
    }
}
