/*
 * Changes and reads log levels on other hosts by forwarding HTTP GET calls through
 * InternalApiExecutor. Each request names a host, which ConfigProvider maps to a host id, and a
 * service type. Setting a level uses the web-admin context and port for the type "admin" and the
 * internal port otherwise. It treats a trimmed response body of "true" as success. Reading a level
 * leaves the routing to the executor, based on service type.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.InternalApiExecutor;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.LogConfigModel;
import com.evladex.go.core.service.ConfigProvider;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class LogController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(LogController.class);

    @Autowired
    private ConfigProvider configProvider;

    @Autowired
    private InternalApiExecutor internalApiExecutor;

    @RequestMapping(value = "/log/level", method = RequestMethod.POST)
    @ResponseBody
    public Response setLogLevel(@RequestBody LogConfigModel logConfigModel) {
        String hostName = logConfigModel.getHostName();
        String hostId = configProvider.getHostIdByName(hostName);
        String level = logConfigModel.getLogLevel();
        // Only the exact string "admin" counts. Any other value, null included, goes to the
        // internal port with an empty context.
        boolean isAdmin = "admin".equals(logConfigModel.getServiceType());
        String context = isAdmin ? "/go" : "";
        int port = isAdmin ? configProvider.getWebadminPort() : configProvider.getInternalPort();

        ResponseEntity<String> responseEntity =
            internalApiExecutor.execute(hostId, "/internal/log/level/{level}", context,
                  port, HttpMethod.GET, null, String.class, level
            ).orElse(null);
        // An empty Optional becomes null and counts as failure, as does any trimmed body other
        // than "true".
        boolean isSuccess = responseEntity != null
            && StringUtil.equals(StringUtils.trim(responseEntity.getBody()), Boolean.TRUE.toString());

        // For admin, the second call's outcome replaces the first, so the answer reflects only the
        // adminLog.do call. For example, a first "true" followed by no response yields
        // buildNOkResponse.
        if (isAdmin) {
            // This call uses an empty context on the same web-admin port, unlike the first call's
            // /go context.
            responseEntity = internalApiExecutor.execute(hostId, "/internal/adminLog.do?level={level}", "",
                port, HttpMethod.GET, null, String.class, level
            ).orElse(null);
            isSuccess = responseEntity != null
                && StringUtil.equals(StringUtils.trim(responseEntity.getBody()), Boolean.TRUE.toString());

        }

        return isSuccess ? buildOkResponse() : buildNOkResponse();
    }

    @RequestMapping(value = "/log/service", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<String> getLogLevel(@RequestBody LogConfigModel logConfigModel) {
        String hostName = logConfigModel.getHostName();
        String hostId = configProvider.getHostIdByName(hostName);
        String serviceType = logConfigModel.getServiceType();

        // Routing here is chosen by service type rather than by an explicit context and port; the
        // trimmed body is returned unchanged, and no data when the host does not answer.
        ResponseEntity<String> responseEntity =
            internalApiExecutor.executeByServiceType(hostId, "/internal/log/level", serviceType, HttpMethod.GET,
              String.class
            ).orElse(null);

        return buildResponse(responseEntity == null ? null : StringUtils.trim(responseEntity.getBody()));
    }
}
