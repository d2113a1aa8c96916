/*
 * Serves the three GET pages of OTP enrolment: the pre-registration page, the registration page
 * and the post-registration page. Each handler first redirects to "/" unless OTP is enabled for
 * the session user, then fills the default page info and a "lang" map, and finally picks a mobile
 * or desktop view. Each "lang" map starts from the shared makeCommonOTPLang keys and adds only its
 * own step's keys. The mobile view is chosen only when the device is mobile and a mobile pack
 * licence exists.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.OTPLoginService;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class OTPRegistController extends FrontController {

	@Autowired
	private OTPLoginService otpLoginService;
	@Autowired
	private ConfigProvider configProvider;
	/**
	 * This class reads its messages through its own injected helper field, not through the one
	 * LoginFrontController uses.
	 */
	@Autowired
	private MessageSourceHelper messageHelper;

	@RequestMapping(value = "/otpPreRegist", method = RequestMethod.GET)
	public String showOTPPreRegistView(HttpServletRequest request, Model model) {
		// The guard runs before any model data is built, so users without OTP get a bare redirect.
		if (!otpLoginService.isOTPEnabled(getSessionUserId())) return "redirect:/";

		setDefaultInfo(model, false);
		setOTPPreRegistLang(model);

		if (isMobileVersion(request)) {
			// Among the three handlers, only the mobile pre-registration path adds the download
			// link and "os" attributes.
			setDownloadLink(model, request);
			return "/m_otpPreRegist";
		} else {
			return "/otpPreRegist";
		}
	}

	@RequestMapping(value = "/otpRegist", method = RequestMethod.GET)
	public String showOTPRegistView(HttpServletRequest request, Model model) {
		if (!otpLoginService.isOTPEnabled(getSessionUserId())) return "redirect:/";

		setDefaultInfo(model, false);
		setOTPRegistLang(model);

		if (isMobileVersion(request)) {
			// On mobile, this handler returns the same template as the pre-registration page, but
			// filled with the registration-step keys instead of the pre-registration keys.
			return "/m_otpPreRegist";
		} else {
			return "/otpRegist";
		}
	}

	@RequestMapping(value = "/otpPostRegist", method = RequestMethod.GET)
	public String showOTPPostRegistView(HttpServletRequest request, Model model) {
		if (!otpLoginService.isOTPEnabled(getSessionUserId())) return "redirect:/";

		setDefaultInfo(model, false);
		setOTPPostRegistLang(model);

		if (isMobileVersion(request)) {
			// On mobile, the post-registration step is rendered with the OTP login template.
			return "/m_otpLogin";
		} else {
			return "/otpPostRegist";
		}
	}

	private boolean isMobileVersion(HttpServletRequest request) {
		// Both conditions must hold, so a mobile device on a system without the mobile pack
		// licence gets the desktop view.
		return DeviceUtil.isMobile(request) && configProvider.hasMobilePackLicense();
	}

	private void setOTPPreRegistLang(Model model) {
		// A fresh map is built on each call, so the model never carries keys left over from
		// another step.
		Map<String, String> lang = makeCommonOTPLang();

		lang.put("pre_regist_desc01", messageHelper.getMessage("otp.pre.regist.desc01"));
		lang.put("pre_regist_desc02", messageHelper.getMessage("otp.pre.regist.desc02"));
		lang.put("pre_regist_next", messageHelper.getMessage("otp.pre.regist.next"));

		model.addAttribute("lang", lang);
	}

	private void setOTPRegistLang(Model model) {
		Map<String, String> lang = makeCommonOTPLang();

		lang.put("regist_desc01", messageHelper.getMessage("otp.regist.desc01"));
		lang.put("regist_confirm", messageHelper.getMessage("otp.regist.confirm"));
		lang.put("regist_alert", messageHelper.getMessage("otp.regist.alert"));

		model.addAttribute("lang", lang);
	}

	private void setOTPPostRegistLang(Model model) {
		Map<String, String> lang = makeCommonOTPLang();

		lang.put("post_regist_desc01", messageHelper.getMessage("otp.post.regist.desc01"));
		lang.put("post_regist_desc02", messageHelper.getMessage("otp.post.regist.desc02"));
		lang.put("post_regist_desc03", messageHelper.getMessage("otp.post.regist.desc03"));
		lang.put("post_regist_desc04", messageHelper.getMessage("otp.post.regist.desc04"));
		lang.put("post_regist_desc05", messageHelper.getMessage("otp.post.regist.desc05"));
		lang.put("post_regist_desc06", messageHelper.getMessage("otp.post.regist.desc06"));
		lang.put("post_regist_confirm", messageHelper.getMessage("otp.post.regist.confirm"));

		model.addAttribute("lang", lang);
	}

	/**
	 * This builds the step indicator, title and mobile texts that all three pages share. Each
	 * caller adds its own keys after these.
	 */
	private Map<String, String> makeCommonOTPLang() {
		Map<String, String> lang = new LinkedHashMap<String, String>();
		lang.put("step01", messageHelper.getMessage("otp.common.step01"));
		lang.put("step01_name", messageHelper.getMessage("otp.common.step01.name"));
		lang.put("step01_title", messageHelper.getMessage("otp.common.step01.title"));
		lang.put("step02", messageHelper.getMessage("otp.common.step02"));
		lang.put("step02_name", messageHelper.getMessage("otp.common.step02.name"));
		lang.put("step02_title", messageHelper.getMessage("otp.common.step02.title"));
		lang.put("step03", messageHelper.getMessage("otp.common.step03"));
		lang.put("step03_name", messageHelper.getMessage("otp.common.step03.name"));
		lang.put("step03_title", messageHelper.getMessage("otp.common.step03.title"));
		lang.put("title", messageHelper.getMessage("otp.common.title"));
		lang.put("subtitle", messageHelper.getMessage("otp.common.subtitle"));
		lang.put("mobile_msg01", messageHelper.getMessage("otp.mobile.message01"));
		lang.put("mobile_msg02", messageHelper.getMessage("otp.mobile.message02"));
		lang.put("mobile_msg03", messageHelper.getMessage("otp.mobile.message03"));
		lang.put("app_down", messageHelper.getMessage("otp.mobile.app.down"));
		return lang;
	}

}
