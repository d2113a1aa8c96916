/*
 * Handles mobile device access requests and the signed-in user's registered devices. The two
 * /mobile/access endpoints work without a session. They find the user from the request host name
 * and an account parameter, then ask the allow service to create or check an access entry. The
 * /device and /mobile/device endpoints act on the session user through the user-device service:
 * register, list with paging, update, and delete one or many. Most endpoints rethrow service
 * exceptions as NotFoundException or BadRequestException carrying a generic message key.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.MobileDeviceModel;
import com.evladex.go.core.domain.model.UserMobileDeviceModel;
import com.evladex.go.core.service.MobileDeviceAllowWebService;
import com.evladex.go.core.service.UserMobileDeviceWebService;
import com.evladex.go.core.service.UserService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MobileDeviceController extends BaseMobileDeviceController {

	/**
	 * Used only to find the user from the request host and account in getUserBySiteUrlInfo.
	 */
	@Autowired
	protected UserService userService;

    @Autowired
    private MobileDeviceAllowWebService mobileDeviceAllowWebService;

    @Autowired
    private UserMobileDeviceWebService userMobileDeviceWebService;

	@ResponseBody
	@RequestMapping(value = "/mobile/access", method = RequestMethod.POST)
	public ResponseWrapper<MobileDeviceModel> createDeviceAccessInfo(@RequestParam(value = "account", required = true) String account, MobileDeviceModel model, HttpServletRequest request) {
		// Before the session exists, the user is found by site host and account name, so the same
		// account name on another host finds a different user.
		try {
			User user = getUserBySiteUrlInfo(account, request);
			return buildResponse(mobileDeviceAllowWebService.create(user, model));
		} catch (NotFoundException e) {
			// The original exception is kept as the cause, but the client sees only the generic
			// not-found key.
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@ResponseBody
	@RequestMapping(value = "/mobile/access", method = RequestMethod.GET)
	public ResponseWrapper<Map<String, String>> getDeviceAccessInfo(@RequestParam(value = "account", required = true) String account, @RequestParam(value = "deviceId", required = true) String deviceId, HttpServletRequest request) {
		// The returned map is whatever status key/value pairs the allow service builds for this
		// user and device id.
		try {
			User user = getUserBySiteUrlInfo(account, request);
			return buildResponse(mobileDeviceAllowWebService.getStatus(user, deviceId));
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

    @ResponseBody
    @RequestMapping(value = "/device/regist", method = RequestMethod.POST)
    public ResponseWrapper<UserMobileDeviceModel> regist(UserMobileDeviceModel model) {
        // Unlike the access endpoints, this one also catches any other exception, so every failure
        // during registration reaches the client as a bad request.
        try {
            return buildResponse(userMobileDeviceWebService.regist(getSessionUserId(), model) );
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    /**
     * Without parameters the list returns page 0 with 15 entries, sorted by createdAt descending,
     * and with no search filter. PageUtil builds the Pageable from these values.
     */
    @ResponseBody
    @RequestMapping(value = "/mobile/device", method = RequestMethod.GET)
    public ResponseWrapper<List<MobileDeviceModel>> getDeviceList(
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "15") int offset,
            @RequestParam(value = "property", defaultValue = "createdAt") String property,
            @RequestParam(value = "direction", defaultValue = "desc") String direction,
            @RequestParam(value = "searchtype", required = false) String searchType,
            @RequestParam(value = "keyword", required = false) String keyword) {
        Pageable pageable = PageUtil.createPage(page, offset, direction, property);
        return buildResponse(userMobileDeviceWebService.getListOfUser(getSessionUserId(), searchType, keyword, pageable));
    }

    @ResponseBody
    @RequestMapping(value = "/mobile/device/{deviceId}", method = RequestMethod.DELETE)
    public Response deleteDeviceList(@PathVariable("deviceId") Long deviceId) {
        // Deleting a single device by path id and deleting a batch share one method name. Spring
        // tells them apart by the URL pattern, and the batch form reads its ids from the JSON
        // body.
        userMobileDeviceWebService.delete(getSessionUserId(), deviceId, false);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/mobile/device", method = RequestMethod.DELETE)
    public Response deleteDeviceList(@RequestBody IdsModel idsModel) {
        // Each id in the posted IdsModel is passed to the service in one bulk call, scoped to the
        // session user.
        userMobileDeviceWebService.bulkDelete(getSessionUserId(), idsModel.getIds(), false);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/mobile/device/{deviceId}", method = RequestMethod.PUT)
    public ResponseWrapper<UserMobileDeviceModel> updateDevice(@PathVariable("deviceId") Long deviceId, @RequestBody UserMobileDeviceModel model) {
        // The update is applied to the device id in the path with the body's values, and the
        // updated model comes back.
        return buildResponse(userMobileDeviceWebService.update(getSessionUserId(), deviceId, model, false));
    }

	/**
	 * WebUtil.getHost takes the host name from the incoming request, which ties the lookup to the
	 * domain the client called.
	 */
	private User getUserBySiteUrlInfo(String account, HttpServletRequest request) {
		return userService.getByDomainAndAccount(WebUtil.getHost(request), account);
	}
}
