/*
 * Serves two GET endpoints that return the company assets of the logged-in user, either as menu
 * entries or as a sorted list. Each result is wrapped by buildResponse. The controller keeps no
 * state of its own and hands session data to the asset web service it inherits.
 */
package com.evladex.go.asset.admin.controller.api;

import com.evladex.go.asset.controller.api.BaseAssetController;
import com.evladex.go.asset.domain.model.AssetListModel;
import com.evladex.go.asset.domain.model.AssetMenuModel;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AssetController extends BaseAssetController {

	/**
	 * 자산 전체 목록을 메뉴 형태의 정보로 가져오는 API
	 * @return
	 */
	@RequestMapping(value = "/asset", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetMenuModel>> getAssetAsMenu() {
		// The whole session user is passed, so the service works out the scope from that user.
		return buildResponse(assetWebService.getAssetsAsMenu(getSessionUser()));
	}
	
	/**
	 * 접속 회원 회사의 전체 자산 목록을 가져오는 API
	 * @return
	 */
	@RequestMapping(value = "/asset/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetListModel>> getAssetAsList(
			@RequestParam(value = "property", required = false, defaultValue = "seq") String property, 
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {
		// The scope comes from the session's company id, not from the request. Sorting defaults to
		// seq and asc when the parameters are absent, and the values are passed on as given.
		return buildResponse(assetWebService.getAssetAsListByCompany(getSessionCompanyId(), property, direction));
	}
		
}
