/*
 * Lets the session user register, remove and list APNs device tokens. Each handler takes the
 * user's id from the session and passes it to the token service. Adding answers with the new id
 * wrapped under the key "id", and removing answers with a plain success response. Listing loads
 * the stored user first, because the service's online lookup takes a User rather than an id.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ApnsTokenService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.util.SimpleData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * APNs token 등록, 삭제 및 조회 Controller
 */
@Controller
public class ApnsTokenController extends ApiController {

	@Autowired
	private ApnsTokenService service;
	
	@Autowired
	private UserService userService;
	
	@ResponseBody
	@RequestMapping(value = "/apns/tokens", method = RequestMethod.POST)
	public ResponseWrapper<SimpleData<Long>> addToken(@RequestParam String token, @RequestParam String deviceId) {
		Long tokenId = service.addToken(getSessionUser().getId(), token, deviceId);
		ResponseWrapper<SimpleData<Long>> result =  new ResponseWrapper<>();
		// SimpleData pairs the key "id" with the service's new token id, so the body's data holds
		// one named value.
		result.setData(new SimpleData<Long>("id",tokenId));
		return result;
	}
	
	@ResponseBody
	@RequestMapping(value = "/apns/tokens/{tokenId}", method = RequestMethod.DELETE)
	public Response removeToken(@PathVariable Long tokenId) {
		service.removeToken(getSessionUser().getId(), tokenId);
		return Response.createSuccessResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/apns/tokens/online", method = RequestMethod.GET)
	public ResponseWrapper<List<Long>> getToken() {
		// The session gives only session data, while the online lookup below needs the stored
		// User, hence this extra load.
		User user = userService.get(getSessionUser().getId());
		List<Long> ids = service.getTokensOnline(user);
		return buildResponse(ids);
	}
	
}
