/*
 * Serves the emoticon group list at GET /emoticons/groups by passing the web service's result
 * straight through ApiController's buildResponse wrapper. The service is injected through the
 * Lombok-generated constructor, whose ConstructorProperties entry names its single parameter.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.emoticon.model.EmoticonGroupModel;
import com.evladex.go.core.emoticon.service.EmoticonGroupWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/emoticons")
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"emoticonGroupWebService"}))
public class EmoticonController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(EmoticonController.class);

    private final EmoticonGroupWebService emoticonGroupWebService;

    @GetMapping("/groups")
    public ResponseWrapper<List<EmoticonGroupModel>> getList() {
        // No session lookup or filtering happens here, so every caller gets the same lists the
        // service returns, wrapped as they are.
        return buildResponse(emoticonGroupWebService.getLists());
    }
}
