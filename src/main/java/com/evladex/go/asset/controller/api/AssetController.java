package com.evladex.go.asset.controller.api;

import com.evladex.go.asset.domain.model.AssetListModel;
import com.evladex.go.asset.domain.model.AssetManagableModel;
import com.evladex.go.asset.domain.model.AssetMenuModel;
import com.evladex.go.asset.domain.model.AssetModel;
import com.evladex.go.asset.domain.model.AssetShareMenuModel;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every endpoint here hands the service the session user, or the session company and user ids;
 * none takes a user from the request.
 */
@Controller
public class AssetController extends BaseAssetController {

	/**
	 * ACL 적용된 예약 자산 목록을 가져오는 API
	 * @return
	 */
	@RequestMapping(value = "/asset/reservation", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetModel>> getReservationAsset() {
		return buildResponse(assetWebService.getReservationAssetsByAcl(getSessionUser()));
	}

	/**
	 * ACL 적용된 자산 전체 목록을 메뉴 형태의 정보로 가져오는 API
	 * @return
	 */
	@RequestMapping(value = "/asset", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetMenuModel>> getAssetAsMenu() {
		return buildResponse(assetWebService.getAssetsAsMenuViaAcl(getSessionUser()));
	}
	
	/**
	 * 쉐어된 자산 목록을 메뉴 형태의 정보로 가져오는 API
	 * @return
	 */
	@RequestMapping(value = "/asset/share", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetShareMenuModel>> getSharedAssetAsMenu() {
		return buildResponse(assetWebService.getSharedAssetsAsMenu(getSessionCompanyId(), getSessionUserId()));
	}	
	
	/**
	 * 가젯에서 사용되는 자산 정보를 가져오는 API
	 * @param id '|'로 구분된 자산 ID 목록
	 * @return
	 */
	@RequestMapping(value = "/asset/gadget", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetMenuModel>> getAssetAsGadget(@RequestParam(value = "ids", required = true) String id) {
		// The pipe is escaped because split takes a regex; an unescaped "|" matches the empty
		// string and would split between every character. For example, "3|17" gives 3 and 17.
		String[] stringIds = id.split("\\|");
		
		List<Long> ids = Lists.newArrayList();
		
		for(String string : stringIds) {
			// An empty or non-numeric segment, as from "" or a leading pipe, makes parseLong throw
			// NumberFormatException. Trailing pipes are dropped by split, and duplicate ids are
			// kept.
			ids.add(Long.parseLong(string));
		}
		
		return buildResponse(assetWebService.getAssetsAsGadget(getSessionUser(), ids));
	}
	
	/**
	 * 자산의 관리 가능 여부 정보를 가져오는 API
	 * @param assetId
	 * @return
	 */
	@RequestMapping(value = "/asset/{assetId}/managable", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AssetManagableModel> getAssetManagable(@PathVariable("assetId") Long assetId) {
		return buildResponse(assetWebService.getAssetManagable(getSessionUser(), assetId));
	}

	/**
	 * Acl이 적용된 자산 목록을 가져오는 API
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/asset/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetListModel>> getAssetAsList(
			@RequestParam(value = "property", required = false, defaultValue = "seq") String property, 
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {
		// Same path and defaults as the admin /asset/list, but filtered through the session user's
		// ACL instead of covering the whole company.
		return buildResponse(assetWebService.getAssetsAsListViaAcl(getSessionUser(), property, direction));
	}
}
