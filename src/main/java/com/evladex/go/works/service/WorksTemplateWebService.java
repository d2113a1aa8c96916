/*
 * Handles custom templates: exporting an applet the user manages as a JSON file, importing such a
 * file as a private custom template, paging and deleting the user's own imports, and switching
 * their visibility between PUBLIC and PRIVATE. Changes to a template go through getOwnTemplates,
 * the current company's custom templates made by the current user with the newest id first, so
 * another user's template is reported as not found. Every returned model is built by toModel,
 * which adds the type and visibility to what fill sets.
 */
package com.evladex.go.works.service;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.WorksTemplateBaseModel;
import com.evladex.go.works.domain.model.WorksTemplateImportHistoryModel;

/**
 * Templates: an applet's managers export its design as a file (JSON of the applet, see Applet);
 * a user imports such a file as a custom template of his, private until he makes it public, and
 * new applets copy it (AppletWebService.copyApplet).
 */
@Service
@Transactional
public class WorksTemplateWebService extends AppletBaseService {

	/**
	 * Visibility given to every imported template; PUBLIC is the only other value accepted.
	 */
	private static final String PRIVATE = "PRIVATE";

	@Autowired
	private AppletWebService appletWebService;

	@Transactional(readOnly = true)
	public List<WorksTemplateBaseModel> getTemplateBaseConfig() {
		return getTemplates().stream().map(this::toModel).collect(Collectors.toList());
	}

	/** A template the user sees; with asDefault only a default one. */
	@Transactional(readOnly = true)
	public WorksTemplateBaseModel getTemplateBaseConfig(Long templateId, boolean asDefault) {
		Applet template = getTemplate(templateId);
		// Without asDefault, any template that getTemplate returns is accepted. With asDefault, a
		// custom one throws NotFoundException.
		if (asDefault && !DEFAULT_TEMPLATE.equals(template.getTemplateType())) {
			throw new NotFoundException("not a default template: " + templateId);
		}
		return toModel(template);
	}

	/** Sends the applet's design as a template file. */
	@Transactional(readOnly = true)
	public void exportTemplate(Long appletId, HttpServletRequest request, HttpServletResponse response) {
		Applet applet = getApplet(appletId, Access.MANAGE);
		// The length header uses the UTF-8 byte count, which exceeds the character count when the
		// JSON has non-ASCII characters.
		byte[] file = WorksJson.write(applet).getBytes(StandardCharsets.UTF_8);
		response.setContentType("application/json");
		attachFileHelper.setDownloadResponseHeader(applet.getName() + ".json", request, response);
		response.setContentLength(file.length);
		try (OutputStream out = response.getOutputStream()) {
			out.write(file);
		} catch (IOException e) {
			// Wraps the write failure as unchecked, so the method signature needs no throws
			// clause.
			throw new UncheckedIOException(e);
		}
	}

	public WorksTemplateBaseModel importTemplate(UploadAttachModel uploadFileModel) {
		Applet template = appletWebService.readTemplate(uploadFileModel);
		// Type and visibility are set after reading and override whatever the file carried, so
		// each import starts as a private custom template.
		template.setTemplateType(CUSTOM_TEMPLATE);
		template.setPublicConfig(PRIVATE);
		return toModel(appletWebService.save(template));
	}

	/** A page of the templates the user imported, the latest first. */
	@Transactional(readOnly = true)
	public PageModel<WorksTemplateImportHistoryModel> getHistoryOfImportTemplates(PageRequest pageRequest) {
		List<Applet> imported = getOwnTemplates();
		// Paging is done in memory over the whole list. Page 2 of size 10 skips 20 and takes up to
		// 10, and the total is the full count.
		List<WorksTemplateImportHistoryModel> content = imported.stream().skip(pageRequest.getOffset()).limit(pageRequest.getPageSize())
				.map(template -> toModel(new WorksTemplateImportHistoryModel(), template)).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(pageRequest.getPageNumber(), pageRequest.getPageSize(), imported.size()));
	}

	public void deleteCustomTemplate(Long templateId) {
		// Only the user's own custom template can be deleted; any other id throws
		// NotFoundException before the delete.
		appletRepository.delete(getOwnTemplate(templateId));
	}

	/** Shows the template to the company's other users (PUBLIC) or to its maker only (PRIVATE). */
	public void updateTemplatePublicConfig(Long templateId, String publicConfig) {
		// The value is checked before the template is looked up, so a bad value fails with
		// BadRequestException even for an unknown id.
		if (!PUBLIC.equals(publicConfig) && !PRIVATE.equals(publicConfig)) {
			throw new BadRequestException("PUBLIC or PRIVATE, not " + publicConfig);
		}
		getOwnTemplate(templateId).setPublicConfig(publicConfig);
	}

	private List<Applet> getOwnTemplates() {
		List<Applet> templates = appletRepository.findByCompanyIdAndTemplateTypeOrderByIdAsc(sessionContext.getSessionCompanyId(), CUSTOM_TEMPLATE).stream()
				.filter(template -> userId().equals(template.getCreatorId())).collect(Collectors.toList());
		// The query returns ids in ascending order; reversing the list puts the newest first.
		Collections.reverse(templates);
		return templates;
	}

	private Applet getOwnTemplate(Long templateId) {
		return getOwnTemplates().stream().filter(template -> template.getId().equals(templateId)).findFirst()
				.orElseThrow(() -> new NotFoundException("no template of the user: " + templateId));
	}

	private WorksTemplateBaseModel toModel(Applet template) {
		return toModel(new WorksTemplateBaseModel(), template);
	}

	private <T extends WorksTemplateBaseModel> T toModel(T model, Applet template) {
		fill(model, template);
		model.setTemplateType(template.getTemplateType());
		model.setPublicConfig(template.getPublicConfig());
		return model;
	}
}
