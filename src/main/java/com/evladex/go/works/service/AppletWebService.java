/*
 * Makes and keeps applets. Each setting, such as the form, sub-forms, process, list view and
 * sharing, is a JSON text column of Applet, read and written through WorksJson. getApplet checks
 * the user's access level first. Managers are needed for changes, and readers only for reads. A
 * new applet comes from a blank Applet, a template or applet copied through JSON, or an uploaded
 * file, and goes through save. Lists of applets come from getApplets at an access level, shaped by
 * simple. Favourites are FAVORITE config rows whose sortOrder holds their order.
 */
package com.evladex.go.works.service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppleltShareSettingModel;
import com.evladex.go.works.domain.model.AppletActionModel;
import com.evladex.go.works.domain.model.AppletBaseModel;
import com.evladex.go.works.domain.model.AppletChartModel;
import com.evladex.go.works.domain.model.AppletCreateModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletFormModel;
import com.evladex.go.works.domain.model.AppletListColumnOrderModel;
import com.evladex.go.works.domain.model.AppletListColumnVisibleModel;
import com.evladex.go.works.domain.model.AppletProcessModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.AppletStatusModel;
import com.evladex.go.works.domain.model.AppletViewWithDocNoConfigModel;
import com.evladex.go.works.domain.model.SimpleAppletFormModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;
import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Applets: made blank, as a copy of a template or another applet, or from a template file; their
 * base settings, sharing, list view, forms and process (their managers change them, their readers
 * read them), the lists of them a user may use, and his favourites.
 */
@Service
@Transactional
public class AppletWebService extends AppletBaseService {

	/** A new applet of the user's company, the design copied from the template or applet (none: blank). */
	public AppletBaseModel copyApplet(AppletCreateModel model) {
		// With no template id, the copy is made from a blank Applet.
		Applet source = new Applet();
		if (model.getTemplateId() != null) {
			Applet found = appletRepository.findOne(model.getTemplateId());
			// An id that names a row with a templateType is read as a template. Any other id must
			// be an applet the user reads, and getApplet decides missing or refused ones.
			source = found != null && found.getTemplateType() != null ? getTemplate(found.getId()) : getApplet(model.getTemplateId(), Access.READ);
		}
		Applet applet = copy(source);
		applet.setName(StringUtil.nvl(model.getName(), applet.getName()));
		applet.setDescription(StringUtil.nvl(model.getDescription(), applet.getDescription()));
		applet.setIcon(StringUtil.nvl(model.getIcon(), applet.getIcon()));
		return create(applet);
	}

	public AppletBaseModel copyAppletByFirstDefaultTemplate() {
		// The first template of type DEFAULT_TEMPLATE, in getTemplates order, is used.
		return create(copy(getTemplates().stream().filter(template -> DEFAULT_TEMPLATE.equals(template.getTemplateType())).findFirst()
				.orElseThrow(() -> new NotFoundException("no default template"))));
	}

	public AppletBaseModel createAppletByFile(UploadAttachModel uploadFileModel) {
		return create(readTemplate(uploadFileModel));
	}

