/*
 * Gives admins a CSV export of one department's document folders and two ways to move folders to
 * another department, all delegated to DeptDocFolderWebService. The two transfer handlers share a
 * method name and differ by path: one names only the target department and sends numeric ids, the
 * other names both target and source and sends the ids as strings.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.DeptDocFolderModel;
import com.evladex.go.appr.service.DeptDocFolderWebService;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.CsvResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DeptDocFolderController extends ApiController{
	@Autowired
	private DeptDocFolderWebService deptDocFolderWebService;
	
	/**
	 * 부서문서함 리스트 csv 파일로 다운로드
	 * 
	 * @param deptId
	 */
	@RequestMapping(value = "/approval/deptfolder/download/{deptId}", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse downloadDeptDocFolder(@PathVariable("deptId") final long deptId) {
		// The second argument is fixed to false for this export; the list then goes to
		// buildCsvData through a raw List cast, with a file-name key and the
		// DEPT_DOCFOLDER_DOWNLOAD field set.
		final List<DeptDocFolderModel> deptDocFolder = deptDocFolderWebService.getDeptDocFolders(deptId, false);
		return buildCsvData((List) deptDocFolder, "admin.dept.docfolder.download.filename", CsvFieldConstants.DEPT_DOCFOLDER_DOWNLOAD);
	}
	
	/**
	 * 부서문서함 부서 이동
	 * @param targetDeptId
	 * @param requestIds
	 */
	@RequestMapping(value = "/approval/deptfolder/transfer/{deptId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response transferToOtherDept(@PathVariable("deptId") final long targetDeptId, @RequestBody final IdListRequest requestIds) {
		// Numeric ids from the body are moved to targetDeptId; no source department is given in
		// this form.
		deptDocFolderWebService.transferToOtherDept(requestIds.getIds(), targetDeptId);
		return buildOkResponse();
	}
	
	/**
	 * 부서문서함 부서 이동
	 * 
	 * @param toDeptId
	 * @param fromDeptId
	 * @param requestIds
	 */
	@RequestMapping(value = "/approval/deptfolder/transfer/{toDeptId}/{fromDeptId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response transferToOtherDept(@PathVariable("toDeptId") final long toDeptId, @PathVariable("fromDeptId") final long fromDeptId, @RequestBody final IdListRequest requestIds) {
		// Uses getStringIds instead of getIds and passes both the destination and the source
		// department ids to the service.
		deptDocFolderWebService.transferToOtherDept(requestIds.getStringIds(), toDeptId, fromDeptId);
		return buildOkResponse();
	}

}
