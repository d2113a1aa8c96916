/*
 * Keeps a company's mail banners as repository rows and its on/off choice as the company config
 * value MAIL_BANNER. Models and entities are converted by copying bean properties by name. Create
 * and update both pass through save, which skips id and companyId, so a banner keeps the owner it
 * was created with. getPageBanner combines the id-ordered list with the config to pick the banner
 * shown.
 */
package com.evladex.go.mail.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.mail.domain.MailBanner;
import com.evladex.go.mail.domain.model.MailBannerConfigModel;
import com.evladex.go.mail.domain.model.MailBannerModel;
import com.evladex.go.mail.repository.MailBannerRepository;

/** A company's mail banners (rows), and whether its users' mail page shows one (its setting "mail_banner"). */
@Service
public class MailBannerService {

	@Autowired
	private MailBannerRepository repository;

	@Autowired
	private CompanyConfigManager companyConfigManager;

	@Autowired
	private CompanyService companyService;

	public MailBannerConfigModel getBannerConfig(Long companyId) {
		MailBannerConfigModel model = new MailBannerConfigModel();
		// The config manager's value for MAIL_BANNER is cast straight to Boolean, so it must be
		// held as a Boolean here even though bannerConfig writes it as text.
		model.setUseBanner((Boolean) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.MAIL_BANNER));
		return model;
	}

	public void bannerConfig(Long companyId, MailBannerConfigModel model) {
		// The flag is stored as the text "true" or "false". saveConfig takes the company entity,
		// so it is looked up by id first.
		companyConfigManager.saveConfig(companyService.getCompany(companyId), DefinedCompanyConfig.MAIL_BANNER, String.valueOf(model.isUseBanner()));
	}

	public MailBannerModel createMailBanner(Long companyId, MailBannerModel model) {
		MailBanner banner = new MailBanner();
		banner.setCompanyId(companyId);
		// Only companyId is set here. save skips both id and companyId when copying, so the new
		// row keeps this company and takes its id from the repository.
		return save(banner, model);
	}

	public List<MailBannerModel> getMailBanners(Long companyId) {
		// Ordered by id, so the banner with the lowest id comes first; getPageBanner relies on
		// that order.
		return repository.findByCompanyIdOrderById(companyId).stream().map(MailBannerService::toModel).collect(Collectors.toList());
	}

	public MailBannerModel getMailBanner(Long companyId, Long bannerId) {
		MailBanner banner = repository.findOne(bannerId);
		// A banner of another company fails the same way as a missing one, so a caller cannot tell
		// the two apart.
		if (banner == null || !banner.getCompanyId().equals(companyId)) {
			throw new NotFoundException("no mail banner " + bannerId);
		}
		return toModel(banner);
	}

	public MailBannerModel updateMailBanner(MailBannerModel model) {
		// A null id is not looked up; it fails as not found.
		MailBanner banner = model.getId() == null ? null : repository.findOne(model.getId());
		if (banner == null) {
			throw new NotFoundException("no mail banner " + model.getId());
		}
		// The stored banner's id and companyId stay as they are, whatever the model carries.
		return save(banner, model);
	}

	public void deleteMailBanner(Long bannerId) {
		repository.delete(bannerId);
	}

	/** The banner the company's mail page shows: its first, while the company uses one; else null. */
	public MailBannerModel getPageBanner(Long companyId) {
		List<MailBannerModel> banners = getMailBanners(companyId);
		// Example: with useBanner true and banners of ids 3 and 7, the result is banner 3; with
		// useBanner false or no banners, it is null.
		return getBannerConfig(companyId).isUseBanner() && !banners.isEmpty() ? banners.get(0) : null;
	}

	private MailBannerModel save(MailBanner banner, MailBannerModel model) {
		// Leaving out "id" and "companyId" keeps the key and owner from being overwritten by the
		// incoming model. Every other property with a matching name is copied.
		BeanUtils.copyProperties(model, banner, "id", "companyId");
		return toModel(repository.save(banner));
	}

	private static MailBannerModel toModel(MailBanner banner) {
		MailBannerModel model = new MailBannerModel();
		// Copies from the entity the repository returned, so the model shows the saved id and
		// companyId.
		BeanUtils.copyProperties(banner, model);
		return model;
	}
}
