/*
 * Admin REST endpoints for company and department boards: the home-exposure toggle, paged
 * statistics and CSV exports, attachment and viewer changes, allowed-IP settings and a
 * representative-image migration. Each handler reads the session user or company and delegates to
 * boardWebService. Service failures are rewrapped as BadRequestException, or as
 * InternalServerErrorException for the IP settings. Audit entries are written only after the
 * service call returns, so failed requests are not audited.
 */
package com.evladex.go.board.admin.controller.api;

import com.evladex.go.board.controller.api.BaseBoardController;
import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.board.domain.model.AdminBoardModel;
import com.evladex.go.board.domain.model.BoardAllowIpModel;
import com.evladex.go.board.domain.model.BoardStatModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.domain.model.base.DeletedBoardModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.DeptService;
import com.google.common.collect.Lists;
import com.ibm.icu.text.SimpleDateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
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
public class BoardController extends BaseBoardController {

    /**
     * Records admin actions in the audit log, and only after the service call has succeeded.
     */
    @Autowired
    private AuditManagerForAdmin auditManager;

    @Autowired
    private DeptService deptService;

    @RequestMapping(value = "/company/board/{boardId}/change/exposure", method = RequestMethod.PUT)
    @ResponseBody
    public Response changeCompanyBoardHomeExposureFlag(@PathVariable("boardId") Long boardId, @RequestParam("homeExposureFlag") boolean homeExposureFlag) {

    	SessionUser actor = getSessionUser();

        BoardModel returnModel = null;

        try {
            returnModel = boardWebService.changeCompanyBoardHomeExposureFlag(getSessionCompanyId(), boardId, homeExposureFlag);
        } catch (BadRequestException e) {
            // The original exception is kept as the cause, while the message key is replaced by
            // the generic BAD_REQUEST key.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // The audit entry takes the board name from the returned model, so this line relies on the
        // service returning a non-null model on success.
        auditManager.auditModifyBoard(actor, BoardTreeNode.NodeType.BOARD, returnModel.getName());

        return buildOkResponse();
    }

    @RequestMapping(value = "/company/statistic/board", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BoardStatModel> getBoardsAsManagable() {

    	// The statistics are limited to the session user's company, and no request parameter can
    	// choose another company.
    	return buildResponse(boardWebService.getBoardStats(getSessionUser().getCompanyId()));
    }

    // 회사 게시판 관리 API
    @RequestMapping(value = "/company/statistic/boards", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<AdminBoardModel>> getCompanyBoardAsManagable(
            @RequestParam(value = "type", defaultValue = "all") String type,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "15") int offset,
            @RequestParam(value = "searchtype", required = false) String searchType,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "property", defaultValue = "id") String property,
            @RequestParam(value = "direction", defaultValue = "desc") String direction,
            @RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {

        PageModel<AdminBoardModel> pageModel = null;

        SessionUser actor = getSessionUser();

        try {
            // The sort is passed as one string built from property and direction, so the defaults
            // give "id desc". The type text is turned into a Board.Type through
            // EnumerationUtil.getNullable.
            pageModel =
                    boardWebService.getBoardsAsManagable(
                            actor.getCompanyId(),
                            EnumerationUtil.getNullable(Board.Type.class, type),
                            page,
                            offset,
                            searchType,
                            keyword,
                            statusFilter,
                            new String[] { property + " " + direction });
        } catch (BadRequestException e) {
            // All four failures, including the reflection exceptions the service declares, become
            // the same 400 response with the cause attached.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // The type is converted again for the audit entry. The entry records the page, search type
        // and keyword, but not the sort or the status filter.
        auditManager.auditGetCompanyBoardStat(actor, page, searchType, keyword, EnumerationUtil.getNullable(Board.Type.class, type));

        return buildResponse(pageModel);
    }

    @RequestMapping(value = "/company/statistic/boards/download", method = RequestMethod.GET, produces = { "text/csv", "application/json" })
    @ResponseBody
    public CsvResponse csvDownloadCompanyBoardAsManagable(
            @RequestParam(value = "type", defaultValue = "all") String type,
            @RequestParam(value = "searchtype", required = false) String searchType,
            @RequestParam(value = "keyword", required = false) String keyword,
            @RequestParam(value = "property", defaultValue = "id") String property,
            @RequestParam(value = "direction", defaultValue = "desc") String direction,
            @RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {
        PageModel<AdminBoardModel> boardStatsModels = null;
        SessionUser actor = getSessionUser();
        try {
            // 한 페이지에 최대 65536 건까지만 조회함.
            boardStatsModels = boardWebService.getBoardsAsManagable(getSessionUser().getCompanyId(), EnumerationUtil.getNullable(Board.Type.class, type), 0, 65536, searchType, keyword,
                    statusFilter, new String[] { property + " " + direction });
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (IllegalAccessException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (InvocationTargetException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (NoSuchMethodException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Unlike the list endpoint, this audit entry records no page number.
        auditManager.auditDownloadCompanyBoardStat(actor, searchType, keyword, EnumerationUtil.getNullable(Board.Type.class, type));
        // Only the content of that one page is written, so boards past the first 65536 in the
        // chosen sort order are left out of the file. The file name comes from a message key and
        // the columns from COMPANY_BOARD_STAT_DOWNLOAD.
        return buildCsvData(boardStatsModels.getContent(), "admin.companyboard.stat.download.filename", CsvFieldConstants.COMPANY_BOARD_STAT_DOWNLOAD);
    }

    @RequestMapping(value = "/board/attach", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteAttachFileByBoards(@RequestBody IdsModel idsModel) {
        // Returns a plain Response. Exceptions from the service are not wrapped here.
        boardWebService.deleteAttachFileByBoards(idsModel.getIds());
        return new Response();
    }

    @RequestMapping(value = "/department/{deptId}/boards", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<BoardModel>> getDeptAllBoards(
            @PathVariable("deptId") Long deptId,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int offset,
            @RequestParam(value = "property", defaultValue = "createdAt") String property,
            @RequestParam(value = "direction", defaultValue = "asc") String direction,
            @RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {
        try {
            // Any exception, checked or unchecked, becomes a 400 response with the original
            // exception as its cause.
            return buildResponse(boardWebService.getDepartmentBoards(deptId, statusFilter, page, offset, new String[] { property + " " + direction }));
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/department/{deptId}/boards/download", method = RequestMethod.GET, produces = { "text/csv", "application/json" })
    @ResponseBody
    public CsvResponse csvDownloadDeptAllBoards(
            @PathVariable("deptId") Long deptId,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "9999") int offset,
            @RequestParam(value = "property", defaultValue = "createdAt") String property,
            @RequestParam(value = "direction", defaultValue = "asc") String direction,
            @RequestParam(value = "statusFilter", defaultValue = "all") String statusFilter) {
        try {
            // The department is loaded first so that its deleted flag can choose the CSV layout
            // below.
            Department dept = deptService.getDeptInDelete(deptId);
            // The caller's page and offset (default 0 and 9999) and the same sort string as the
            // JSON listing are used, so only that one page is exported.
            PageModel<BoardModel> models = boardWebService.getDepartmentBoards(deptId, statusFilter, page, offset, new String[] { property + " " + direction });
            if (dept.isDeleted()) {
                // For a deleted department, each board is copied into a DeletedBoardModel and
                // exported with the deleted-department columns. Statuses are not translated in
                // this branch.
                List<DeletedBoardModel> deletedBoardModels = Lists.newArrayList();
                for (BoardModel model : models.getContent()) {
                    DeletedBoardModel deletedBoardModel = new DeletedBoardModel(model);
                    deletedBoardModels.add(deletedBoardModel);
                }
                return buildCsvData((List) deletedBoardModels, "admin.board.downlaod.filename", CsvFieldConstants.ADMIN_DELETED_DEPT_BOARD_FILEDS);
            }

            // Status codes are replaced in place with localized labels: ACTIVE becomes the online
            // label, and every other value becomes the stop label. A null status throws here and
            // ends as a 400 through the catch below.
            for (BoardModel model : models.getContent()) {
                if (model.getStatus().equals("ACTIVE")) {
                    model.setStatus(messageSourceHelper.getMessage("admin.download.user.status.online"));
                } else {
                    model.setStatus(messageSourceHelper.getMessage("admin.download.user.status.stop"));
                }
            }
            return buildCsvData(models.getContent(), "admin.board.downlaod.filename", CsvFieldConstants.ADMIN_BOARD_FILEDS);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/board/viewer/{userId}", method = RequestMethod.POST)
    @ResponseBody
    public Response setFolderViewer(@RequestBody IdsModel idsModel, @PathVariable("userId") Long userId) {
        // Passes all board ids from the body, together with the user id from the path, to the
        // service in one call.
        boardWebService.setBoardViewer(idsModel.getIds(), userId);
        return new Response();
    }

    @RequestMapping(value = "/board/{boardId}/viewer/{ownerId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteFolderViewer(@PathVariable("boardId") Long boardId, @PathVariable("ownerId") Long ownerId) {
        boardWebService.deleteBoardViewer(boardId, ownerId);
        return new Response();
    }

    @RequestMapping(value = "/board/allowIps/{targetId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BoardAllowIpModel> getIpConfig(@PathVariable("targetId") Long targetId) {
        BoardAllowIpModel model = null;

        try {
            // Here any failure becomes InternalServerErrorException, unlike the board listings,
            // which answer with BadRequestException.
            model = boardWebService.getBoardAllowIps(targetId, getSessionCompanyId());
        } catch (Exception e) {
            throw new InternalServerErrorException(e);
        }

        return buildResponse(model);
    }

    @ResponseBody
    @RequestMapping(value = "/board/allowIps/{targetId}", method = { RequestMethod.POST, RequestMethod.PUT })
    public Response saveIpConfig(@RequestBody BoardAllowIpModel allowIpModel) {

        try {
        	// The company comes from the session, not from the request body.
        	boardWebService.saveBoardAllowIps(allowIpModel, getSessionCompanyId());
        } catch(Exception e) {
        	throw new InternalServerErrorException(e);
        }

        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/board/repimg/mig", method = RequestMethod.GET)
    public Response repImageMigration(
    		@RequestParam(value = "companyId", required = false) Long companyId,
    		@RequestParam(value = "boardId", required = true) Long boardId,
    		@RequestParam(value = "page", defaultValue = "0") int page,
    		@RequestParam(value = "offset", defaultValue = "1000") int offset,
    		@RequestParam(value = "year", required = false, defaultValue = "") String year
    ) {
    	try {
    		// The migration range ends at the moment the request arrives.
    		Date endDt = new Date();
    		if(year.isEmpty()) {
				Calendar cal = new GregorianCalendar();
				year = cal.get(Calendar.YEAR) + "-01-01 00:00:00";
			}

			// A year such as 2023 gives 2023-01-01 00:00:00, so the range runs from the start of
			// that year until now.
			String from = year + "-01-01 00:00:00";
			// If the year cannot be parsed, for example abc, parse throws, and the catch below
			// turns that into a 400.
			SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDt = transFormat.parse(from);

			// page and offset (default 0 and 1000) are passed through to page the migration.
			// companyId may be null when it is omitted.
			boardWebService.migRepImage(companyId, boardId, startDt, endDt, page, offset);
	        return buildOkResponse();
	    } catch (Exception e) {
	        throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
	    }
    }

}
