/*
 * Performs a server-side single sign-on hop to an external alliance system. It posts the session
 * user's email, company id and site URL as JSON to that system's login API. It then copies every
 * Set-Cookie header from the reply onto the browser response and redirects the browser to the text
 * of the reply body. All outbound calls share one pooled HTTP client built when the class loads,
 * while each request gets a fresh RestTemplate with fixed timeouts.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.doas.service.AllianceSystemConfigService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import net.sf.json.JSONObject;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Controller
@AllArgsConstructor
public class AllianceSystemSSOController extends ApiController {

    private static final int HTTP_CONNECT_TIMEOUT = 10;
    private static final int HTTP_READ_TIMEOUT = 20;
    private static final int MS = 1000;
    private static final int MAX_CONN_TOTAL = 100;
    private static final int MAX_CONN_PER_ROUTE = 10;
    /**
     * One static pool serves every call, with at most 100 open connections overall and 10 to any
     * single route. Concurrent SSO requests to the one alliance host beyond ten wait for a free
     * connection.
     */
    private static final HttpClient HTTP_CLIENT = HttpClientBuilder.create()
            .setMaxConnTotal(MAX_CONN_TOTAL)
            .setMaxConnPerRoute(MAX_CONN_PER_ROUTE)
            .build();
    private final String DOAS_HTTP_SSO_API = "/do/sso/login";

    private final AllianceSystemConfigService allianceSystemConfigService;
    private final CompanyService companyService;

    /**
     * 세션 사용자 정보를 제휴 시스템의 SSO API로 전달하고,
     * 응답받은 쿠키를 설정한 뒤 응답 본문의 주소로 리다이렉트한다.
     */
    @GetMapping("/sso/login/doas")
    public String ssoLoginToDoas(HttpServletResponse response) {

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("loginId", getSessionUser().getEmail());
        String siteUrl = companyService.getCompany(getSessionCompanyId()).getSiteUrl();
        jsonParam.put("companyId", getSessionCompanyId());
        jsonParam.put("isAdmin", false);
        jsonParam.put("siteUrl", siteUrl);
        // The URL is built from the http scheme, the configured alliance host and the fixed login
        // path, with no port or query added.
        String uri = UriComponentsBuilder.newInstance().scheme("http")
                .host(allianceSystemConfigService.getAllianceSystemHost())
                .path(DOAS_HTTP_SSO_API)
                .build()
                .toString();

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(new MediaType(MediaType.APPLICATION_JSON.getType(),
                MediaType.APPLICATION_JSON.getSubtype(), StandardCharsets.UTF_8));

        HttpEntity<String> newRequest = new HttpEntity(jsonParam.toString(), httpHeaders);

        RestTemplate restTemplate = generateRestTemplate();

        // With RestTemplate's default error handling, a 4xx or 5xx reply throws here, so no
        // cookies are copied and no redirect is issued.
        ResponseEntity<String> resEntity = restTemplate.exchange(uri, HttpMethod.POST, newRequest, String.class);

        // get returns null when the reply carries no Set-Cookie header, hence the null check. Each
        // cookie is re-added verbatim, so its domain and path attributes are the ones the alliance
        // system set.
        List<String> cookies = resEntity.getHeaders().get("Set-Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                response.addHeader("Set-Cookie", cookie);
            }
        }

        // The "redirect:" prefix makes Spring MVC send a redirect to the body text instead of
        // rendering a view.
        return "redirect:" + resEntity.getBody();
    }


    private RestTemplate generateRestTemplate() {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        // Timeouts are given in milliseconds: 10 * 1000 = 10000 ms to connect and 20 * 1000 =
        // 20000 ms to read. Attaching the shared client reuses the pool defined above.
        httpRequestFactory.setConnectTimeout(HTTP_CONNECT_TIMEOUT * MS);
        httpRequestFactory.setReadTimeout(HTTP_READ_TIMEOUT * MS);
        httpRequestFactory.setHttpClient(HTTP_CLIENT);
        return new RestTemplate(httpRequestFactory);
    }
}
