/*
 * Empty controller base that chat room controllers extend to inherit ApiController.
 */
package com.evladex.go.chat.controller.api;

import com.evladex.go.core.controller.api.ApiController;

import org.springframework.stereotype.Controller;

@Controller
public class BaseChatRoomController extends ApiController {
}
