/*
 * Writes one info log line for each non-GET, non-multipart request from a logged-in user, holding
 * the user's email, URI, method and a shortened form of the JSON body. doFilterInternal first
 * checks isLogTarget, then wraps the request in GoApiHttpServletRequestWrapper so the body bytes
 * are buffered once. logUserAction reads the body through that wrapper, and the same wrapper is
 * passed down the chain so later readers still get the body. makeBodyReadable turns a top-level
 * JSON object into key=value pairs joined by "&", shortening long values and masking password-like
 * keys.
 */
package com.evladex.go.config.servlet.filter;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * API 로그 필터 기능
 * [동작]
 * - 로그인된 사용자의 요청 내용을 기록한다.
 * [제외]
 * - GET으로 요청된 경우 로그를 출력하지 않는다.
 * - 첨부 요청의 경우 로그를 출력하지 않는다.
 * - 로그인 요청의 경우 로그를 출력하지 않는다.
 */
public class ApiLogFilter extends OncePerRequestFilter {
    /*
     * Create logger instance.
     */
    private static final Logger logger = LoggerFactory.getLogger(ApiLogFilter.class);

    /**
     * Per-value caps used by makeBodyReadable: strings and the listed boxed types are cut at 200
     * characters, and JSON arrays and nested objects at 500. A cut value gets "..." appended, so a
     * 250-character string is logged as its first 200 characters plus "..." (203 in all).
     */
    private static final int MAX_LENGTH_FOR_STRING_VALUE = 200;
    private static final int MAX_LENGTH_FOR_ARRAY_VALUE = 500;
    private static final int MAX_LENGTH_FOR_OBJ_VALUE = 500;

    /**
     * primitiveTypes double , boolean, long,...
     */
    private static final Set<Class> primitiveTypes = new HashSet<Class>(Arrays.asList(
            new Class[]{Integer.class, Double.class, Float.class, Boolean.class, Long.class}
    ));

    /**
     * Set once in initFilterBean, which must run before any request, and read on each logged
     * request to find the current session user.
     */
    private SessionContext sessionContext;

