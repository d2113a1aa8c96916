/*
 * Serves the admin HTTP endpoints for company domain codes. These cover creating, editing,
 * reading, deleting and reordering codes, listing and CSV-exporting the position, grade, duty and
 * user group types, and Excel export, upload and upload-result retrieval. Handlers take the user
 * and usually the company from the session and hand the work to DomainCodeService or
 * DomainCodeExcelService. For the non-Excel operations, an audit entry is then written through
 * AuditManagerForAdmin, and create, update, read and delete first reload the affected DomainCode
 * through DomainCodeManager. Audit calls run only after the service call returns, so a failed
 * operation writes no audit record.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.BaseDomainCodeController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.model.AdminJobStatusModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.DomainCodeExcelModel;
import com.evladex.go.core.domain.model.DomainCodeExcelResultModel;
import com.evladex.go.core.domain.model.DomainCodeModel;
import com.evladex.go.core.domain.model.IdListModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.exception.DeleteFailException;
import com.evladex.go.core.exception.NotFoundDomainCodeException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.DomainCodeExcelService;
import com.evladex.go.core.service.DomainCodeManager;
import com.evladex.go.core.service.DomainCodeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Response builders, session lookups, CSV building and messageSourceHelper are inherited from
 * BaseDomainCodeController. getDomainCode and the upload form download pass no company id; the
 * other handlers pass the session company to the service.
 */
@Controller
public class DomainCodeController extends BaseDomainCodeController {
	private static final Logger log = LoggerFactory.getLogger(DomainCodeController.class);

	/**
	 * Subtracted from list sizes before a bulk operation is audited. The first code is handed to
	 * the audit call, and the count is the list size minus this value, so three codes give a count
	 * of 2.
	 */
	private static final int ETC_EXCLUDING_NUM = 1;

	@Autowired
	private DomainCodeService domainCodeService;

	@Autowired
	private DomainCodeManager domainCodeManager;

	@Autowired
	private AuditManagerForAdmin auditManager;

	@Autowired
	private DomainCodeExcelService domainCodeExcelService;

	@Autowired
	private AttachFileHelper attachFileHelper;

