/*
 * Admin endpoints for report folders in a department: listing them a page at a time, exporting
 * them as CSV, deleting their attached files, and adding or removing a user as a folder viewer.
 * Listing and export share one web-service query that takes the session user, department, status
 * filter, page, page size and a single sort expression. The export picks its CSV row type and
 * field set by whether the department is deleted. Otherwise it rewrites each folder's status to a
 * localized label before building the file.
 */
package com.evladex.go.report.admin.controller.api;

import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.report.controller.api.BaseReportFolderController;
import com.evladex.go.report.domain.model.DeletedReportFolderModel;
import com.evladex.go.report.domain.model.ReportFolderModel;
import com.evladex.go.report.service.ReportFolderService;
import com.evladex.go.report.service.ReportWebService;
import com.google.common.collect.Lists;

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
public class ReportFolderAdminController extends BaseReportFolderController {

	@Autowired
	private ReportFolderService folderService;
	@Autowired
	private ReportWebService webService;
	@Autowired
	private DeptWebService deptWebService;

	@RequestMapping(value = "/report/folder/attach", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteReportFolder(@RequestBody IdsModel idsModel) {
		// Hands the whole id list to the folder service, which deletes the attached files of those
		// folders.
		folderService.deleteAttachFileByFolders(idsModel.getIds());
		return new Response();
	}

	@RequestMapping(value = "/report/department/{deptId}/folders", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ReportFolderModel>> getReportFolderByStatus(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "property", defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", defaultValue = "asc") String direction,
			@RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {
		// The sort fields are joined into one clause, property then a space then direction, so
		// with the defaults the service gets createdAt asc, page 0 and 20 rows.
		return buildResponse(webService.getReportFolders(this.getSessionUserId(), deptId, statusFilter, page, offset, new String[] { property + " " + direction }));
	}

	@RequestMapping(value = "/report/department/{deptId}/folders/download", method = RequestMethod.GET, produces = { "text/csv", "application/json" })
	@ResponseBody
	public CsvResponse csvDownloadReportFolderByStatus(@PathVariable("deptId") Long deptId,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "9999") int offset,
			@RequestParam(value = "property", defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", defaultValue = "asc") String direction,
			@RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {

		// The department profile is used only to learn whether the department is deleted, and that
		// choice sets the CSV layout below.
		SimpleDeptModel deptProfileModel = deptWebService.getSimpleDeptModel(deptId);
		// The export reuses the listing query but defaults the page size to 9999, so a request
		// without paging parameters gets up to 9999 folders in one page.
		PageModel<ReportFolderModel> models = webService.getReportFolders(this.getSessionUserId(), deptId, statusFilter, page, offset, new String[] { property + " " + direction });

		if (deptProfileModel.isDeletedDept()) {
			List<DeletedReportFolderModel> deletedFolderModels = Lists.newArrayList();
			for (ReportFolderModel model : models.getContent()) {
				// Each folder is wrapped in a DeletedReportFolderModel so that the
				// deleted-department field set can be read from it.
				DeletedReportFolderModel deletedFolderModel = new DeletedReportFolderModel(model);
				deletedFolderModels.add(deletedFolderModel);
			}
			// The raw List cast lets the list of wrapper models go to buildCsvData, which the
			// other branch calls with plain folder models.
			return this.buildCsvData((List) deletedFolderModels, "admin.report.downlaod.filename", CsvFieldConstants.ADMIN_DELETED_DEPT_REPORT_FILEDS);
		}
				
		for (ReportFolderModel model : models.getContent()) {
			// Only the exact value ACTIVE maps to the online label, and every other status maps to
			// the stop label. The models are changed in place, so the CSV shows the localized text
			// instead of the status code.
			if (model.getStatus().equals("ACTIVE")) {
				model.setStatus(messageSourceHelper.getMessage("admin.download.user.status.online"));
			} else {
				model.setStatus(messageSourceHelper.getMessage("admin.download.user.status.stop"));
			}
		}
		
		return this.buildCsvData(models.getContent(), "admin.report.downlaod.filename", CsvFieldConstants.ADMIN_REPORT_FILEDS);
	}

	@RequestMapping(value = "/report/folder/viewer/{userId}", method = RequestMethod.POST)
	@ResponseBody
	public Response setFolderViewer(@RequestBody IdsModel idsModel, @PathVariable("userId") Long userId) {
		// Each folder id in the body gets the user from the path added as a viewer.
		folderService.setFolderViewer(idsModel.getIds(), userId);
		return new Response();
	}
	
	@RequestMapping(value = "/report/folder/{folderId}/viewer/{userId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteFolderViewer(@PathVariable("folderId") Long folderId, @PathVariable("userId") Long userId) {
		// Removes a single viewer from a single folder, both given in the path.
		folderService.deleteFolderViewer(folderId, userId);
		return new Response();
	}

}
