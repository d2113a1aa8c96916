/*
 * Exports a user folder's document list as CSV and moves documents out of a user folder to another
 * user or a department. The export builds a DocListCsvCommandModel of type USER_FOLDER from the
 * session user and the request's search, period and sort parameters. It then sets the download
 * token cookie and hands the command to DocListCsvWebService. The transfer handlers pass the
 * body's id list and the path id straight to UserDocFolderWebService.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.service.DocListCsvWebService;
import com.evladex.go.appr.service.UserDocFolderWebService;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.domain.model.CsvResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserDocFolderController extends ApiController {

	@Autowired
	private UserDocFolderWebService userDocFolderWebService;

	@Autowired
	private DocListCsvWebService csvService;

	/**
	 * All three paths map to this one method, so the documents, shared-in-user and shared-in-dept
	 * URLs build the same USER_FOLDER command; the path itself is not inspected.
	 */
	@ResponseBody
	@RequestMapping(value = {"/approval/userfolder/{folderId}/documents/csv", "/approval/userfolder/{folderId}/share/inuser/csv", "/approval/userfolder/{folderId}/share/indept/csv"},
			method = {RequestMethod.GET, RequestMethod.POST}, produces = "text/csv")
	public CsvResponse getUserFolderDocListInCsv(HttpServletResponse response, @PathVariable(value = "folderId") Long folderId,
						@RequestParam(value = "searchtype", required = false, defaultValue = "title") String searchType,
						@RequestParam(value = "keyword", required = false, defaultValue = "") String searchKeyword,
						@RequestParam(value = "property", required = false, defaultValue = "draftedAt") String property,
						@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
						@RequestParam(value = "duration", required = false, defaultValue = "all") String duration,
						@RequestParam(value = "fromDate", required = false) Date fromDate,
						@RequestParam(value = "toDate", required = false) Date toDate,
						@RequestParam(value="downloadTokenId", required=false) String downloadTokenId){

		// draftedAt is always present as the last sort key, so rows that tie on the chosen
		// property are still ordered by draft time.
		List<String> properties = makeSortOrder(property, "draftedAt");

		DocListCsvCommandModel command = new DocListCsvCommandModel(DocListCsvType.USER_FOLDER, getSessionUserId())
				.folderId(folderId)
				.searchType(searchType)
				.searchKeyword(searchKeyword)
				.duration(duration)
				.fromDate(fromDate)
				.toDate(toDate)
				.sort(properties, direction);

		// The token cookie goes onto the response before the CSV body is written, since headers
		// cannot be added once the response is committed.
		WebUtil.addDownloadTokenInCookie(response, downloadTokenId);
		return csvService.getList(command);
	}

	@RequestMapping(value = "/approval/userfolder/transfertouser/{userId}", method = RequestMethod.PUT)
	public @ResponseBody Response transferToOtherUser(@PathVariable(value = "userId") Long targetUserId, @RequestBody IdListRequest requestIds) {
		userDocFolderWebService.transferToOtherUser(requestIds.getIds(), targetUserId);
		return buildOkResponse();
	}

	/**
	 * The deptId path value is bound to the parameter named targetUserId and passed as the
	 * department to transfer to.
	 */
	@RequestMapping(value = "/approval/userfolder/transfertodept/{deptId}", method = RequestMethod.PUT)
	public @ResponseBody Response transferToOtherDept(@PathVariable(value = "deptId") Long targetUserId, @RequestBody IdListRequest requestIds) {
		userDocFolderWebService.transferToOtherDept(requestIds.getIds(), targetUserId);
		return buildOkResponse();
	}

    /**
     * Builds the sort key list with the default key as the tiebreaker. reqProp title gives [title,
     * draftedAt], draftedAt gives just [draftedAt] with no duplicate, and an empty reqProp gives
     * [draftedAt].
     */
    private List<String> makeSortOrder(String reqProp, String defaultProp) {
        List<String> properties = new ArrayList<>();
        if (StringUtil.isEmpty(reqProp)) {
            properties.add(defaultProp);
        } else {
            properties.add(reqProp);
            if (!reqProp.equals(defaultProp)) {
                properties.add(defaultProp);
            }
        }
        return properties;
    }
}
