/*
 * Spring MVC controller for system administration endpoints, all answered as response bodies. Most
 * handlers pass straight through to one injected service and return either a wrapped result built
 * by the base class's buildResponse or a bare ok/empty Response. Many handlers turn any failure
 * into BadRequestException; others let exceptions propagate with their original type. The
 * password-rules endpoints first check that the session user holds the system admin role. The
 * batch-trigger endpoints for attendance, reports, quotas and GPS data fill in the current date
 * when no date is given.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.common.util.DateConverter;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.controller.api.BaseSystemController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.SystemCompaniesUserStatModel;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CustomPatchModel;
import com.evladex.go.core.domain.model.ExtensionConfigModel;
import com.evladex.go.core.domain.model.InstallInfoModel;
import com.evladex.go.core.domain.model.LicensePackModel;
import com.evladex.go.core.domain.model.PasswordRulesModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleHostModel;
import com.evladex.go.core.domain.model.StoragePeriodModel;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.domain.model.SystemPasswordConfigModel;
import com.evladex.go.core.domain.model.TmwCollaborationModel;
import com.evladex.go.core.domain.model.UserDetailModel;
import com.evladex.go.core.service.AttachSizeService;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.core.service.SystemStoragePeriodService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.validator.PasswordRulesModelValidator;
import com.evladex.go.ehr.attnd.service.AttndRecordService;
import com.evladex.go.ehr.attnd.service.AttndStatService;
import com.evladex.go.ehr.timeline.service.core.TimelineHistoryService;
import com.evladex.go.ehr.vacation.domain.model.VacationHistoryDeleteModel;
import com.evladex.go.ehr.vacation.service.VacationHistoryService;
import com.evladex.go.mail.domain.model.MailDomainIndexfsModel;
import com.evladex.go.mail.domain.model.MailServerModel;
import com.evladex.go.mail.service.MailUserSyncer;
import com.evladex.go.report.service.ReportWebService;
import com.evladex.go.works.component.WorksDeleteManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SystemController extends BaseSystemController {
	/**
	 * Used only by the attendance record batch endpoints below: record creation and the company
	 * status-id refresh.
	 */
	@Autowired
	AttndRecordService recordService;
	/**
	 * Used by the attendance statistics batch endpoints (daily, weekly, monthly, refresh and all).
	 */
	@Autowired
	AttndStatService statService;
	
	/**
	 * Main collaborator. It handles license, host, company, install state, cert, password and
	 * extension settings.
	 */
	@Autowired
	private SystemService systemService;
	@Autowired
	private SystemStoragePeriodService systemStorageService;
	@Autowired
	private ReportWebService reportWebService;
	@Autowired
	private AttachSizeService attachSizeService;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CompanyService companyService;
	
	@Autowired
	private ConfigProvider configProvider;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private ServiceProperties serviceProperties;
	
	@Autowired
	private PasswordRulesModelValidator passwordRulesValidator;
	
	@Autowired 
	private WorksDeleteManager worksDeleteManager;
	
	@Autowired
	private TimelineHistoryService timelineHistoryService; 
	
	@Autowired
	private MailUserSyncer mailUserSyncer;
	
	@Autowired
	private VacationHistoryService historyService;
	
	@RequestMapping(value = "/system/custompatch", method = RequestMethod.POST)
	@ResponseBody
	public Response postCustomPatch(@RequestBody CustomPatchModel model) {
		// The file copy runs before the web revision is bumped, so the revision changes only if
		// the copy succeeds. A copy failure leaves the old revision in place.
		try {
			systemService.copyTempFileForCustomPatch(model.getHostId(),
					model.getPath());
			// The revision is the current time at minute precision, so two patches applied within
			// the same minute get the same revision string.
			configProvider.setWebRevision(getCurrFormatDate());
		} catch (IOException e) {
			// IOException and every other exception are both turned into BadRequestException, so
			// callers see the same error type whatever failed.
			throw new BadRequestException(e);
		} catch (Exception e) {
			throw new BadRequestException(e);
		}

		return buildOkResponse();
	}
	
	/**
	 * Yields a 12-digit string: four-digit year, then two digits each for month, day, 24-hour hour
	 * and minute, in the JVM's default time zone. A new formatter is built on each call, and
	 * SimpleDateFormat instances are not shared across threads.
	 */
	private String getCurrFormatDate() {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
	}

	@RequestMapping(value = "/license", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<LicensePackModel> getLicense() {
		try {
			return buildResponse(systemService.getLicensePacks());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/tmw", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TmwCollaborationModel> getTmw() {
		try {
			return buildResponse(systemService.getTmwCollaboration());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	/**
	 * All three parameters are required, so Spring rejects a request missing any of them before
	 * this method runs. The values are passed to the service as raw strings with no checking here.
	 */
	@RequestMapping(value = "/system/tmw/setting/save", method = RequestMethod.POST)
	@ResponseBody
	public Response tmwSettingSave(	@RequestParam(value = "smartFilterApply", required = true) String smartFilterApply,
									@RequestParam(value = "securityCenterApply", required = true) String securityCenterApply,
									@RequestParam(value = "directedApprover", required = true) String directedApprover) {
		try {
			systemService.setTmwSetting(smartFilterApply, securityCenterApply, directedApprover);
			return buildOkResponse();
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	/**
	 * No method attribute is set, so this mapping answers any HTTP method. There is no try/catch,
	 * and the value comes straight from ServiceProperties.
	 */
	@RequestMapping("/servicemode")
	@ResponseBody
	public ResponseWrapper<Boolean> getServiceAdminMode() {
		return buildResponse(serviceProperties.getServiceAdminMode());
	}
	
	
	@RequestMapping(value = "/system/host", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleHostModel>> getHostNames() {
		try {
			return buildResponse(systemService.getHostNames());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/port/admin", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SimpleHostModel> getWebAdminPort() {
		try {
			return buildResponse(systemService.getWebAdminPort());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/indexfss", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailDomainIndexfsModel>> getIndexFss(@RequestParam(value = "hostname", required = true) String hostName) {
		try {
			return buildResponse(systemService.getIndexfss(hostName));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/datafss", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<String>> getdataFss(@RequestParam("hostname") String hostName) {
		try {
			return buildResponse(systemService.getDatafss(hostName));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	/**
	 * Two URL patterns map to this handler. The id must bind to a Long, and a non-numeric id fails
	 * in binding before the method is entered.
	 */
	@RequestMapping(value = {"/company/{id}", "/system/company/{id}"}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<CompanyBaseModel> getCompanyInfo(
			@PathVariable("id") Long companyId) {
		try {
			return buildResponse(systemService.getCompany(companyId));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = {"/system/company", "/system-company"}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<CompanyBaseModel> getCompanyInfo() {
		try {
			return buildResponse(systemService.getCompany(getSessionCompanyId()));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/approver", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<Map<String, String>> getdirectedApprover() {
		try {
			return buildResponse(systemService.getDirectedApprover());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	
	@RequestMapping(value = "/system/company/userstat", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SystemCompaniesUserStatModel> getCompanyTotalUser() {
		try {
			return buildResponse(systemService.getSystemCompaniesUserStat());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/report/folder/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response createReportBatch(@RequestParam(value = "date", required = true) String date) {
		try {
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
			DateTime dateTime = formatter.parseDateTime(date);
			reportWebService.createReportBatch(dateTime);
			
		} catch (ParseException | IllegalArgumentException e) {
			throw new BadRequestException(e);
		}
		return new Response();
	}
	
	@RequestMapping(value = "/system/attach/sync", method = RequestMethod.GET)
	@ResponseBody
	public Response updateAttachSize() {
		attachSizeService.updateCompanyQuota();
		return new Response();
	}	
	
	@RequestMapping(value = "/system/attachusage/sync", method = RequestMethod.GET)
	@ResponseBody
	public Response saveAppAttachUsage() {
		companyService.updateAllCompaniesAttachUsage();
		return new Response();
	}	
	

	@RequestMapping(value = "/system/accountquota/sync", method = RequestMethod.GET)
	@ResponseBody
	public Response saveAppAttachSizeByCompany() {
		companyService.verifyCompaniesAccountQuota();
		return new Response();
	}	
	
	@RequestMapping(value = "/system/installed", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<Boolean> installed() {
		return buildResponse(systemService.installed());
	}
	
	@RequestMapping(value = "/system/install/state", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<String> installState() {
		return buildResponse(systemService.getInstallState());
	}
	
	@RequestMapping(value = "/system/install/info", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<InstallInfoModel> installInfo() {
		return buildResponse(systemService.getInstallInfo());
	}
	
	@RequestMapping(value = "/system/change/state/{state}", method = RequestMethod.GET)
	@ResponseBody
	public Response changeInstallState(@PathVariable("state") String state) {
		systemService.changeInstallState(state);
		return new Response();
	}
	
	@RequestMapping(value = "/system/count/user", method = RequestMethod.GET)
	@ResponseBody
	public Response countCompanyUsersBatch() {
		systemService.countCompanyUsersBatch();
		return new Response();
	}

	@RequestMapping(value = "/system/servers", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailServerModel>> getSevers() {
		return buildResponse(systemService.getServers());
	}
	
	@RequestMapping(value = {"/system-certconfig", "/system/certconfig"}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<StringModel> getSystemCertConfig() {
		return buildResponse(systemService.getSystemCertConfig());
	}

	@RequestMapping(value = {"/system-certconfig", "/system/certconfig"}, method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<StringModel> getSevers(@RequestBody StringModel model) {
		return buildResponse(systemService.saveSystemCertConfig(model));
	}
	
	@RequestMapping(value = {"/system/storagePeriod", "/storagePeriod"}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<StoragePeriodModel> getStoragePeriod() {
		try {
			return buildResponse(systemStorageService.getStoragePeriod());
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	@RequestMapping(value = "/system/storagePeriod", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<StoragePeriodModel> setStoragePeriod(@RequestBody StoragePeriodModel model){
		try {
			return buildResponse(systemStorageService.saveStoragePeriod(model));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}	
	
	@RequestMapping(value = "/system/storagePeriod/delete", method = RequestMethod.DELETE)
	@ResponseBody
	public Response delete() {
		try {
			systemStorageService.deleteChatsByStoragePeriod();
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/system/password", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SystemPasswordConfigModel> getSystemPasswordConfig() {
		return buildResponse(systemService.getPasswordConfigModel());
	}
	
	@RequestMapping(value = "/system/password", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SystemPasswordConfigModel> setSystemPasswordConfig(@RequestBody SystemPasswordConfigModel model) {
		systemService.savePasswordConfigModel(model);
		return buildResponse(model);
	}
	
	@RequestMapping(value = "/system/password/rules", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PasswordRulesModel> getSystemPasswordRules() {
		SessionUser sessionUser = this.getSessionUser();
		if(!userService.hasRole(sessionUser.getId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		
		return buildResponse(systemService.getPasswordRulesModel());
	}
	
	@RequestMapping(value = "/system/password/rules", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<PasswordRulesModel> saveSystemPasswordRules(@RequestBody PasswordRulesModel model) {
		
		try {
			SessionUser sessionUser = this.getSessionUser();
			// The role check runs before validation, and validation runs before the save. As a
			// result, a rejected caller or an invalid model never reaches saveSystemPasswordRules.
			if(!userService.hasRole(sessionUser.getId(), Constants.ROLE_NAME_SYSTEM_ADMIN)) {
				throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
			}
			
			requestPasswordRulesValidator(model);
			return  buildResponse(systemService.saveSystemPasswordRules(model));
		} catch(Exception e) {
			throw new BadRequestException(e);
		}
	}
	
	/**
	 * Runs the injected validator against a BindException used as the Errors sink. If any error is
	 * recorded, it throws BadRequestException carrying the key for the first field error and the
	 * full error set.
	 */
	private void requestPasswordRulesValidator(PasswordRulesModel model) throws BadRequestException {
		 // The object name "requestPasswordRules" only labels the target inside the collected
		 // errors.
		 BindException errors = new BindException(model, "requestPasswordRules");
	     passwordRulesValidator.validate(model, errors);

	     if (errors.hasErrors()) {
	    	 FieldError firstError = errors.getFieldError();
	    	 // Enum valueOf needs an exact constant name. Any error code the validator records
	    	 // must therefore be spelled as an ExceptionMessageKey constant, or valueOf throws
	    	 // IllegalArgumentException instead.
	    	 ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
	    	 throw new BadRequestException(baseExceptionMessage, errors);
	     }		
	}	
	
	@RequestMapping(value = "/system/extensionconfig", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ExtensionConfigModel> getExtensionConfig(){
		return buildResponse(systemService.getExtensionConfig());
	}
	
	@RequestMapping(value = "/system/extensionconfig", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<ExtensionConfigModel> saveExtensionConfig(@RequestBody ExtensionConfigModel model){
		return buildResponse(systemService.saveExtensionConfig(model));
	}
	
	@RequestMapping(value = "/ehr/attnd/record/create/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response createBatch(@RequestParam(required = false) String baseDate) {
		
		// Without baseDate the job runs for the current moment. Otherwise the string goes through
		// Joda's ISO-8601 parsing, so a value such as year-month-day or a full ISO timestamp is
		// accepted.
		Date targetDate = null;
		if (baseDate == null) {
			targetDate = new Date();
		} else {
			// An unparseable baseDate throws IllegalArgumentException here. It is not caught, so
			// it propagates unwrapped.
			targetDate = new DateTime(baseDate).toDate();
		}
		recordService.createRecordJob(targetDate);

		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/daily/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response syncDailyStat(@RequestParam(value="baseDate", required = false) String baseDate) {
		// With no baseDate the target is today as yyyy-MM-dd. A supplied value is passed through
		// unchanged with no format check in this method.
		String targetDate = null;
		if (baseDate == null) {
			targetDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} else {
			targetDate = baseDate;
		}
		
		statService.makeDailyData(targetDate);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/weekly/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response syncWeeklyStat(@RequestParam(value="baseDate", required = false) String baseDate) {
		
		// Same defaulting as the daily batch. The week is derived by the service from this single
		// yyyy-MM-dd day.
		String targetDate = null;
		if (baseDate == null) {
			targetDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} else {
			targetDate = baseDate;
		}
		
		statService.makeWeeklyData(targetDate);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/monthly/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response syncMonthlyStat(@RequestParam(value="baseDate", required = false) String baseDate) {
		
		// The monthly default drops the day and uses yyyy-MM. A caller supplying baseDate should
		// use that month-only shape to match the default.
		String targetDate = null;
		if (baseDate == null) {
			targetDate = new SimpleDateFormat("yyyy-MM").format(new Date());
		} else {
			targetDate = baseDate;
		}
		
		statService.makeMonthlyData(targetDate);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/refresh/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response refreshStat(@RequestParam(value="baseDate", required = false) String baseDate) {
		
		// Same yyyy-MM-dd defaulting as the daily batch, handed to the stats refresh.
		String targetDate = null;
		if (baseDate == null) {
			targetDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		} else {
			targetDate = baseDate;
		}
		
		statService.refresh(targetDate);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/all/batch", method = RequestMethod.GET)
	@ResponseBody
	public Response syncAllStat(@RequestParam(value="startDate", required = false) Date startDate, @RequestParam(value="endDate", required = false) Date endDate) {
		statService.makeAllData(startDate, endDate);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/ehr/attnd/stat/all/batch-with-companyId", method = RequestMethod.GET)
	@ResponseBody
	public Response syncAllStat(@RequestParam(value="startDate", required = true) Date startDate, 
								@RequestParam(value="endDate", required = true) Date endDate, 
								@RequestParam(value="companyId", required = true) Long companyId) {
		statService.makeAllData(companyId, startDate, endDate);
		return buildOkResponse();
	}
		
	@RequestMapping(value = "/ehr/attnd/record/companystatusids/refresh", method = RequestMethod.GET)
	@ResponseBody
	public Response companyStatusIds() {
		recordService.refreshCompanyStatusIds();
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/company/attach/delete", method = RequestMethod.GET)
	@ResponseBody
	public Response companyFileDelete() {
		attachFileHelper.clearLocalAttachFiles();
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/works/applet/clear", method = RequestMethod.POST)
	@ResponseBody
	public Response clearWorksApplet () {
		worksDeleteManager.clearDeletedAppletInDay(5, 2, 1);
		return buildOkResponse();
	} 
	
	@RequestMapping(value = {"/system/kakaojavascriptappkey", "/kakaojavascriptappkey"}, method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<StringModel> getKakaoJavascriptAppkey() {
		StringModel returnModel = new StringModel();
		try {
			String key = configProvider.getKakaoJavascriptAppkey();
			returnModel.setStr(key);
			
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		
		return buildResponse(returnModel);
	}

	@RequestMapping(value = "/system/kakaojavascriptappkey", method = RequestMethod.PUT)
	@ResponseBody
	public Response setKakaoJavascriptAppkey(@RequestBody StringModel model){
		try {
			configProvider.setKakaoJavascriptAppkey(model.getStr());
			
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
		
		return buildOkResponse();
	}
	
	@GetMapping("/system/timeline/gps/encrypt")
	@ResponseBody
	public Response updateTimelineGpsEncrypt(@RequestParam("startDay") String startDay, @RequestParam("endDay") String endDay) {
		
		try {
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
			// startDay goes through the start-time converter and endDay through the end-time
			// converter. Passing the same day for both therefore still gives two distinct bounds
			// on that day.
			Date startDate = DateConverter.asJDateWithStartTime(formatter.parseDateTime(startDay));
			Date endDate = DateConverter.asJDateWithEndTime(formatter.parseDateTime(endDay));
			
			timelineHistoryService.updateGpsEncrypt(startDate, endDate);
		} catch(Exception e) {
			throw new BadRequestException(e);
		}

		return buildOkResponse();
	}
	
	/**
	 * 설명: address가 생성되지 않은 부서 계정 생성
	 */
	@PostMapping("/system/mail/department/restore")
	@ResponseBody
	public Response restoreDepartmentEmail(@RequestBody UserDetailModel model) {
		// The catch rethrows the same exception. Failures from createDepartmentEmail therefore
		// reach the caller with their original type, not as BadRequestException.
		try {
			mailUserSyncer.createDepartmentEmail(model.getEmail(), model.getCompanyId());
		} catch(Exception e) {
			throw e;
		}
		
		return buildOkResponse();
	}
	
	@DeleteMapping("/system/vacation/history")
	@ResponseBody
	public Response forceDeleteVacationHistory(@RequestBody VacationHistoryDeleteModel model) {
		try {
			// The acting user id comes from the session, never from the body. The body supplies
			// only the company, target user and history id. As in the mail restore handler, the
			// catch rethrows without wrapping.
			historyService.forceDeleteIfPresent(getSessionUserId(), model.getCompanyId(), model.getUserId(), model.getHistoryId());
		} catch(Exception e) {
			throw e;
		}
		return buildOkResponse();
	}
}
