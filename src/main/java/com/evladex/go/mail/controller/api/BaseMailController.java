/*
 * Base for mail API controllers. It adds a helper that builds an IMAP access model from the
 * session user and client IP, and a response writer that serialises any result through Jackson
 * either as JSON or as a hand-built XML document.
 */
package com.evladex.go.mail.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.model.StoreConnectModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class BaseMailController extends ApiController {

    @Autowired
    private SessionContext sessionContext;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Imap 모델
     *
     * @return StoreConnectModel
     */
    StoreConnectModel getImapAccessModel() {
        SessionUser sessionUser = getSessionUser();
        // The client IP comes from the injected SessionContext and is paired with the session user
        // from the base controller.
        return new StoreConnectModel(sessionUser, sessionContext.getClientIp());
    }

    /**
     * Writes the result as JSON for vtype "json", else as XML (an element a field, "item" an array
     * element), sent as text/html for "html" and text/xml otherwise.
     */
    protected void sendResponse(HttpServletResponse response, String vtype, Object result) throws IOException {
        // Converting once to a JsonNode tree lets the JSON and XML branches share the same Jackson
        // serialisation.
        JsonNode tree = objectMapper.valueToTree(result);
        // The encoding must be set before getWriter is called, or the writer would not use UTF-8.
        response.setCharacterEncoding("UTF-8");
        if ("json".equalsIgnoreCase(vtype)) {
            response.setContentType("application/json");
            objectMapper.writeValue(response.getWriter(), tree);
            return;
        }
        response.setContentType("html".equalsIgnoreCase(vtype) ? "text/html" : "text/xml");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // A null vtype also lands here. For example, a field a holding 1 becomes an element a
        // containing 1, and an array b of x and y becomes an element b holding two item elements.
        toXml("result", tree, xml);
        response.getWriter().write(xml.toString());
    }

    private static void toXml(String name, JsonNode node, StringBuilder xml) {
        xml.append('<').append(name).append('>');
        if (node.isObject()) {
            node.fields().forEachRemaining(field -> toXml(field.getKey(), field.getValue(), xml));
        } else if (node.isArray()) {
            node.forEach(item -> toXml("item", item, xml));
        } else if (!node.isNull()) {
            // A null value gives an empty element; text is XML-escaped, but element names are the
            // field keys written unescaped.
            xml.append(StringEscapeUtils.escapeXml(node.asText()));
        }
        xml.append("</").append(name).append('>');
    }
}