	@RequestMapping(value = "/domaincode/{type}", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<DomainCodeModel> postDomainCode(@PathVariable(value = "type") String type, @RequestBody @Validated DomainCodeModel codeModel) {

		SessionUser user = getSessionUser();
		// @Validated runs bean validation on the body before this method body executes. The
		// service saves the code under the session company and returns a model whose id is used
		// below.
		DomainCodeModel domainCodeModel = domainCodeService.postDomainCode(type, codeModel, user.getCompanyId());
		// Reloads the stored entity by the returned id, so the audit records the persisted code
		// rather than the request body.
		DomainCode domainCode = this.domainCodeManager.get(domainCodeModel.getId());
		auditManager.auditAddDomainCode(user, domainCode);
		return buildResponse(domainCodeModel);
	}

	@RequestMapping(value = "/domaincodes/{type}", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> postDomainCodes(@PathVariable(value = "type") String type, @RequestBody List<DomainCodeModel> codeModels) {
		SessionUser user = getSessionUser();
		// The whole list is saved for the path type; unlike the single-code endpoint, this body is
		// not @Validated.
		List<DomainCodeModel> domainCodeModels = domainCodeService.postDomainCodes(type, codeModels, user.getCompanyId());
		// Only the first returned model is reloaded. An empty result list makes get(0) throw
		// IndexOutOfBoundsException before any audit.
		DomainCode domainCode = this.domainCodeManager.get(domainCodeModels.get(0).getId());
		// For example, five saved codes audit the first one together with a count of 4.
		auditManager.auditAddDomainCodes(user, domainCode, (domainCodeModels.size() - ETC_EXCLUDING_NUM));
		return buildResponse(domainCodeModels);
	}

	/**
	 * 직위, 직급, 근무조건, 공통 권한 수정 요청을 처리 한다.
	 *
	 * @param id
	 * @param codeModel
	 * @return ResponseWrapper
	 */
	@RequestMapping(value = "/domaincode/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<DomainCodeModel> putPosition(@PathVariable("id") Long id, @RequestBody DomainCodeModel codeModel) {
		DomainCodeModel domainCodeModel;
		SessionUser user = getSessionUser();
		// The change is applied under the session company. The entity is then reloaded by the path
		// id, so the audit sees the updated values, not the request body.
		domainCodeModel = domainCodeService.putDomainCode(id, codeModel, user.getCompanyId());
		DomainCode updateCode = this.domainCodeManager.get(id);
		auditManager.auditModifyDomainCode(user, updateCode);
		return buildResponse(domainCodeModel);
	}

	@RequestMapping(value = "/domaincode/{id}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<DomainCodeModel> getDomainCode(@PathVariable("id") Long id) {
		DomainCodeModel domainCodeModel = null;
		SessionUser user = getSessionUser();
		try {
			// Only NotFoundDomainCodeException is translated into NotFoundException with the
			// NOT_FOUND key; any other failure propagates unchanged.
			domainCodeModel = domainCodeService.get(id);
		} catch (NotFoundDomainCodeException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}

		// The entity is loaded for the audit only after the lookup succeeded, so an unknown id
		// produces no audit entry.
		DomainCode code = this.domainCodeManager.get(id);
		auditManager.auditGetDomainCode(user, code);

		return buildResponse(domainCodeModel);
	}

	@RequestMapping(value = "/domaincode", method = RequestMethod.DELETE, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public Response deleteDomainCode(@RequestBody IdListModel idListModel) {
		SessionUser user = getSessionUser();
		DomainCode code = null;
		// Computed from the request list before the try; with ids [7, 8, 9] the audit later
		// receives a count of 2.
		int count = (idListModel.getIds().size() - ETC_EXCLUDING_NUM);
		try {
			// The first id's entity is loaded before the delete so the audit still has it
			// afterwards. An empty id list throws IndexOutOfBoundsException here, which the
			// generic catch turns into BAD_REQUEST.
			code = domainCodeManager.get(idListModel.getIds().get(0));
			domainCodeService.delete(idListModel.getIds(), user.getCompanyId());
		} catch (DeleteFailException e) {
			throw new BadRequestException(ExceptionMessageKey.CAN_NOT_REMOVE_DOMAIN_CODE, e);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditDeleteDomainCode(user, code, count);
		return buildOkResponse();
	}

	@RequestMapping(value = "/domaincode/order/{type}", method = RequestMethod.PUT, consumes = {MediaType.APPLICATION_XML_VALUE, MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> putDomainCodeOrderChange(@PathVariable(value = "type") String type, @RequestBody IdsModel codeIds) {
		List<DomainCodeModel> domainCodeModels = new ArrayList<DomainCodeModel>();
		SessionUser user = getSessionUser();
		try {
			// The ids are the new order for the path type. The service returns the reordered list,
			// and any failure becomes BAD_REQUEST before the audit runs.
			domainCodeModels = domainCodeService.updateSort(type, codeIds.getIds(), user.getCompanyId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		// The audit is keyed by the code type enum resolved from the path string, not by the
		// individual codes that moved.
		auditManager.auditUpdateDomainCode(user, DomainCode.CodeType.getByValue(type));
		return buildResponse(domainCodeModels);
	}

	/**
	 * 직위 정렬 정보를 가져 온다.
	 *
	 * @param property  셀렉트 박스 정렬
	 * @param direction 셀렉트 박스 정렬
	 * @return List<DomainCodeModel>
	 */
	@RequestMapping(value = "/position/sort/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> getPositions(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
															   @RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			// The service takes direction before property, the reverse of the request parameter
			// order. With no parameters the defaults give sortOrder ascending.
			models = domainCodeService.getPositions(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditGetDomainCodes(getSessionUser(), DomainCode.CodeType.POSITION);
		return buildResponse(models);
	}

	/**
	 * 직위 다운로드를 요청 받는다.
	 *
	 * @param direction 정렬 순서
	 * @return CsvResponse
	 */
	@RequestMapping(value = "/position/download/list", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public CsvResponse downloadPositions(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
										 @RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			// Runs the same query as the position sort list, so the CSV rows follow the requested
			// sort.
			models = domainCodeService.getPositions(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditDownloadDomainCodes(getSessionUser(), DomainCode.CodeType.POSITION);
		// The file name comes from the given message key and the columns from
		// DOMAIN_CODE_DOWNLOAD, which all four code-type downloads share.
		return buildCsvData(models, "admin.position.download.filename", CsvFieldConstants.DOMAIN_CODE_DOWNLOAD);
	}

	/**
	 * 직급 정렬 정보를 가져 온다.
	 *
	 * @param property  셀렉트 박스 정렬
	 * @param direction 셀렉트 박스 정렬
	 * @return List<DomainCodeModel>
	 */
	@RequestMapping(value = "/grade/sort/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> getGrades(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
															@RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			// Grades follow the position flow; only the service method, the audited code type and,
			// for the download, the file name key differ.
			models = domainCodeService.getGrades(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditGetDomainCodes(getSessionUser(), DomainCode.CodeType.GRADE);
		return buildResponse(models);
	}

	/**
	 * 직급 다운로드를 요청 받는다.
	 *
	 * @param direction 정렬 순서
	 * @return CsvResponse
	 */
	@RequestMapping(value = "/grade/download/list", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public CsvResponse downloadGrades(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
									  @RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			models = domainCodeService.getGrades(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditDownloadDomainCodes(getSessionUser(), DomainCode.CodeType.GRADE);
		// Same CSV layout as positions, with only the file name key changed.
		return buildCsvData(models, "admin.grade.download.filename", CsvFieldConstants.DOMAIN_CODE_DOWNLOAD);
	}

	/**
	 * 근무조건 정렬 정보를 가져 온다.
	 *
	 * @param property  셀렉트 박스 정렬
	 * @param direction 셀렉트 박스 정렬
	 * @return List<DomainCodeModel>
	 */
	@RequestMapping(value = "/duty/sort/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> getDuties(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
															@RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			// Duties use the same sort parameters and the same order of service arguments as
			// positions.
			models = domainCodeService.getDuties(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditGetDomainCodes(getSessionUser(), DomainCode.CodeType.DUTY);
		return buildResponse(models);
	}

	/**
	 * 근무조건 다운로드를 요청 받는다.
	 *
	 * @param direction 정렬 순서
	 * @return CsvResponse
	 */
	@RequestMapping(value = "/duty/download/list", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public CsvResponse downloadDuties(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
									  @RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			models = domainCodeService.getDuties(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditDownloadDomainCodes(getSessionUser(), DomainCode.CodeType.DUTY);
		return buildCsvData(models, "admin.duty.download.filename", CsvFieldConstants.DOMAIN_CODE_DOWNLOAD);
	}

	/**
	 * 공통권한 정렬 정보를 가져 온다.
	 *
	 * @param property  셀렉트 박스 정렬
	 * @param direction 셀렉트 박스 정렬
	 * @return List<DomainCodeModel>
	 */
	@RequestMapping(value = "/usergroup/sort/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeModel>> getUserGroups(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
																@RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			// User groups use the same sort parameters and the same order of service arguments as
			// positions.
			models = domainCodeService.getUserGroups(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditGetDomainCodes(getSessionUser(), DomainCode.CodeType.USERGROUP);
		return buildResponse(models);
	}

	/**
	 * 공통권한 다운로드를 요청 받는다.
	 *
	 * @param direction 정렬 순서
	 * @return CsvResponse
	 */
	@RequestMapping(value = "/usergroup/download/list", method = RequestMethod.GET, produces = {"text/csv", MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public CsvResponse downloadUsergroups(@RequestParam(value = "property", defaultValue = "sortOrder") String property,
										  @RequestParam(value = "direction", defaultValue = "asc") String direction) {
		List<DomainCodeModel> models;
		try {
			models = domainCodeService.getUserGroups(getSessionCompanyId(), direction, property);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		auditManager.auditDownloadDomainCodes(getSessionUser(), DomainCode.CodeType.USERGROUP);
		// Same CSV layout as the other code types, with only the file name key changed.
		return buildCsvData(models, "admin.usergroup.download.filename", CsvFieldConstants.DOMAIN_CODE_DOWNLOAD);
	}

	@RequestMapping(value = "/domaincode/excel/download", method = RequestMethod.GET)
	public void getDeptListExcel(HttpServletRequest req, HttpServletResponse res) {
		// The name is the localized base name, an underscore, the current date formatted as
		// yyyyMMdd, and the .xlsx extension.
		String fileName = messageSourceHelper.getMessage("admin.domaincode.download.filename") + "_" + new DateTime().toString("yyyyMMdd") + ".xlsx";

		try {
			// Headers are set before the workbook is written, because they must precede the body
			// on the response stream.
			attachFileHelper.setDownloadResponseHeader(fileName, req, res);
			// The workbook is built for the session company and streamed straight to the servlet
			// output. An IOException from either step becomes InternalServerErrorException.
			domainCodeExcelService.getDomainCodeListDaouWorkBook(getSessionUser().getCompanyId()).write(res.getOutputStream());
		} catch (IOException e) {
			throw new InternalServerErrorException("Failure to stream result file : IOException!!", e);
		}
	}

	@RequestMapping(value = "/domaincode/excel/download/form", method = RequestMethod.GET)
	public void getDeptUploadFormExcel(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// The template uses no company data and has no date in its name. Here an IOException is
		// not wrapped and leaves the method as declared.
		attachFileHelper.setDownloadResponseHeader(messageSourceHelper.getMessage("upload.form.domaincode.file.name"), req, res);
		domainCodeExcelService.getDomainCodeUploadFormDaouWorkBook().write(res.getOutputStream());
	}

	@RequestMapping(value = "/domaincode/excel/upload", method = RequestMethod.POST)
	@ResponseBody
	public Response uploadDomainCode(@RequestBody UploadAttachModel excelModel) {
		getSessionUser();
		// The service receives the uploaded attachment model with the company and user ids. The
		// result endpoints below read the company's latest job status.
		domainCodeExcelService.uploadDomainCodeByExcel(getSessionCompanyId(), getSessionUserId(), excelModel);
		return buildOkResponse();
	}

	@RequestMapping(value = "/domaincode/excel/result", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AdminJobStatusModel> getLatestExcelUploadJobStatus() {
		Long companyId = getSessionUser().getCompanyId();
		// Returns the latest job status whether or not it has finished, so a client can poll it
		// before asking for results.
		AdminJobStatusModel jobModel = domainCodeExcelService.getLatestJobStatus(companyId);
		return new ResponseWrapper<>(jobModel);
	}

	@RequestMapping(value = "/domaincode/excel/download/result/all", method = RequestMethod.GET)
	@ResponseBody
	public void downloadLatestJobResult(HttpServletResponse response) {
		SessionUser actor = getSessionUser();
		AdminJobStatusModel job = domainCodeExcelService.getLatestJobStatus(actor.getCompanyId());
		// A null status counts as unfinished. Both null and unfinished give ALREADY_EXIST_PROGRESS
		// rather than an empty file.
		if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
			// The result file writes itself to the response, so the method returns nothing.
			domainCodeExcelService.getJobResultExcelFile(job.getJobId()).writeFile(response);
		} else {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
		}
	}

	@RequestMapping(value = "/domaincode/excel/download/result/fail", method = RequestMethod.GET)
	@ResponseBody
	public void downloadLatestFailJobResult(HttpServletResponse response) {
		SessionUser actor = getSessionUser();
		AdminJobStatusModel job = domainCodeExcelService.getLatestJobStatus(actor.getCompanyId());
		if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
			// Same finished-job gate as the full result download, but only failed rows are
			// written.
			domainCodeExcelService.getJobResultFailsExcelFile(job.getJobId()).writeFile(response);
		} else {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
		}
	}

	@RequestMapping(value = "/domaincode/excel/result/all", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeExcelResultModel>> downloadLatestJobResultList() {
		SessionUser actor = getSessionUser();
		AdminJobStatusModel job = domainCodeExcelService.getLatestJobStatus(actor.getCompanyId());
		// JSON variant of the full result download, behind the same finished-job check.
		if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
			return buildResponse(domainCodeExcelService.getJobResultModel(job.getJobId()));
		} else {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
		}
	}

	@RequestMapping(value = "/domaincode/excel/result/fail", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DomainCodeExcelResultModel>> downloadLatestFailJobResultList() {
		SessionUser actor = getSessionUser();
		AdminJobStatusModel job = domainCodeExcelService.getLatestJobStatus(actor.getCompanyId());
		// JSON variant of the failed-rows download, behind the same finished-job check.
		if (job.getJobStatus() != null && job.getJobStatus().isFinished()) {
			return buildResponse(domainCodeExcelService.getJobResultFailsModel(job.getJobId()));
		} else {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_PROGRESS);
		}
	}

	@RequestMapping(value = "/domaincode/excel/reupload", method = RequestMethod.POST)
	@ResponseBody
	public Response reuploadDomainCode(@RequestBody List<DomainCodeExcelModel> domainCodeExcelModels) {
		// Takes rows as a JSON list instead of an uploaded file and processes them under the
		// session company and user.
		domainCodeExcelService.reUploadDomainCode(getSessionCompanyId(), getSessionUserId(), domainCodeExcelModels);
		return buildOkResponse();
	}
}
