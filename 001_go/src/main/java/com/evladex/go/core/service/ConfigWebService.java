package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.repository.CompanyConfigRepository;

/**
 * A company's settings as the pages use them.
 */
@Service
@Transactional(readOnly = true)
public class ConfigWebService {

	private static final String TMS_BRAND_NAME = "TMS";

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private ConfigProvider configProvider;

	/**
	 * The DISPLAY settings "login_thumb", "mobile_thumb" and "favicon_path"; each one not set falls
	 * back to the brand's default image. A path inside the site gets the context path, an absolute
	 * URL stays as it is.
	 */
	public DisplayConfigModel getDisplayConfigByCompany(Long companyId) {
		boolean tms = TMS_BRAND_NAME.equals(configProvider.getBrandName());
		DisplayConfigModel model = new DisplayConfigModel();
		model.setLoginThumb(getImage(companyId, "login_thumb",
				tms ? "resources/images/logo_tms_login.png" : "resources/images/mint_theme/logo_do_login.png"));
		model.setMobileThumb(getImage(companyId, "mobile_thumb",
				tms ? "resources/images/mobile/intro_logo_tms.png" : "resources/images/mobile/intro_logo_otp.png"));
		model.setFaviconPath(getImage(companyId, "favicon_path",
				tms ? "resources/images/favicon/TMS_favicon.ico" : "resources/images/favicon/DO_favicon.ico"));
		return model;
	}

	private String getImage(Long companyId, String name, String defaultPath) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.DISPLAY, name);
		String value = config == null || StringUtil.isEmpty(config.getConfigValue()) ? defaultPath : config.getConfigValue().trim();
		if (value.startsWith("http://") || value.startsWith("https://")) {
			return value;
		}
		return ContextPathHolder.buildContextPath(value);
	}
}
