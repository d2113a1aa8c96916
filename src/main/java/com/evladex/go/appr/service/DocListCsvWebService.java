/*
 * Builds a CSV download from one document list. The command's type picks the list query, and the
 * user's chosen field names for that type's folder type set both the column order and the header
 * message keys. Each document model becomes one row of those fields. Lists are fetched as a single
 * page of Integer.MAX_VALUE rows, so the paging in the list methods hands back every row, with the
 * command's sort passed along. Department, user and company folder lists come from their own
 * folder services; the rest come from the shared list service.
 */
package com.evladex.go.appr.service;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.DocListCsvType;
import com.evladex.go.appr.domain.model.DocListCsvCommandModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.component.CsvMessageConverter;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;

/**
 * A document list as CSV: every row of the list the command names, searched and sorted as it
 * says, in the columns the user chose for the list's folder type.
 */
@Service
@Transactional(readOnly = true)
public class DocListCsvWebService {

	@Autowired private DocListWebService listService;
	@Autowired private ApprDocListFieldWebService fieldService;
	@Autowired private MessageSourceHelper messageSourceHelper;
	@Autowired private DeptDocFolderWebService deptFolderService;
	@Autowired private UserDocFolderWebService userFolderService;
	@Autowired private CompanyDocFolderWebService companyFolderService;

	/**
	 * The file name is the type's enum name in lower case: DEPT_FOLDER gives
	 * approval-dept_folder.csv.
	 */
	public CsvResponse getList(DocListCsvCommandModel c) {
		List<String> fields = fieldService.getUserDocListFields(c.userId(), c.type().getDocFolderType()).getFields();
		// Each header is the message for the key built from its field, so the field title looks up
		// approval.doclist.field.title; headers and cells follow the same field order.
		List<String> headers = fields.stream().map(f -> messageSourceHelper.getMessage("approval.doclist.field." + f)).collect(Collectors.toList());
		// Rows come in the order the list method returns them, already sorted by the command's
		// sort.
		List<CsvDatable> rows = list(c).stream().map(m -> row(m, fields)).collect(Collectors.toList());
		return new CsvResponse(headers, rows, "approval-" + c.type().name().toLowerCase() + ".csv");
	}

	private List<DocListModel> list(DocListCsvCommandModel c) {
		// With no sort properties the page request carries a null sort; with properties but no
		// direction the sort is descending.
		Pageable all = new PageRequest(0, Integer.MAX_VALUE, c.properties() == null ? null
				: new Sort(Sort.Direction.fromString(c.direction() == null ? "desc" : c.direction()), c.properties()));
		String type = c.searchType();
		String keyword = c.searchKeyword();
		switch (c.type()) {
		case USER_DRAFT:
			return listService.getDraftedList(c.userId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case USER_DRAFT_TEMP:
			return listService.getTempSaveDraftedList(c.userId(), type, keyword, all).getContent();
		case USER_APPROVAL:
			return listService.getApprovedList(c.userId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case USER_VIEWER:
			return listService.getViewerList(c.userId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case USER_RECEPTION:
			// Both reception lists are always asked for every state ("all"), whatever else the
			// command holds.
			return listService.getUserReceivedList(c.userId(), "all", type, keyword, all).getContent();
		case TODO_RECEPTION:
			return listService.getTodoReceivedList(c.userId(), "all", type, keyword, all).getContent();
		case USER_SEND:
		// The send and official kinds export the same list of the user's documents sent to
		// official receivers.
		case USER_OFFICIAL:
			return listService.getUserSendDocList(c.userId(), "all", type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case COMPANY_OFFICIAL:
			return listService.getCompanyOfficialDocList(c.userId(), c.statusNames(), c.drafterName(), c.drafterDeptName(), c.activityUserName(),
					c.title(), c.docNum(), c.formIds(), c.fromDate(), c.toDate(), all).getContent();
		case MANAGE:
		case ADMIN_MANAGE:
			// page gets a null search type, keyword and dates, because managed has already applied
			// the command's own conditions; only sorting and the single page remain.
			return listService.page(listService.managed(c.type() == DocListCsvType.ADMIN_MANAGE, c.userId(), c.companyId(),
					c.statusNames(), c.drafterName(), c.drafterDeptName(), c.activityUserName(), c.title(), c.docId(), c.docNum(), c.apprStatus(),
					c.formIds(), c.integrations(), c.fromDate(), c.toDate()), null, null, null, null, all).getContent();
		case DEPT_FOLDER:
			return deptFolderService.getDocList(c.userId(), c.folderId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case DEPT_DRAFT:
			return deptFolderService.getDraftedList(c.userId(), c.deptId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case DEPT_RECEPTION:
			return deptFolderService.getReceivedList(c.userId(), c.deptId(), "all", type, keyword, all).getContent();
		case DEPT_REFERENCE:
			return deptFolderService.getReferencedList(c.userId(), c.deptId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case DEPT_OFFICIAL:
			return deptFolderService.getOfficialSentList(c.userId(), c.deptId(), type, keyword, all).getContent();
		case USER_FOLDER:
			return userFolderService.getDocList(c.userId(), c.folderId(), type, keyword, c.duration(), c.fromDate(), c.toDate(), all).getContent();
		case COMPANY_ALL:
			return companyFolderService.getRecentDocList(c.userId(), c.period(), type, keyword, all).getContent();
		case COMPANY_FOLDER:
			return companyFolderService.getDocList(c.userId(), c.folderId(), type, keyword, all).getContent();
		default:
			// Any other list kind is refused as a bad request instead of exporting an empty file.
			throw new BadRequestException("no CSV export of the list " + c.type());
		}
	}

	private static CsvDatable row(DocListModel model, List<String> fields) {
		BeanWrapperImpl bean = new BeanWrapperImpl(model);
		// Each field name is read as a bean property of the model, so a name the model has no
		// readable property for makes the bean wrapper throw.
		String[] cells = fields.stream().map(f -> {
			Object value = bean.getPropertyValue(f);
			// A null value gives an empty cell; dates are printed as year-month-day hours:minutes
			// in the server's default time zone; anything else uses toString.
			return value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value) : value.toString();
		}).toArray(String[]::new);
		// The cells are computed once here, and the returned CsvDatable hands back the same array
		// on every call.
		return () -> cells;
	}

	/** Writes the list's CSV to the response. */
	public void downloadCsv(DocListCsvCommandModel c, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The request is not used; the converter writes the headers, rows and file name straight
		// to the servlet response.
		new CsvMessageConverter().write(getList(c), null, new ServletServerHttpResponse(response));
	}
}
