/*
 * Guards requests by handing the whole request body as text to
 * StoreRegistrationService.validateKey. StoreServletRequestWrapper buffers the body so the filter
 * can read it and still pass a readable body down the chain. A valid key continues the chain, an
 * invalid one gets 403, a JsonSyntaxException gets 400 and any other exception gets 500.
 */
package com.evladex.go.config.servlet.filter;

import com.evladex.go.store.service.StoreRegistrationService;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.servlet.FilterChain;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 액세스 검증을 하는 Filter
 */
public class StoreAccessFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(StoreAccessFilter.class);

    private StoreRegistrationService storeRegistrationService;

    @Override
    protected void initFilterBean() {
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        this.storeRegistrationService = wac.getBean(StoreRegistrationService.class);
    }

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain)
            throws IOException {

        try {
            // The wrapper drains the original stream into memory; from here on only httpRequest
            // still has the body.
            HttpServletRequest httpRequest = new StoreServletRequestWrapper(request);
            // Lines are rejoined with the platform line separator, so line endings in this text
            // may differ from the raw bytes.
            String streamStr = httpRequest.getReader().lines().collect(Collectors.joining(System.lineSeparator()));

            if (storeRegistrationService.validateKey(streamStr)) {
                // 유효한 key일때, 진행
                filterChain.doFilter(httpRequest, response);
            } else {
                int errCode = HttpServletResponse.SC_FORBIDDEN; //403 에러
                log.error("{} {}.", errCode, "FORBIDDEN");
                response.sendError(errCode);
            }
        } catch (JsonSyntaxException je) {
            log.error(je.getMessage(), je);
            // A Gson syntax error raised while the body is checked is answered as a bad request
            // rather than as a server error.
            int errCode = HttpServletResponse.SC_BAD_REQUEST; //400 에러
            response.sendError(errCode);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            int errCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR; //500 에러
            response.sendError(errCode);
        }
    }

    public class StoreServletRequestWrapper extends HttpServletRequestWrapper {

        private final Charset encoding;

        private byte[] rawData;

        public StoreServletRequestWrapper(HttpServletRequest request) throws IOException {
            super(request);
            String charEncoding = request.getCharacterEncoding();
            // An unknown charset name makes Charset.forName throw an unchecked exception, which
            // doFilterInternal answers with 500.
            encoding = StringUtils.isBlank(charEncoding) ? StandardCharsets.UTF_8 : Charset.forName(charEncoding);

            InputStream inputStream = request.getInputStream();
            rawData = IOUtils.toByteArray(inputStream);
        }

        @Override
        public ServletInputStream getInputStream() {
            // Each call wraps a new ByteArrayInputStream, so each reader starts at the first byte
            // of the buffered body.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rawData);
            return new ServletInputStream() {
                @Override
                public int read() {
                    return byteArrayInputStream.read();
                }

                @Override
                public boolean isFinished() {
                    return byteArrayInputStream.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(javax.servlet.ReadListener readListener) {
                    throw new UnsupportedOperationException("the body is already read");
                }
            };
        }

        @Override
        public BufferedReader getReader() {
            return new BufferedReader(new InputStreamReader(getInputStream(), encoding));
        }

        public byte[] getRawData() {
            // Returns the internal array itself, so callers can see every byte the filter read.
            return rawData;
        }
    }

}