	/** The design of a template file (as WorksTemplateWebService exports one) uploaded to the temp folder. */
	public Applet readTemplate(UploadAttachModel upload) {
		try {
			// JsonProcessingException is a kind of IOException, so it must be caught first. This
			// lets a bad file become an InvalidArgumentException and not an I/O failure.
			File file = attachFileHelper.getTempFile(upload.getHostId(), upload.getFilePath());
			return WorksJson.MAPPER.readValue(file, Applet.class);
		} catch (JsonProcessingException e) {
			throw new InvalidArgumentException("not a template file: " + e.getOriginalMessage());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The applet's design in a new row (what Applet leaves out of its JSON is not copied). */
	private static Applet copy(Applet source) {
		return WorksJson.read(WorksJson.write(source), Applet.class);
	}

	/** Saves the applet, which must have a name; a new one as the user's, of his company. */
	public Applet save(Applet applet) {
		// Null, empty and blank names are all refused. A name of "  " trims to empty and fails.
		if (StringUtil.isEmpty(applet.getName()) || applet.getName().trim().isEmpty()) {
			throw new InvalidArgumentException("the name is required");
		}
		// A null company id marks a new applet, so company and maker are set only then and never
		// change on later saves.
		if (applet.getCompanyId() == null) {
			applet.setCompanyId(companyId());
			applet.setCreatorId(userId());
		}
		return appletRepository.save(applet);
	}

	private AppletBaseModel create(Applet applet) {
		return fill(new AppletBaseModel(), save(applet));
	}

	/** Flags the applet deleted (WorksDeleteManager clears it later). */
	public void deleteApplet(Long appletId) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		// The row stays and is only flagged with its deletion time.
		applet.setDeleted(true);
		applet.setDeletedAt(new Date());
	}

	public void addFavorite(Long appletId) {
		getApplet(appletId, Access.READ);
		// The applet must be readable. An applet already among the favourites is not added twice.
		List<AppletConfig> favorites = favorites(userId());
		if (favorites.stream().noneMatch(favorite -> favorite.getAppletId().equals(appletId))) {
			AppletConfig favorite = new AppletConfig(AppletConfig.Type.FAVORITE, appletId, userId());
			// The new favourite goes after the last one in the list. If the last sortOrder is 4,
			// the new one is 5, and the first favourite gets 0.
			favorite.setSortOrder(favorites.isEmpty() ? 0 : favorites.get(favorites.size() - 1).getSortOrder() + 1);
			appletConfigRepository.save(favorite);
		}
	}

	public void deleteFavorite(Long appletId) {
		// Every favourite row of this applet is removed. If there is none, nothing happens.
		favorites(userId()).stream().filter(favorite -> favorite.getAppletId().equals(appletId)).forEach(appletConfigRepository::delete);
	}

	/** Puts the user's favourites in the order of the ids (all of them, each once). */
	public void alignFavorite(List<Long> appletIds) {
		reorder(favorites(userId()), appletIds, AppletConfig::getAppletId, AppletConfig::setSortOrder);
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getFavoriteApplets() {
		List<Applet> readable = getApplets(Access.READ);
		List<SimpleAppletModel> applets = new ArrayList<>();
		// Favourites are walked in their own order, and each is shaped alone so that order stays.
		// A favourite the user can no longer read is skipped.
		for (AppletConfig favorite : favorites(userId())) {
			readable.stream().filter(applet -> applet.getId().equals(favorite.getAppletId())).forEach(applet -> applets.addAll(simple(Arrays.asList(applet), null)));
		}
		return applets;
	}

	/** The favourites in their order, then the user's other applets. */
	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getFavoriteNAccessibleApplets() {
		List<SimpleAppletModel> applets = getFavoriteApplets();
		// The other readable applets follow by name. Those simple marks as favourites are left
		// out, so no applet shows twice.
		simple(getApplets(Access.READ), "name").stream().filter(applet -> !applet.isFavorite()).forEach(applets::add);
		return applets;
	}

	/** The applets the user reads (mainForm: by their main form, which their readers read). */
	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getAccessibleApplets(boolean mainForm) {
		return simple(getApplets(Access.READ), "name");
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getWritableApplets(boolean mainForm) {
		return simple(getApplets(Access.WRITE), "name");
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getAccessibleApplets(String keyword, String orderBy) {
		// A null keyword keeps every readable applet. Otherwise names are matched ignoring case.
		return simple(getApplets(Access.READ).stream().filter(applet -> keyword == null || StringUtil.containsIgnoreCase(applet.getName(), keyword))
				.collect(Collectors.toList()), orderBy);
	}

	@Transactional(readOnly = true)
	public Boolean hasAccessibleApplets() {
		return !getApplets(Access.READ).isEmpty();
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getManagableApplets(String orderBy) {
		return simple(getApplets(Access.MANAGE), orderBy);
	}

	@Transactional(readOnly = true)
	public List<SimpleAppletModel> getTemplateApplets() {
		return simple(getTemplates(), null);
	}

	/** A page of the applets the user reads whose name holds the keyword. */
	@Transactional(readOnly = true)
	public List<AppletBaseModel> searchApplets(int page, int size, String sort, String direction, String keyword) {
		// Ids come back in the order simple gives for sort and are reversed for "desc".
		List<Long> ids = getAccessibleApplets(keyword, sort).stream().map(SimpleAppletModel::getId).collect(Collectors.toList());
		if ("desc".equalsIgnoreCase(direction)) {
			Collections.reverse(ids);
		}
		// The long cast keeps page times size from overflowing an int. Page 2 of size 10 skips 20
		// ids and returns the 21st to 30th. Each applet is loaded again by id for the full model.
		return ids.stream().skip((long) page * size).limit(size).map(id -> fill(new AppletBaseModel(), appletRepository.findOne(id)))
				.collect(Collectors.toList());
	}

	/** A page of the applets the user manages (those he may export as a template). */
	@Transactional(readOnly = true)
	public PageModel<AppletBaseModel> getAppletExportableList(PageRequest pageRequest) {
		// Only the first sort property is used, so the request must carry a sort.
		String property = pageRequest.getSort().iterator().next().getProperty();
		List<SimpleAppletModel> applets = getManagableApplets(property);
		List<AppletBaseModel> content = applets.stream().skip(pageRequest.getOffset()).limit(pageRequest.getPageSize())
				.map(applet -> fill(new AppletBaseModel(), appletRepository.findOne(applet.getId()))).collect(Collectors.toList());
		// The total is every applet the user manages, not only this page.
		return new PageModel<>(content, new PageInfo(pageRequest.getPageNumber(), pageRequest.getPageSize(), applets.size()));
	}

	public AppletBaseModel saveBaseConfig(Long appletId, AppletBaseModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		applet.setName(model.getName());
		applet.setDescription(model.getDescription());
		applet.setIcon(model.getIcon());
		// The name check in save runs again, so a blank new name is refused.
		applet.setUpdatedAt(new Date());
		return fill(new AppletBaseModel(), save(applet));
	}

	@Transactional(readOnly = true)
	public AppletBaseModel getAppletBaseConfig(Long appletId) {
		return fill(new AppletBaseModel(), getApplet(appletId, Access.READ));
	}

	public AppletShareModel saveAppletShare(Long appletId, AppletShareModel model) {
		// The whole share setting is replaced by the model.
		getApplet(appletId, Access.MANAGE).setShare(WorksJson.write(model));
		return model;
	}

	@Transactional(readOnly = true)
	public AppletShareModel getAppletShare(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getShare(), AppletShareModel.class);
	}

	public AppleltShareSettingModel saveShareAndBaseFilterConfig(Long appletId, AppleltShareSettingModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		applet.setShare(WorksJson.write(model.getShare()));
		applet.setBaseFilter(WorksJson.write(model.getBaseFilter()));
		return model;
	}

	public AppletViewWithDocNoConfigModel saveAppletView(Long appletId, AppletViewWithDocNoConfigModel model) {
		getApplet(appletId, Access.MANAGE).setListView(WorksJson.write(model));
		return model;
	}

	public void orderColumns(Long appletId, AppletListColumnOrderModel model) {
		// getAppletView needs only read access, but saveAppletView needs manage access, so the
		// write is where non-managers are refused.
		AppletViewWithDocNoConfigModel view = getAppletView(appletId);
		view.setColumns(model.getColumns());
		saveAppletView(appletId, view);
	}

	public void visibleColumns(Long appletId, AppletListColumnVisibleModel model) {
		AppletViewWithDocNoConfigModel view = getAppletView(appletId);
		view.setVisibleColumns(model.getColumns());
		saveAppletView(appletId, view);
	}

	@Transactional(readOnly = true)
	public AppletViewWithDocNoConfigModel getAppletView(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getListView(), AppletViewWithDocNoConfigModel.class);
	}

	/** The charts the applet offers: by status, and by each select and date field. */
	@Transactional(readOnly = true)
	public List<AppletChartModel> getAppletChartView(Long appletId) {
		Applet applet = getApplet(appletId, Access.READ);
		List<AppletChartModel> charts = new ArrayList<>();
		// A status chart is offered only when the process has statuses.
		if (!WorksJson.read(applet.getProcess(), AppletProcessModel.class).getStatuses().isEmpty()) {
			charts.add(new AppletChartModel("status", "status", "status"));
		}
		form(applet, null).getFields().stream().filter(field -> "select".equals(field.getType()) || "date".equals(field.getType()))
				.forEach(field -> charts.add(new AppletChartModel(field.getCid(), field.getName(), field.getType())));
		return charts;
	}

	/** Saves the main form, its new fields given the next free cids (f1, f2, ...). */
	public AppletFormModel saveAppletForm(Long appletId, AppletFormModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		// All existing cids are collected first so that the new ones skip them. With fields f1,
		// blank, f3, blank, the blanks get f2 and f4.
		Set<String> cids = model.getFields().stream().map(AppletFieldModel::getCid).collect(Collectors.toCollection(HashSet::new));
		int next = 1;
		for (AppletFieldModel field : model.getFields()) {
			if (StringUtil.isEmpty(field.getCid())) {
				while (cids.contains("f" + next)) {
					next++;
				}
				field.setCid("f" + next);
				cids.add(field.getCid());
			}
		}
		// The main form is stored without an id. That is how getAccessibleAppletForms tells it
		// from the sub-forms.
		model.setId(null);
		applet.setForm(WorksJson.write(model));
		return model;
	}

	@Transactional(readOnly = true)
	public AppletFormModel getAppletForm(Long appletId) {
		return form(getApplet(appletId, Access.READ), null);
	}

	public AppletFormModel createAppletSubForm(Long appletId, AppletFormModel model) {
		// With no id, saveSubForm removes nothing and the form is added as a new one that number
		// gives an id.
		model.setId(null);
		return saveSubForm(appletId, model);
	}

	public AppletFormModel updateAppletSubForm(Long appletId, Long subFormId, AppletFormModel model) {
		// form is called with the sub-form's id before anything changes, and its result is unused.
		// The id is then forced from the path.
		form(getApplet(appletId, Access.MANAGE), subFormId);
		model.setId(subFormId);
		return saveSubForm(appletId, model);
	}

	/** Saves the sub-form with those of its fields that the main form has. */
	private AppletFormModel saveSubForm(Long appletId, AppletFormModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		Set<String> cids = model.getFields().stream().map(AppletFieldModel::getCid).collect(Collectors.toSet());
		// The sub-form's fields become the main form's fields with those cids, in the main form's
		// order. If the main form has f1, f2, f3 and the sub-form sends f3, f1, it stores f1, f3
		// as the main form defines them. Cids not in the main form are dropped.
		model.setFields(form(applet, null).getFields().stream().filter(field -> cids.contains(field.getCid())).collect(Collectors.toList()));
		List<AppletFormModel> subForms = WorksJson.readList(applet.getSubForms(), AppletFormModel.class);
		// An existing sub-form with this id is replaced. It goes to the end of the list.
		subForms.removeIf(form -> form.getId().equals(model.getId()));
		subForms.add(model);
		number(subForms, AppletFormModel::getId, AppletFormModel::setId);
		applet.setSubForms(WorksJson.write(subForms));
		return model;
	}

	public void deleteAppletSubForm(Long appletId, Long subFormId) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		List<AppletFormModel> subForms = WorksJson.readList(applet.getSubForms(), AppletFormModel.class);
		// removeIf reports whether any sub-form matched, so an unknown id is an error and nothing
		// is written.
		if (!subForms.removeIf(form -> form.getId().equals(subFormId))) {
			throw new NotFoundException("sub-form not found: " + subFormId);
		}
		applet.setSubForms(WorksJson.write(subForms));
	}

	@Transactional(readOnly = true)
	public AppletFormModel getAppletSubForm(Long appletId, Long subFormId) {
		return form(getApplet(appletId, Access.READ), subFormId);
	}

	@Transactional(readOnly = true)
	public AppletFormModel getAccessibleForm(Long appletId, Long subFormId) {
		return getAppletSubForm(appletId, subFormId);
	}

	/** The main form (no id) and the sub-forms. */
	@Transactional(readOnly = true)
	public List<SimpleAppletFormModel> getAccessibleAppletForms(Long appletId) {
		Applet applet = getApplet(appletId, Access.READ);
		List<SimpleAppletFormModel> forms = new ArrayList<>();
		// The main form comes first, then the sub-forms in stored order.
		forms.add(form(applet, null));
		forms.addAll(WorksJson.readList(applet.getSubForms(), AppletFormModel.class));
		return forms;
	}

	@Transactional(readOnly = true)
	public Boolean isAccessibleMainForm(Long appletId) {
		// Only refused access gives false. Other failures of getApplet still come through as
		// exceptions.
		try {
			getApplet(appletId, Access.READ);
			return true;
		} catch (UnauthorizedException e) {
			return false;
		}
	}

	/** Saves the process, new statuses and transitions given the next ids; a transition must join two of its statuses. */
	public AppletProcessModel saveAppletProcess(Long appletId, AppletProcessModel model) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		// Ids are given before the check, and the check looks statuses up by id in this same
		// model.
		number(model.getStatuses(), AppletStatusModel::getId, AppletStatusModel::setId);
		number(model.getTransitions(), AppletActionModel::getId, AppletActionModel::setId);
		for (AppletActionModel transition : model.getTransitions()) {
			// Every transition must start and end at statuses of this process. Otherwise nothing
			// is written, since setProcess comes after the loop.
			if (model.status(transition.getFromStatusId()) == null || model.status(transition.getToStatusId()) == null) {
				throw new InvalidArgumentException("the transition " + transition.getName() + " does not join two statuses of the process");
			}
		}
		applet.setProcess(WorksJson.write(model));
		return model;
	}

	@Transactional(readOnly = true)
	public AppletProcessModel getAppletProcess(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getProcess(), AppletProcessModel.class);
	}

	@Transactional(readOnly = true)
	public AppletStatusModel getAppletStatus(Long appletId, Long statusId) {
		// The process is read with read access, and an unknown status id gives NotFoundException.
		AppletStatusModel status = getAppletProcess(appletId).status(statusId);
		if (status == null) {
			throw new NotFoundException("status not found: " + statusId);
		}
		return status;
	}

	/** The names of the icon files in the folder (none when there is no folder). */
	public List<String> getAppletDefaultIcons(String path) {
		// File.list returns null when the path is not a readable folder. That case, and a null
		// path, give an empty list. Every entry name is listed, sorted by name.
		String[] names = path == null ? null : new File(path).list();
		List<String> icons = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
		Collections.sort(icons);
		return icons;
	}
}
