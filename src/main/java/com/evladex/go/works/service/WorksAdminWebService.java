/*
 * Manages one company's works settings and its applets for the admin side. The settings are read
 * through getWorksConfig and written as JSON into the company config under
 * DefinedCompanyConfig.WORKS, after each admin id is checked against the company's users. Every
 * applet read and write goes through companyApplets, which holds the company's applets that are
 * neither deleted nor templates, in id order, so an applet outside that list is reported as not
 * found. Lists, the CSV and usage figures are built from that list in memory, with one document
 * count per applet.
 */
package com.evladex.go.works.service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AdminAppletSimpleModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.WorksAdminModel;
import com.evladex.go.works.domain.model.WorksUsagePresentModel;

/**
 * A company's works settings (getWorksConfig): its works admins; and, for the admin side, the
 * company's applets with their sharing and use.
 */
@Service
@Transactional
public class WorksAdminWebService extends AppletBaseService {

	/**
	 * Column titles of the applets CSV; its rows are the models of one page from getApplets.
	 */
	private static final List<String> CSV_HEADERS = Arrays.asList("Name", "Creator", "Created", "Documents");

	@Autowired
	private CompanyService companyService;

	@Transactional(readOnly = true)
	public Boolean isWorksAdmin(Long companyId, Long userId) {
		// True only when the user's id is among the admin ids of the saved settings.
		return getWorksConfig(companyId).getAdminIds().contains(userId);
	}

	/** Saves the company's works settings; each works admin must be a user of the company (else NotFoundUserException). */
	public WorksAdminModel saveWorksConfig(Long companyId, WorksAdminModel model) {
		// Every id is checked before anything is saved, so one wrong id leaves the settings
		// unchanged; an empty list passes.
		for (Long adminId : model.getAdminIds()) {
			User user = userService.get(adminId);
			if (user == null || !companyId.equals(user.getCompanyId())) {
				throw new NotFoundUserException("no user " + adminId + " in the company " + companyId);
			}
		}
		companyConfigManager.saveConfig(companyService.getCompany(companyId), DefinedCompanyConfig.WORKS, WorksJson.write(model));
		return getWorksConfig(companyId);
	}

	@Transactional(readOnly = true)
	public WorksUsagePresentModel getWorksUsagePresent() {
		List<Applet> applets = companyApplets();
		// Gives the applet count and the sum of document counts, with one count query per applet;
		// for example, two applets with 3 and 4 documents give 2 and 7.
		return new WorksUsagePresentModel(applets.size(), applets.stream().mapToLong(applet -> appletDocRepository.countByAppletId(applet.getId())).sum());
	}

	/** A page of the company's applets whose name (or, searchType "creator", whose maker's name) holds the keyword. */
	@Transactional(readOnly = true)
	public PageModel<AdminAppletSimpleModel> getApplets(int page, int offset, String sort, String direction, String searchType, String keyword) {
		// The filter runs on the mapped models, so each applet's creator and document count are
		// looked up even when the keyword then drops it. An empty keyword keeps all applets, and
		// any searchType other than creator matches on the name.
		List<AdminAppletSimpleModel> applets = companyApplets().stream().map(this::toAdminModel)
				.filter(applet -> StringUtil.isEmpty(keyword)
						|| StringUtil.containsIgnoreCase("creator".equals(searchType) ? applet.getCreatedBy().getName() : applet.getName(), keyword))
				.collect(Collectors.toList());
		return ModelSorter.page(applets, page, offset, sort, direction);
	}

	@Transactional(readOnly = true)
	public CsvResponse getAppletsByCsv(int page, int offset, String sort, String direction, String searchType, String keyword) {
		// Only the requested page becomes rows, not every matching applet.
		return new CsvResponse(CSV_HEADERS, new ArrayList<>(getApplets(page, offset, sort, direction, searchType, keyword).getContent()), "applets.csv",
				StandardCharsets.UTF_8);
	}

	@Transactional(readOnly = true)
	public AdminAppletSimpleModel getApplet(Long appletId) {
		return toAdminModel(companyApplet(appletId));
	}

	public AdminAppletSimpleModel saveApplet(Long appletId, AdminAppletSimpleModel model) {
		Applet applet = companyApplet(appletId);
		// nvl keeps the applet's current name or description where the model gives none. The share
		// is replaced only when the model has one.
		applet.setName(StringUtil.nvl(model.getName(), applet.getName()));
		applet.setDescription(StringUtil.nvl(model.getDescription(), applet.getDescription()));
		if (model.getShare() != null) {
			applet.setShare(WorksJson.write(model.getShare()));
		}
		applet.setUpdatedAt(new Date());
		return toAdminModel(applet);
	}

	/** Flags the applet deleted (WorksDeleteManager clears it later). */
	public void deleteApplet(Long appletId) {
		Applet applet = companyApplet(appletId);
		// The flag drops the applet from companyApplets, so it leaves every list here, and a
		// second delete throws NotFoundException.
		applet.setDeleted(true);
		applet.setDeletedAt(new Date());
	}

	@Transactional(readOnly = true)
	public AppletShareModel getAppletShare(Long appletId) {
		return WorksJson.read(companyApplet(appletId).getShare(), AppletShareModel.class);
	}

	private List<Applet> companyApplets() {
		return appletRepository.findByCompanyIdAndDeletedFalseAndTemplateTypeIsNullOrderByIdAsc(companyId());
	}

	private Applet companyApplet(Long appletId) {
		// Looks the id up in the company list rather than by id alone, so an applet of another
		// company, a deleted one or a template is not found.
		return companyApplets().stream().filter(applet -> applet.getId().equals(appletId)).findFirst()
				.orElseThrow(() -> new NotFoundException("applet not found: " + appletId));
	}

	private AdminAppletSimpleModel toAdminModel(Applet applet) {
		AdminAppletSimpleModel model = new AdminAppletSimpleModel();
		model.setId(applet.getId());
		model.setName(applet.getName());
		model.setDescription(applet.getDescription());
		model.setCreatedBy(new AdminAppletSimpleModel.Creator(applet.getCreatorId(), user(applet.getCreatorId()).getName()));
		model.setCreatedAt(applet.getCreatedAt());
		model.setUpdatedAt(applet.getUpdatedAt());
		model.setDocCount(appletDocRepository.countByAppletId(applet.getId()));
		model.setShare(WorksJson.read(applet.getShare(), AppletShareModel.class));
		return model;
	}
}