    @Override
    protected void initFilterBean() throws ServletException {
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        sessionContext = wac.getBean(SessionContext.class);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Starts as the original request and is swapped for the buffering wrapper only for log
        // targets, so requests that are not logged keep their own body stream.
        HttpServletRequest apiReq = request;
        if (isLogTarget(request)) {
            // If the wrapper constructor throws, apiReq stays the original request; if logging
            // throws after wrapping, the wrapper still goes on. Either way the error is only
            // logged at debug level and the request proceeds.
            try {
                apiReq = new GoApiHttpServletRequestWrapper(request);
                logUserAction(apiReq);
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
        }
        // apiReq must be passed here: once the wrapper's constructor has drained the original
        // input stream, only the wrapper can still supply the body.
        filterChain.doFilter(apiReq, response);
    }

    /**
     * 로그 대상 요청 여부를 검증한다.
     * @param request HttpServletRequest
     * @return [true : 로그 대상, false : 로그 출력 제외 대상]
     */
    private boolean isLogTarget(HttpServletRequest request) {
        // Multipart bodies such as file uploads are skipped before any wrapping, so they are never
        // copied into memory here.
        if (StringUtil.contains(request.getContentType(), ContentType.MULTIPART_FORM_DATA.getMimeType())) {
            return false;
        }
        //GET method 로 로그를 출력하지 않는다.
        if (request.getMethod().equals(HttpMethod.GET.name())) {
            return false;
        }
        return true;
    }

    /**
     * 사용자 활동 로그를 기록한다.
     * @param request GoApiHttpServletRequestWrapper
     * @throws JSONException
     */
    private void logUserAction(HttpServletRequest request) throws JSONException {
        // Without a session user nothing is written, though the request has already been wrapped.
        SessionUser sessionUser = sessionContext.getSessionUser();
        // Login posts are skipped even for a user who is already signed in, which keeps the
        // submitted credentials out of the log.
        if (sessionUser != null && !isLoginCase(request)) {
            ActivityLog log = new ActivityLog();
            log.setEmail(sessionUser.getEmail());
            log.setResource(request.getRequestURI());
            log.setAction(request.getMethod());
            // makeContent turns every read or parse failure into "", and ActivityLog.toString then
            // leaves the content part off.
            log.setContent(makeContent(request));
            logger.info(log.toString());
        }
    }

    private boolean isLoginCase(HttpServletRequest request) {
        // This is a substring test, so any POST whose URI contains "/login", e.g.
        // "/api/login/reset", counts as a login; other methods on such paths are still logged.
        if (request.getRequestURI().contains("/login") && request.getMethod().equals(HttpMethod.POST.name())) {
            return true;
        }
        return false;
    }

    /**
     * 요청 내용을 읽고(Stream에서 json 형태로 변환) 제한된 문자열로 변환한다.
     * @param request GoApiHttpServletRequestWrapper
     * @return string
     * @throws JSONException
     */
    private String makeContent(HttpServletRequest request) throws JSONException {
        // Any exception, including a body that is not a JSON object, yields an empty string
        // instead of propagating.
        try {
            String jsonString = readBody(request);
            return makeBodyReadable(jsonString);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * BufferedReader 를 이용하여 요청 본문을 읽는다.
     *
     * @param request HttpServletRequest
     * @return String
     */
    private String readBody(HttpServletRequest request) {

        // Lines are appended with no separator, so line breaks in the body are dropped; the JSON
        // parses the same without them.
        StringBuffer sb = new StringBuffer();
        String line = null;

        try {
            // On the wrapper this reader runs over a fresh stream of the buffered bytes, so
            // reading here does not use up the body for later readers. A read error ends the loop
            // and keeps what was read so far.
            BufferedReader reader = request.getReader();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            logger.debug(e.toString());
        }
        return sb.toString();
    }

    /**
     * StringUtils.join을 이용하여 지정된 길이 만큼만 잘라 문자열로 변환
     *
     * @param jsonString json string
     * @return String
     */
    private String makeBodyReadable(String jsonString) throws JSONException {
        List<String> resultList = new ArrayList<String>();
        // The cast throws ClassCastException when the body is a JSON array rather than an object;
        // makeContent then returns "".
        JSONObject json = (JSONObject) JSONSerializer.toJSON(jsonString);
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            // Reset for each key, because a nested object or array raises the limit for that key
            // only.
            int maxLength = MAX_LENGTH_FOR_STRING_VALUE;//init max string length
            String key = (String) keys.next();
            Object obj = json.get(key);
            String value;
            if (obj instanceof JSONObject) {
                maxLength = MAX_LENGTH_FOR_OBJ_VALUE;
                value = obj.toString();
            } else if (obj instanceof JSONArray) {
                maxLength = MAX_LENGTH_FOR_ARRAY_VALUE;
                value = obj.toString();
            } else if (obj instanceof String) {
                value = obj.toString();
            } else if (obj != null && primitiveTypes != null && primitiveTypes.contains(obj.getClass())) {
                value = obj.toString();
            } else {
                value = "";
            }

            // Example: an array whose text is 620 characters is logged as its first 500 characters
            // plus "...".
            if (value.length() > maxLength) {
                value = StringUtils.substring(value, 0, maxLength) + "...";
            }

            // Keys that StringUtil.containsIgnoreCase matches against this list are logged as
            // "****", whatever their value or length.
            List<String> escapeStr = Lists.newArrayList("password", "currentPassword", "newPassword", "newPasswordConfirm", "confirm");
            if (StringUtil.containsIgnoreCase(escapeStr, key)) {
                resultList.add(key + "=" + "****");
            } else {
                resultList.add(key + "=" + value);
            }
        }
        // Pairs follow the order of json.keys(); an object with no keys gives "".
        return StringUtils.join(resultList, "&");
    }

    /**
     * 사용자 행위 로그 format 정보 구현
     */
    public class ActivityLog {
        /**
         * 로그인 이메일
         */
        private String email;

        /**
         * 요청 URI
         */
        private String resource;

        /**
         * 요청 Method
         */
        private String action;

        /*
         * 요청 본문
         */
        private String content;

        /**
         * 구분자 -> ','
         * [email, resource, action, content]
         *
         * @return String
         */
        @Override
        public String toString() {
            // Produces "email, resource, action", adding ", content" only when content is not
            // blank, e.g. a POST to /api/items gives "<email>, /api/items, POST,
            // name=x&password=****".
            StringBuffer sb = new StringBuffer();
            sb.append(email);
            sb.append(", ");
            sb.append(resource);
            sb.append(", ");
            sb.append(action);
            if (StringUtils.isNotBlank(content)) {
                sb.append(", ");
                sb.append(content);
            }
            return sb.toString();
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getEmail() {
            return email;
        }

        public String getResource() {
            return resource;
        }

        public String getAction() {
            return action;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Child of HttpServletRequestWrapper.
     * This class stores a separate copy of inputstream
     */
    public class GoApiHttpServletRequestWrapper extends HttpServletRequestWrapper {

        /*
         * byte[] to store inputstream copy
         */
        private final byte[] body;

        public GoApiHttpServletRequestWrapper(HttpServletRequest httpServletRequest) throws IOException {

            //initialize super class
            super(httpServletRequest);

            //initialize inputstream copy
            InputStream is = super.getInputStream();
            // The whole original body is read into memory here, which drains the original stream,
            // so every later read must go through this wrapper. An I/O error here escapes to the
            // catch in doFilterInternal.
            body = IOUtils.toByteArray(is);
        }

        /**
         * create new ServletInputStream and return
         */
        @Override
        public ServletInputStream getInputStream() throws IOException {

            //return new stored stream
            return new ServletInputStreamImpl(new ByteArrayInputStream(body));
        }

        /**
         * Create input Reader
         */
        @Override
        public BufferedReader getReader() throws IOException {

            //get encoding from parent request
            String encoding = getCharacterEncoding();
            // Falls back to UTF-8 when the request declares no charset, so the body decodes the
            // same way for this filter and for downstream readers.
            if (StringUtils.isEmpty(encoding)) {
                encoding = Charsets.UTF_8.name();
            }

            //create new reader
            return new BufferedReader(new InputStreamReader(this.getInputStream(), encoding));
        }

        /**
         * Child of ServletInputStream.
         * This class returns provided InputStream to read
         */
        private class ServletInputStreamImpl extends ServletInputStream {

            /**
             * Each getInputStream call makes a new instance over its own ByteArrayInputStream, so
             * readers never share a read position.
             */
            private final InputStream is;

            /**
             * Create a new ServletInputStreamImpl from InputStream
             *
             * @param is inputstream to read
             */
            public ServletInputStreamImpl(InputStream is) {
                this.is = is;
            }

            @Override
            public int read() throws IOException {
                return is.read();
            }

            @Override
            public boolean markSupported() {
                return false;
            }

            @Override
            public boolean isFinished() {
                try {
                    // Reports finished once every buffered byte has been read; an I/O error is
                    // also treated as finished.
                    return is.available() == 0;
                } catch (IOException e) {
                    return true;
                }
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(javax.servlet.ReadListener readListener) {
                // Non-blocking reads are not offered, since the whole body is already in memory.
                throw new UnsupportedOperationException("the body is already read");
            }
        }
    }
}
