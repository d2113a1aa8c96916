/*
 * Exposes one POST endpoint that takes a channel model from the JSON request body, has the channel
 * service send a public notification for it, and wraps the nested string map the service returns
 * in a response envelope.
 */
package com.evladex.go.channel.controller.api;

import com.evladex.go.channel.domain.model.ChannelModel;
import com.evladex.go.channel.service.ChannelService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
public class ChannelPublicNotiController extends ApiController {

    @Autowired
    private ChannelService channelService;

    @PostMapping("/channel/noti")
    public ResponseWrapper<Map<String, Map<String, String>>> sendNoti(@RequestBody ChannelModel channelModel) {
        // The nested map is returned unchanged, so its keys and contents are set entirely by the
        // service.
        Map<String, Map<String, String>> result = channelService.sendPublicNoti(channelModel);
        return new ResponseWrapper<>(result);
    }
}
