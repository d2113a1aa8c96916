/*
 * Sets the /client/rs path prefix that its subclasses' handler mappings inherit, and declares no
 * handlers of its own.
 */
package com.evladex.go.core.oauth.controller.api;

import com.evladex.go.core.controller.api.ApiController;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(value = "/client/rs")
public class OauthClientController extends ApiController {

}
