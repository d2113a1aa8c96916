/*
 * Builds CSV from an applet's documents. getDocsByCsv pages the search result and turns each
 * document into a row of cells for the chosen columns. Export reuses it with a single page of up
 * to WorksSearcher.MAX_DOCS documents, newest first, and writes the result into a temporary file
 * that is stored as an attachment. Each export is recorded for the user as an AppletConfig of type
 * EXPORT, and its file is owned by ATTACH_OWNER under the record's id. Cancelling and downloading
 * look the record up through getExport, which also requires it to belong to the given applet.
 */
package com.evladex.go.works.service;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.CsvParser;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.component.solr.WorksSearcher;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.model.AppletDocExportModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletExportRequestModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletViewWithDocNoConfigModel;

/**
 * Applet documents as CSV: a page of them at once, or all of them into a file a user asks for and
 * downloads later (made at once here). The columns are those the personal view, else the sub-form,
 * else the applet's list view shows (all fields of the form when it shows none); the header names
 * them, as the import takes it.
 */
@Service
@Transactional
public class AppletDocExportWebService extends AppletBaseService {

	/**
	 * Attachment owner key for export files, used together with the export record's id.
	 */
	public static final String ATTACH_OWNER = "WORKS_EXPORT";

	@Autowired
	private AppletPersonalViewWebService appletPersonalViewWebService;

	@Transactional(readOnly = true)
	public CsvResponse getDocsByCsv(Long appletId, Long subFormId, Long personalViewId, Pageable pageable, String q) {
		Applet applet = getApplet(appletId, Access.READ);
		List<AppletFieldModel> columns = columns(applet, subFormId, personalViewId);
		// The rows are lambdas, so the cells are computed when getCsvData is called, not while the
		// list is built.
		List<CsvDatable> rows = page(applet, worksSearcher.find(appletId, q), pageable, userId(), subFormId).getContent().stream()
				.map(doc -> (CsvDatable) () -> cells(columns, doc)).collect(Collectors.toList());
		return new CsvResponse(columns.stream().map(AppletFieldModel::getName).collect(Collectors.toList()), rows, applet.getName() + ".csv",
				StandardCharsets.UTF_8);
	}

	/** Writes the documents into a CSV file the user downloads. */
	public AppletDocExportModel export(Long appletId, AppletExportRequestModel model) {
		AppletExportRequestModel request = model == null ? new AppletExportRequestModel() : model;
		CsvResponse csv = getDocsByCsv(appletId, request.getSubFormId(), request.getPersonalViewId(),
				new PageRequest(0, WorksSearcher.MAX_DOCS, Sort.Direction.DESC, "create_date"), request.getQ());
		AppletConfig export = new AppletConfig(AppletConfig.Type.EXPORT, appletId, userId());
		export.setName(csv.getFileName());
		// The status is DONE from the start because the file is written within this same call.
		export.setData("DONE");
		// The record is saved before the file is written so that its id can key the attachment.
		export = appletConfigRepository.save(export);
		try {
			File file = File.createTempFile("works_export", ".csv");
			try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
				// A byte order mark goes first so readers that look for one detect UTF-8; every
				// line ends with CRLF.
				writer.write('\uFEFF');
				writer.write(CsvParser.toLine(csv.getHeaders().toArray(new String[0])) + "\r\n");
				for (CsvDatable row : csv.getRows()) {
					writer.write(CsvParser.toLine(row.getCsvData()) + "\r\n");
				}
			}
			attachFileHelper.saveAttachFile(file, csv.getFileName(), ATTACH_OWNER, export.getId(), userId());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return toModel(export);
	}

	public void cancel(Long appletId, Long requestId) {
		AppletConfig export = getExport(appletId, requestId);
		attachFileHelper.deleteAttachFiles(ATTACH_OWNER, requestId);
		appletConfigRepository.delete(export);
	}

	/** A page of the user's export requests of the applet, the latest first (asc: the first first). */
	@Transactional(readOnly = true)
	public PageModel<AppletDocExportModel> getExportRequests(Long appletId, int page, int size, String sort, String direction) {
		getApplet(appletId, Access.READ);
		List<AppletConfig> exports = appletConfigRepository.findByTypeAndAppletIdAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.EXPORT, appletId, userId());
		// The repository returns the records in sort order, then by id; any direction other than
		// "asc", null included, reverses that list.
		if (!"asc".equalsIgnoreCase(direction)) {
			Collections.reverse(exports);
		}
		// Paging is done in memory: page 2 with size 10 skips 20 records and takes up to 10, and
		// the total is the size of the full list.
		return new PageModel<>(exports.stream().skip((long) page * size).limit(size).map(this::toModel).collect(Collectors.toList()),
				new PageInfo(page, size, exports.size()));
	}

	public void download(Long appletId, Long requestId, HttpServletRequest request, HttpServletResponse response) {
		getExport(appletId, requestId);
		try {
			// The first attachment stored for the request is the one downloaded; export saves one
			// file for each request.
			attachFileHelper.downloadAttachFile(attachFileHelper.getAttachFiles(ATTACH_OWNER, requestId).get(0), request, response);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The fields the columns show (see the class). */
	private List<AppletFieldModel> columns(Applet applet, Long subFormId, Long personalViewId) {
		List<AppletFieldModel> fields = form(applet, subFormId).getFields();
		List<String> shown = personalViewId != null ? appletPersonalViewWebService.getView(personalViewId).getVisibleColumns()
				: subFormId != null ? fields.stream().map(AppletFieldModel::getCid).collect(Collectors.toList())
				: WorksJson.read(applet.getListView(), AppletViewWithDocNoConfigModel.class).getVisibleColumns();
		// Collectors.toMap throws IllegalStateException if two fields share a cid.
		Map<String, AppletFieldModel> byCid = fields.stream().collect(Collectors.toMap(AppletFieldModel::getCid, field -> field));
		// Visible column ids that are not among the form's fields are dropped. An empty selection
		// falls back to all fields, but a selection whose ids all miss gives no columns.
		return shown.isEmpty() ? fields : shown.stream().map(byCid::get).filter(Objects::nonNull).collect(Collectors.toList());
	}

	private static String[] cells(List<AppletFieldModel> columns, AppletDocModel doc) {
		// A list value becomes its elements joined by commas, so a list of a and b gives "a,b". A
		// null value gives an empty cell, and any other value gives its toString.
		return columns.stream().map(field -> doc.getValues().get(field.getCid()))
				.map(value -> value instanceof List ? ((List<?>) value).stream().map(String::valueOf).collect(Collectors.joining(",")) : Objects.toString(value, ""))
				.toArray(String[]::new);
	}

	private AppletConfig getExport(Long appletId, Long requestId) {
		AppletConfig export = getConfig(requestId, AppletConfig.Type.EXPORT, userId());
		// getConfig is already given the user id; this check adds that the request belongs to the
		// applet in the path, and a mismatch is reported as not found.
		if (!export.getAppletId().equals(appletId)) {
			throw new NotFoundException("export not found: " + requestId);
		}
		return export;
	}

	private AppletDocExportModel toModel(AppletConfig export) {
		AppletDocExportModel model = new AppletDocExportModel();
		model.setId(export.getId());
		model.setFileName(export.getName());
		model.setStatus(export.getData());
		// The creation time shown in the model comes from the record's updatedAt.
		model.setCreatedAt(export.getUpdatedAt());
		return model;
	}
}
