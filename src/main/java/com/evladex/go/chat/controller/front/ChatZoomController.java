/*
 * Handles the browser redirect that arrives after Zoom authorization and turns it into a chat
 * message. The Base64 state is decoded and parsed as JSON first, then the code is exchanged for an
 * access token, then the same JSON is bound to ChatZoomAccessModel. That model supplies the room,
 * user and resource for sendZoomChatMessage, and a success view is rendered with strings from
 * setLang. Each failing step is logged and rethrown as BadRequestException.
 */
package com.evladex.go.chat.controller.front;

import com.evladex.go.chat.domain.model.ChatZoomAccessModel;
import com.evladex.go.chat.exception.UnavailableTargetException;
import com.evladex.go.chat.service.ChatZoomService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.front.FrontController;
import com.evladex.go.core.exception.NotFoundUserException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.codec.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ChatZoomController extends FrontController {

    private static final Logger log = LoggerFactory.getLogger(ChatZoomController.class);

    @Autowired
    private ChatZoomService chatZoomService;

    @Autowired
    private MessageSourceHelper messageHelper;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * ZOOM을 연동한다. (Redirect URL)
     * 
     * @param code
     *            access token 요청 코드
     * @param base64State
     *            Base64로 인코딩된 state(JSON)
     * @return 성공 페이지
     */
    @RequestMapping(value = "/zoom/accesstoken", method = RequestMethod.GET)
    public String zoomRedirectURL(@RequestParam("code") String code,
            @RequestParam("state") String base64State,
            HttpServletRequest request, Model model) {

        JSONParser jsonParser = new JSONParser();
        JSONObject jsonObject = null;
        // The decoded text must be a JSON object; text that does not parse ends the request before
        // any token request is made.
        String valuesAsJSON = Base64.decodeToString(base64State);

        try {
            jsonObject = (JSONObject) jsonParser.parse(valuesAsJSON);
        } catch (ParseException e) {
            log.error("Failure to convert json: {}", valuesAsJSON, e);
            throw new BadRequestException(e);
        }

        // The redirect URL is rebuilt from this endpoint's own host and path with an https scheme,
        // leaving out port and query string, and is sent to getAccessToken together with the code.
        String redirectUrl = "https://" + request.getServerName() + request.getRequestURI();
        String accessToken = "";

        // Every exception from the token exchange, checked or unchecked, is reported as a bad
        // request.
        try {
            accessToken = chatZoomService.getAccessToken(code, redirectUrl);
        } catch (Exception e) {
            log.error("Failure to create zoom access token ", e);
            throw new BadRequestException(e);
        }

        // convert json --> obj
        String json = jsonObject.toString();
        ChatZoomAccessModel zoomModel = null;
        try {
            zoomModel = objectMapper.readValue(json, ChatZoomAccessModel.class);
        } catch (IOException e) {
            log.error("[JSON --> Obj] json : {}", json, e);
            throw new BadRequestException(e);
        }

        try {
            // Room, user and resource come from the state, not from the session; service failures
            // for an unknown room or user map to UNAVAILABLE_ROOM_SEQ and UNAVAILABLE_MEMBER.
            Long roomSeq = zoomModel.getRoomSeq();
            Long userSeq = zoomModel.getUserSeq();
            String resource = zoomModel.getResource();
            chatZoomService.sendZoomChatMessage(roomSeq, userSeq, resource, accessToken);
            // Labels are added only after the message was sent, right before returning the view
            // name.
            setLang(model);
            return "/zoom_success";
        } catch (UnavailableTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_ROOM_SEQ, e);
        } catch (NotFoundUserException e) {
            throw new BadRequestException(ExceptionMessageKey.UNAVAILABLE_MEMBER, e);
        }
    }

    /**
     * Language 세팅값을 한다.
     */
    private void setLang(Model model) {
        // A LinkedHashMap keeps the four labels in insertion order; each one is resolved through
        // messageHelper and exposed to the view as the "lang" attribute.
        Map<String, String> langs = new LinkedHashMap<String, String>();
        langs.put("title", messageHelper.getMessage("chat.zoom.success.title"));
        langs.put("message", messageHelper.getMessage("chat.zoom.success.message"));
        langs.put("sub_message1", messageHelper.getMessage("chat.zoom.success.sub.message.1"));
        langs.put("sub_message2", messageHelper.getMessage("chat.zoom.success.sub.message.2"));
        model.addAttribute("lang", langs);
    }
}
