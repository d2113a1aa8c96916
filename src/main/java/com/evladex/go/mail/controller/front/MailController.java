/*
 * Builds the mail web pages. Each handler fills the Spring model with common page attributes and
 * returns a desktop or mobile view name. The index and popup-process handlers also add mail data:
 * escaped request parameters, the message to open, menu permissions, TMW folder settings and the
 * user's mail preferences. Mobile rendering is chosen only when the request asks for it and a
 * mobile license exists. The mail helpers each look up the current session user's account again
 * rather than sharing one lookup.
 */
package com.evladex.go.mail.controller.front;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.Push;
import com.evladex.go.core.controller.front.FrontController;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.core.service.WebAccessService;
import com.evladex.go.mail.domain.MailGroup;
import com.evladex.go.mail.domain.MailUser;
import com.evladex.go.mail.domain.WcfUserInfoEtc;
import com.evladex.go.mail.model.MailMessageSimpleModel;
import com.evladex.go.mail.model.StoreConnectModel;
import com.evladex.go.mail.service.MailBannerService;
import com.evladex.go.mail.service.MailDomainService;
import com.evladex.go.mail.service.MailGroupConfigManager;
import com.evladex.go.mail.service.MailMessageWebService;
import com.evladex.go.mail.service.MailUserManager;
import com.evladex.go.mail.service.WcfUserInfoEtcManager;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class MailController extends FrontController {
	
	private static final Logger log = LoggerFactory.getLogger(MailController.class);
	
	@Autowired
	private WebAccessService webAccessService;
	@Autowired
	private ConfigProvider configProvider;
	@Autowired
	private UserWebService userWebService;
	@Autowired
	private WcfUserInfoEtcManager wcfUserInfoEtcManager;
	@Autowired
	private MailMessageWebService mailMessageWebService;
	@Autowired
	private MailUserManager mailUserManager;
	@Autowired
	private MailGroupConfigManager mailGroupConfigManager;
	@Autowired
	private CompanyConfigManager companyConfigManager;
	@Autowired
	private MailDomainService mailDomainService;
	@Autowired
	private MailBannerService mailBannerService;
	
	@RequestMapping(value = "/app/mail/home")
	public String index(HttpServletRequest request, Model model) {
		return determineMailIndex(request, model);
	}
	
	/**
	 * On the mobile layout the mail index is shown; otherwise the request goes to the inherited
	 * determineIndex.
	 */
	@RequestMapping(value = "/app/mail")
	public String indexForMobile(HttpServletRequest request, Model model) {
		if (isMobileView(request)) {
			return determineMailIndex(request, model);
		}
		
		return determineIndex(request, model);
	}
	
	@RequestMapping(value = "/app/mail/popup")
	public String popup(HttpServletRequest request, Model model) {
		setBaseAttributes(request, model);
		
		return "mail/popup";
	}
	
	@RequestMapping(value = "/app/mail/ndrguide")
	public String ndrGuidePopup(HttpServletRequest request, Model model) {
		setBaseAttributes(request, model);
		
		return "mail/ndrGuide";
	}
	
	/**
	 * Renders "mail/" + path + "Popup", so the default path "write" gives "mail/writePopup". The
	 * other parameters reach the page HTML-escaped, while data is only checked to parse as JSON
	 * and is then passed as given; its default "{}" always passes.
	 */
	@RequestMapping(value = "/app/mail/popup/process")
	public String popupProcess( @RequestParam(value = "path", defaultValue = "write", required = false) String path,
								@RequestParam(value = "data", defaultValue = "{}", required = false) String data,
								@RequestParam(value = "work", required = false) String work,
								@RequestParam(value = "wtype", required = false) String wtype,
								@RequestParam(value = "folder", required = false) String folder,
								@RequestParam(value = "wfolderType", required = false) String wfolderType,
								@RequestParam(value = "wuid", required = false) String wuid,
								@RequestParam(value = "wfolderShareSeq", required = false) String wfolderShareSeq,
								HttpServletRequest request, Model model) {
		setBaseAttributes(request, model);
		setMailInfo(request, model);
		
		// data 파라미터 유효성 검사
		if (!isValidJson(data)) {
			throw new BadRequestException();
		}
		
		// path 는 뷰 이름에 그대로 쓰이므로 상위 경로 이동을 막는다
		if (path != null && path.contains("..")) {
			throw new BadRequestException();
		}
		
		// These additions come after setMailInfo, so they replace the work, wtype, folder,
		// wfolderType, wuid and wfolderShareSeq values that setMailParam took from the same
		// request.
		model.addAttribute("data", data);
		model.addAttribute("work", StringEscapeUtils.escapeHtml(work));
		model.addAttribute("wtype", StringEscapeUtils.escapeHtml(wtype));
		model.addAttribute("folder", StringEscapeUtils.escapeHtml(folder));
		model.addAttribute("wfolderType", StringEscapeUtils.escapeHtml(wfolderType));
		model.addAttribute("wuid", StringEscapeUtils.escapeHtml(wuid));
		model.addAttribute("wfolderShareSeq", StringEscapeUtils.escapeHtml(wfolderShareSeq));
		
		return "mail/"+path+"Popup";
	}
	
	@RequestMapping(value = "/app/mail/mobile/content")
	public String mobileContent(HttpServletRequest request, Model model) {
		setBaseAttributes(request, model);
		
		return "mail/mobile/contentView";
	}
	
	/**
	 * Picks one of four views from the dormant flag and the mobile check; only the mobile branch
	 * adds client type, font size and the mobile tracker id.
	 */
	private String determineMailIndex(HttpServletRequest request, Model model) {
		setBaseAttributes(request, model);
		setMailInfo(request, model);
		
		boolean dormant = false;
		
		if (getSessionUser().isAccountStatusDormant()) {
			dormant = true;
			setDormantInfo(model, request);
		}
		
		if (isMobileView(request)) {
			setClientType(model, request);
			setFontSize(model);
			setGoogleTrackerId(model, "google_mobile_tracker_id");
			
			return dormant ? "mail/mobile/dormant" : "mail/mobile/index";
		} else {
			return dormant ? "mail/dormant" : "mail/index";
		}
	}
	
	/**
	 * Common attributes used by every handler in this controller, including the PC tracker id.
	 */
	private void setBaseAttributes(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		setColorStyle(model);
		setProfile(model);
		setBrandName(model);
		setDeviceType(model, request);
		setGoogleTrackerId(model, "google_pc_tracker_id");
	}
	
	/**
	 * Needs both a mobile-rendering request and a mobile pack license; without the license every
	 * request gets the desktop views.
	 */
	private boolean isMobileView(HttpServletRequest request) {
		return webAccessService.isMobileVersionRendering(request) && configProvider.hasMobilePackLicense();
	}
	
	private void setClientType(Model model, HttpServletRequest request) {
		ClientType clientType = ClientType.from(request);
		model.addAttribute("mobileApp", clientType.isMobile());
		model.addAttribute("mobileWeb", clientType.isBrowser());
		model.addAttribute("goAgent", clientType.getAgentName());
	}
	
	private void setMailInfo(HttpServletRequest request, Model model) {
		setMailParam(request, model);
		setActiveXMake(model);
		setMailMenuAccess(model);
		setMailSetting(model);
	}

	/**
	 * Copies display parameters into the model HTML-escaped and resolves which message to open; a
	 * non-numeric uid or index throws NumberFormatException.
	 */
	private void setMailParam(HttpServletRequest request, Model model) {
		User user = userWebService.getUser(getSessionUserId());
		MailUser mailUser = user.getMailUser();
		WcfUserInfoEtc wcfUserInfoEtc = wcfUserInfoEtcManager.getByMailUser(mailUser);
		
		model.addAttribute("wtype", StringEscapeUtils.escapeHtml(request.getParameter("wtype")));
		model.addAttribute("wuid", StringEscapeUtils.escapeHtml(request.getParameter("wuid")));
		model.addAttribute("wfolderType", StringEscapeUtils.escapeHtml(request.getParameter("wfolderType")));
		model.addAttribute("wfolderShareSeq", StringEscapeUtils.escapeHtml(request.getParameter("wfolderShareSeq")));
		
		String folder = request.getParameter("folder");
		String uid = request.getParameter("uid");
		long longUid = StringUtil.isEmpty(uid) ? 0L : Long.parseLong(uid);
		
		String work = request.getParameter("work");
		String sid = request.getParameter("sid");
		
		// A push-notification link is recognized by work equal to the NOTI code, ignoring case,
		// plus a non-empty sid; the message is then found by sid, and its folder and uid replace
		// those from the request.
		boolean isNotiRequest = StringUtils.isNotEmpty(work)
				&& Push.NOTI.getCode().equalsIgnoreCase(work)
				&& StringUtils.isNotEmpty(sid);
		
		boolean isNotFoundError = false;
		if (isNotiRequest) {
			// Notification links always open in read mode; if the sid finds no message, the
			// request's folder and uid stay and isNotFoundError is set.
			work = "read";
			
			StoreConnectModel connectModel = getStoreConnectModel();
			MailMessageSimpleModel messageModel = mailMessageWebService.searchMessageBySid(connectModel, sid);
			
			if (messageModel == null) {
				isNotFoundError = true;
			} else {
				folder = messageModel.getFolderName();
				longUid = messageModel.getUid();
			}
		}
		
		model.addAttribute("share", StringEscapeUtils.escapeHtml(request.getParameter("share")));
		model.addAttribute("work", StringEscapeUtils.escapeHtml(work));
		model.addAttribute("folder", StringEscapeUtils.escapeHtml(folder));
		model.addAttribute("uid", longUid);
		model.addAttribute("isNotFoundError", isNotFoundError);
		model.addAttribute("toAddr", StringEscapeUtils.escapeHtml(request.getParameter("toAddr")));
		
		String gadgetType = request.getParameter("gadgetType");
		
		if (StringUtil.isNotEmpty(gadgetType)) {
			model.addAttribute("quickType", getGadgetQuickSearchType(gadgetType));
		}
		
		// Turns the index parameter into a starting list page using the user's lines per page. For
		// example, index 45 with 20 lines gives ceil(2.25) = 3, while any index up to the page
		// size stays on page 1.
		String indexStr = request.getParameter("index");
		int index = StringUtil.isEmpty(indexStr) ? 0 : Integer.parseInt(indexStr);
		int initPage = 1;
		Long pageBase = wcfUserInfoEtc.getPageLineCnt();
		
		if (index > 0 && index > pageBase) {
			initPage = (int) Math.ceil((double) index / (double) pageBase);
		}
		
		model.addAttribute("initPage", initPage);
	}
	
	/**
	 * Connection details come from the session user plus the client IP and are used for the sid
	 * search above.
	 */
	private StoreConnectModel getStoreConnectModel() {
		SessionUser sessionUser = getSessionUser();
		
		StoreConnectModel connectModel = new StoreConnectModel();
		connectModel.setEmail(sessionUser.getEmail());
		connectModel.setMailHost(sessionUser.getMailHost());
		connectModel.setImapArgs(sessionUser.getImapArgs());
		connectModel.setClientIp(getClientIp());
		
		return connectModel;
	}
	
	/**
	 * "quick/unread" yields "unread"; a value that does not split on '/' into exactly two parts,
	 * or whose first part is not "quick" ignoring case, yields an empty string.
	 */
	private String getGadgetQuickSearchType(String gadgetType) {
		String[] folderData = gadgetType.split("\\/");
		
		if (folderData.length == 2 && "quick".equalsIgnoreCase(folderData[0])) {
			return folderData[1];
		}
		
		return "";
	}
	
	/**
	 * Menu flags come from the mail account and its mail group; the security center and archive
	 * URLs are added only when their matching flag is on.
	 */
	private void setMailMenuAccess(Model model) {
		User user = userWebService.getUser(getSessionUserId());
		Company company = user.getCompany();
		MailUser mailUser = user.getMailUser();
		MailGroup mailGroup = mailUser.getMailGroup();
		
		model.addAttribute("useForwardingAddress", mailUserManager.useForwardingAddress(mailUser));
		model.addAttribute("useAutoreply", mailGroupConfigManager.useAutoreply(mailGroup));
		model.addAttribute("useExternalMail", mailGroupConfigManager.useExternalMail(mailGroup));
		model.addAttribute("useSharedfolder", mailGroupConfigManager.useSharedfolder(mailGroup));
		
		// The config value is cast to Boolean and unboxed, so this setting must hold a Boolean
		// value.
		boolean useSecurityCenter = (Boolean) companyConfigManager.getConfig(company, DefinedCompanyConfig.TMW_SECURITY_CENTER_SERVICE);
		model.addAttribute("securityCenter", useSecurityCenter);
		
		if (useSecurityCenter) {
			model.addAttribute("securityCenterUrl", companyConfigManager.getSecurityCenterUrl(user));
		}
		
		boolean useMailArchive = mailGroupConfigManager.useMailArchive(mailGroup);
		model.addAttribute("useArchive", useMailArchive);
		
		if (useMailArchive) {
			model.addAttribute("archiveSSOUrl", mailGroupConfigManager.getMailArchiveCenterUrl(user));
		}
		
		setTmwConfig(model);
	}
	
	/**
	 * Without a TMW config string, the spam folder shows and the TMW folder stays off with an
	 * empty name. Otherwise both flags come from the JSON, where a missing key makes json-lib
	 * throw JSONException.
	 */
	private void setTmwConfig(Model model) {
		boolean useTMWFolder = false;
		boolean useSpamFolder = true;
		String tmwFolderName = "";
		String tmwConfig = configProvider.getTMWConfig();

		if (StringUtil.isNotEmpty(tmwConfig)) {
			configProvider.getTMWServerInfo();
			JSONObject tmwConfigJson = (JSONObject) JSONSerializer.toJSON(tmwConfig);
			useTMWFolder = tmwConfigJson.getBoolean("useTMWFolder");
			useSpamFolder = tmwConfigJson.getBoolean("useSpamFolder");
			String locale = getSessionLocale();
			
			// Only the locales ko, en, ja, zh_CN and zh_TW have labels; any other session locale
			// keeps the empty folder name.
			if ("ko".equals(locale)) {
				tmwFolderName = tmwConfigJson.getString("koLabel");
			} else if ("en".equals(locale)) {
				tmwFolderName = tmwConfigJson.getString("enLabel");
			} else if ("ja".equals(locale)) {
				tmwFolderName = tmwConfigJson.getString("jaLabel");
			} else if ("zh_CN".equals(locale)) {
				tmwFolderName = tmwConfigJson.getString("zhcnLabel");
			} else if ("zh_TW".equals(locale)) {
				tmwFolderName = tmwConfigJson.getString("zhtwLabel");
			}
		}
		
		model.addAttribute("useSpamFolder", useSpamFolder);
		model.addAttribute("useTMWFolder", useTMWFolder);
		model.addAttribute("tmwFolderName", tmwFolderName);
	}
	
	/**
	 * Per-user view preferences come from the extra user info row and feature switches from
	 * company config. The address exposure switch is read by session company id rather than by the
	 * user's company object.
	 */
	private void setMailSetting(Model model) {
		User user = userWebService.getUser(getSessionUserId());
		Company company = user.getCompany();
		MailUser mailUser = user.getMailUser();
		WcfUserInfoEtc wcfUserInfoEtc = wcfUserInfoEtcManager.getByMailUser(mailUser);
		
		// 메일 상세보기 설정
		model.addAttribute("popupWrite", wcfUserInfoEtc.isPopupWrite());
		model.addAttribute("writeNoti", wcfUserInfoEtc.isWriteNoti());
		model.addAttribute("receiveNoti", wcfUserInfoEtc.isReceiveNoti());
		model.addAttribute("readMode", wcfUserInfoEtc.getReadMode());	
		model.addAttribute("searchAllFolder", wcfUserInfoEtc.getSearchAllFolder());
		
		// Config 설정
		model.addAttribute("notiMode", companyConfigManager.getConfig(company, DefinedCompanyConfig.NOTI_MODE));
		model.addAttribute("sideTop", companyConfigManager.getConfig(company, DefinedCompanyConfig.MAIL_SIDE_TOP));
		model.addAttribute("smartFilter", companyConfigManager.getConfig(company, DefinedCompanyConfig.TMW_SMART_FILTER_SERVICE));
		model.addAttribute("hasMobileLicense", configProvider.hasMobilePackLicense());
		model.addAttribute("mailBanner", mailBannerService.getPageBanner(company.getId()));
		
		// 사용자 메일주소 직접 보기 설정에 따른 쓰기 화면 최적화
		if (!(Boolean) companyConfigManager.getConfig(getSessionCompanyId(), DefinedCompanyConfig.USER_MAIL_ADDR_EXPOSURE)) {
			model.addAttribute("companyDomainList", mailDomainService.getCompanyDomainList(mailUser.getMailDomainSeq()));
		}
	}

	private void setActiveXMake(Model model) {
		model.addAttribute("activeXMake", configProvider.useActiveXUploader());
	}
	
	/**
	 * Points the dormant page back to the index URL for the same layout: "/app/mail" on mobile and
	 * "/app/mail/home" on desktop, both mapped by this controller.
	 */
	private void setDormantInfo(Model model, HttpServletRequest request) {
		model.addAttribute("dormant", true);
		StringBuffer redirectURL = new StringBuffer("/app/mail");
		
		if (!isMobileView(request)) {
			redirectURL.append("/home");
		}
		
		model.addAttribute("redirectURL", redirectURL.toString());
		model.addAttribute("currentMenu", "mail");
	}
	
	/**
	 * Any parser exception counts as invalid; the raw value is logged, and the caller answers with
	 * BadRequestException.
	 */
	private boolean isValidJson(String json) {
		try {
			JSONSerializer.toJSON(json);
			return true;
		} catch (Exception e) {
			log.error("Invalid json data - data : {}", json, e);
			return false;
		}
	}
	
}
