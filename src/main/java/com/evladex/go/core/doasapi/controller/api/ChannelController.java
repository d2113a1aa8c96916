/*
 * REST endpoint that passes a posted ChannelModel to ChannelService.sendPublicNoti and wraps the
 * returned map in a ResponseWrapper. The service comes in through the constructor.
 */
package com.evladex.go.core.doasapi.controller.api;

import com.evladex.go.channel.domain.model.ChannelModel;
import com.evladex.go.channel.service.ChannelService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChannelController extends ApiController {

    private final ChannelService channelService;

    @PostMapping("/noti")
    public ResponseWrapper<Map<String, List<String>>> sendNoti(@RequestBody ChannelModel channelModel) {

        Map<String, Map<String, String>> result = channelService.sendPublicNoti(channelModel);

        return new ResponseWrapper(result);
    }

    /**
     * ConstructorProperties gives the single parameter the name channelService so it can be
     * matched by name. The final field is set only here.
     */
    @ConstructorProperties("channelService")
    public ChannelController(final ChannelService channelService) {
        this.channelService = channelService;
    }
}
