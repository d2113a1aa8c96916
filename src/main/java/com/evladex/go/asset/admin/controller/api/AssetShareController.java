/*
 * Offers system-path endpoints for listing a chosen company's assets and for reading, adding and
 * removing asset shares of a company group. The asset listing goes through the asset web service
 * and is wrapped by buildResponse. The three share endpoints return the share service's list
 * directly. Adding and removing also pass the session user id, so the service knows who made the
 * change.
 */
package com.evladex.go.asset.admin.controller.api;

import com.evladex.go.asset.domain.model.AssetListModel;
import com.evladex.go.asset.domain.model.AssetShareModel;
import com.evladex.go.asset.service.AssetShareWebService;
import com.evladex.go.asset.service.AssetWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AssetShareController extends ApiController {

	/**
	 * Injected by Spring and used only by the per-company list endpoint.
	 */
	@Autowired
	private AssetWebService assetWebService;

	/**
	 * Backs all three share endpoints, which share one URL and differ only by HTTP method.
	 */
	@Autowired
	private AssetShareWebService assetShareWebService;

	/**
	 * 지정한 회사의 자산 목록을 가져오는 API
	 * @param companyId
	 * @param property
	 * @param direction
	 * @return
	 */
	@RequestMapping(value = "/system/asset/list/{companyId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AssetListModel>> getAssetAsListByCompanyId(@PathVariable("companyId") Long companyId, 
			@RequestParam(value = "property", required = false, defaultValue = "seq") String property, 
			@RequestParam(value = "direction", required = false, defaultValue = "asc") String direction) {
		// The company comes from the path variable rather than the session. Sorting falls back to
		// seq ascending.
		return buildResponse(assetWebService.getAssetAsListByCompany(companyId, property, direction));
	}
	
	/**
	 * 회사 그룹의 회사쉐어 자산 목록을 가져오는 API
	 * @param companyGroupId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/system/companygroup/{id}/asset/shares", method = RequestMethod.GET)
	public List<AssetShareModel> getCompanyShareList(@PathVariable("id") Long companyGroupId) {
		// This is returned without a ResponseWrapper, so the response body is the bare list.
		return assetShareWebService.getCompanyShareAssets(companyGroupId);
	}
	
	/**
	 * 회사쉐어를 추가하는 API
	 * @param companyGroupId
	 * @param shareModel
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/system/companygroup/{id}/asset/shares", method = RequestMethod.POST)
	public List<AssetShareModel> addCompanyShares(@PathVariable("id") Long companyGroupId, @RequestBody AssetShareModel shareModel) {
		// The single share model from the body goes to the service with the session user id, and
		// the list the service returns becomes the response.
		return assetShareWebService.addAndUpdateCompanyShares(getSessionUserId(), companyGroupId, shareModel);
	}
	
	/**
	 * 회사쉐어를 해제하는 API
	 * @param companyGroupId
	 * @param shareModels
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/system/companygroup/{id}/asset/shares", method = RequestMethod.DELETE)
	public List<AssetShareModel> removeCompanyShares(@PathVariable("id") Long companyGroupId, @RequestBody List<AssetShareModel> shareModels) {
		// This DELETE reads a JSON array of share models from the request body.
		return assetShareWebService.removeCompanyShares(getSessionUserId(), companyGroupId, shareModels);
	}
	
}
