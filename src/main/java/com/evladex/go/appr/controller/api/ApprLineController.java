/*
 * Lets a user manage saved approval lines through list, read, create, update and delete handlers
 * backed by ApprLineWebService. Each line has a title, activity groups and a parallel-agreement
 * flag. The list is the first page of up to 200 lines for the session user, newest first. Create
 * and update pass only the title, activity groups and parallel flag from the body, and they turn
 * the service's validation exceptions into 400 responses.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.ApprLineModel;
import com.evladex.go.appr.exception.DuplicatedApprLineTitleException;
import com.evladex.go.appr.exception.TooMuchActivitiesException;
import com.evladex.go.appr.service.ApprLineWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprLineController extends ApiController {

    /**
     * Page size for the list, so at most the 200 newest lines are returned.
     */
    private static final int DEFAULT_OFFSET = 200;
    private static final int DEFAULT_PAGE = 0;
    /**
     * Sorts by creation time descending, so the most recently created line comes first.
     */
    private static final Sort DEFAULT_SORT = PageUtil.createSortInstance("createdAt desc");

    @Autowired
    private ApprLineWebService apprLineWebService;

    @RequestMapping(value = "/approval/usersetting/apprline", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<ApprLineModel>> getUserApprLineList() {
        PageRequest pageReq = new PageRequest(DEFAULT_PAGE, DEFAULT_OFFSET, DEFAULT_SORT);
        PageModel<ApprLineModel> page = apprLineWebService.getUserApprLinePage(getSessionUserId(), pageReq);
        return buildResponse(page);
    }

    @RequestMapping(value = "/approval/usersetting/apprline/{apprLineId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ApprLineModel> getUserApprLine(@PathVariable("apprLineId") Long apprLineId) {
        // Read by line id alone; the session user is not passed.
        ApprLineModel detail = apprLineWebService.getUserApprLine(apprLineId);
        return buildResponse(detail);
    }

    @RequestMapping(value = "/approval/usersetting/apprline", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<ApprLineModel> createUserApprLine(@RequestBody ApprLineModel apprLineModel) {
        ApprLineModel created;
        try {
            // Only the title, activity groups and parallel-agreement flag are taken from the body,
            // and the session user is passed as the owner.
            created = apprLineWebService.createUserApprLine(getSessionUserId(), apprLineModel.getTitle(), apprLineModel.getActivityGroups(), apprLineModel.isUseParallelAgreement());
        } catch (DuplicatedApprLineTitleException e) {
            // A duplicate title and too many activities both map to the same generic BAD_REQUEST
            // error, with the service exception as the cause.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (TooMuchActivitiesException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(created);
    }

    @RequestMapping(value = "/approval/usersetting/apprline/{apprLineId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<ApprLineModel> modifyUserApprLine(@PathVariable("apprLineId") Long apprLineId, @RequestBody ApprLineModel apprLineModel) {
        ApprLineModel modified;
        try {
            // The line id comes from the path, and only the activity-count exception is translated
            // in this handler.
            modified = apprLineWebService.modifyUserApprLine(apprLineId, apprLineModel.getTitle(), apprLineModel.getActivityGroups(), apprLineModel.isUseParallelAgreement());
        } catch (TooMuchActivitiesException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(modified);
    }

    @RequestMapping(value = "/approval/usersetting/apprline/{apprLineId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteUserApprLine(@PathVariable("apprLineId") Long apprLineId) {
        // Deletes the line by id and answers with the standard OK response.
        apprLineWebService.deleteUserApprLine(apprLineId);
        return buildOkResponse();
    }
}
