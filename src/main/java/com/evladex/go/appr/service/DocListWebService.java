/*
 * Produces the approval document lists and their counts by running JPQL over documents or
 * participants, turning each entity into a DocListModel, then searching, sorting and paging the
 * whole result in memory. The public list methods are thin wrappers: a builder picks the documents
 * by the user's role and the states, custom drops the dates when the duration is "all", and page
 * applies keyword, date range, sort orders and the page slice. Counts wrap the size of the same
 * unpaged lists in a model. Master checks go through the document service and raise an
 * unauthorized error before any query runs.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprActivity;
import com.evladex.go.appr.domain.ApprDocHistory;
import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.ApprParticipant;
import com.evladex.go.appr.domain.model.ApprMasterModel;
import com.evladex.go.appr.domain.model.DocAccessLogModel;
import com.evladex.go.appr.domain.model.DocListModel;
import com.evladex.go.appr.domain.model.DocManageAuthModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;

/**
 * The document lists of a user by his part in each document (drafter, one on its line, reader or
 * reference, receiver, official document master) and by state, searched, sorted and paged as
 * asked; each count is its list's total. The managers' lists hold all documents of the company.
 */
@Service
@Transactional(readOnly = true)
public class DocListWebService {

	private static final Set<ApprActivity.Status> TURN = EnumSet.of(ApprActivity.Status.WAIT, ApprActivity.Status.HOLD);
	/**
	 * States of a step already acted on; approved matches either, so a document the user returned
	 * shows in his approved list too.
	 */
	private static final Set<ApprActivity.Status> ACTED = EnumSet.of(ApprActivity.Status.COMPLETE, ApprActivity.Status.RETURN);
	/**
	 * TEMPSAVE is not among these, so temporary drafts are listed only by getTempSaveDraftedList;
	 * the manage, approved and viewer lists use this as their widest state set.
	 */
	public static final Set<ApprDocument.Status> DRAFTED = EnumSet.of(ApprDocument.Status.INPROGRESS, ApprDocument.Status.COMPLETE,
			ApprDocument.Status.RETURN);
	private static final Set<ApprDocument.Status> DONE = EnumSet.of(ApprDocument.Status.COMPLETE);
	/**
	 * Viewer types; viewed still lets readers see a document only once it is complete.
	 */
	private static final Set<ApprParticipant.Type> VIEWERS = EnumSet.of(ApprParticipant.Type.READER, ApprParticipant.Type.REFERENCE);

	@PersistenceContext private EntityManager em;
	@Autowired private DocumentService documentService;
	@Autowired private DocumentWebService documentWebService;

	/**
	 * Home page variant, the same as the in-progress drafted list.
	 */
	public PageModel<DocListModel> getHomeInProgressDraftedList(Long userId, String searchType, String keyword, String duration, Date from,
			Date to, Pageable pageable) {
		return getInProgressDraftedList(userId, searchType, keyword, duration, from, to, pageable);
	}

	public PageModel<DocListModel> getHomeCompletedList(Long userId, String searchType, String keyword, Pageable pageable) {
		// The home list of completed drafts takes no duration or dates.
		return getCompleteDraftedList(userId, searchType, keyword, null, null, null, pageable);
	}

	public PageModel<DocListModel> getHomeTodoList(Long userId, String status, String searchType, String keyword, String duration, Date from,
			Date to, Pageable pageable) {
		return getTodoList(userId, status, searchType, keyword, duration, from, to, pageable);
	}

	/** Documents whose turn is the user's (or one he acts for): all, waiting, held, or of one kind of step. */
	public PageModel<DocListModel> getTodoList(Long userId, String status, String searchType, String keyword, String duration, Date from,
			Date to, Pageable pageable) {
		// When the duration is "all", custom turns both dates into null and the range is dropped;
		// any other duration keeps the given dates as they are.
		return page(todo(userId, status), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getTodoCount(Long userId) {
		return count(todo(userId, "all"));
	}

	private List<DocListModel> todo(Long userId, String status) {
		// A null status means all and matching ignores case; "wait" and "hold" keep one state with
		// every activity type, while any other value must name an activity type and keeps both
		// TURN states, else parse raises a bad request.
		String kind = status == null ? "all" : status.toLowerCase();
		Collection<ApprActivity.Status> states = "wait".equals(kind) ? EnumSet.of(ApprActivity.Status.WAIT)
				: "hold".equals(kind) ? EnumSet.of(ApprActivity.Status.HOLD) : TURN;
		Collection<ApprActivity.Type> types = "all".equals(kind) || "wait".equals(kind) || "hold".equals(kind)
				? EnumSet.allOf(ApprActivity.Type.class) : EnumSet.of(parse(ApprActivity.Type.class, kind));
		// actingFor gives the user and those he acts for, so a step assigned to any of them
		// counts; only in-progress documents are kept.
		return models(docs("d.status = 'INPROGRESS' and d.id in (select a.documentId from ApprActivity a where a.userId in ?1 and a.status in ?2"
				+ " and a.type in ?3)", documentService.actingFor(userId), states, types));
	}

	/** Documents in progress whose line comes to the user later. */
	public PageModel<DocListModel> getUpcomingList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(upcoming(userId), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getUpcomingCount(Long userId) {
		return count(upcoming(userId));
	}

	private List<DocListModel> upcoming(Long userId) {
		// Steps in the READY state on an in-progress document, held by the user or anyone he acts
		// for.
		return models(docs("d.status = 'INPROGRESS' and d.id in (select a.documentId from ApprActivity a where a.userId in ?1 and a.status = ?2)",
				documentService.actingFor(userId), ApprActivity.Status.READY));
	}

	public PageModel<DocListModel> getDraftedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(drafted(userId, DRAFTED), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getInProgressDraftedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(drafted(userId, EnumSet.of(ApprDocument.Status.INPROGRESS)), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getCompleteDraftedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(drafted(userId, DONE), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getDraftDocListCompleteCount(Long userId, String searchType, String keyword, String duration, Date from, Date to) {
		return count(filter(drafted(userId, DONE), searchType, keyword, custom(duration, from), custom(duration, to)));
	}

	public PageModel<DocListModel> getReturnDraftedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(drafted(userId, EnumSet.of(ApprDocument.Status.RETURN)), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getTempSaveDraftedList(Long userId, String searchType, String keyword, Pageable pageable) {
		// Temporary drafts are searched but take no date range.
		return page(drafted(userId, EnumSet.of(ApprDocument.Status.TEMPSAVE)), searchType, keyword, null, null, pageable);
	}

	/** The user's documents in one of the states (all drafted ones for "all"). */
	public List<DocListModel> drafted(Long userId, Collection<ApprDocument.Status> states) {
		// Positional parameters: ?1 is the drafter, ?2 the state set; as with every docs query the
		// result comes newest id first.
		return models(docs("d.drafterId = ?1 and d.status in ?2", userId, states));
	}

	/** Documents the user approved (or returned) on their line, in one of the states. */
	public List<DocListModel> approved(Long userId, Collection<ApprDocument.Status> states) {
		return models(docs("d.status in ?2 and d.id in (select a.documentId from ApprActivity a where (a.userId = ?1 or a.actorId = ?1)"
				+ " and a.status in ?3)", userId, states, ACTED));
	}

	public PageModel<DocListModel> getApprovedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(approved(userId, DRAFTED), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getInProgressApprovedList(Long userId, String searchType, String keyword, String duration, Date from,
			Date to, Pageable pageable) {
		return page(approved(userId, EnumSet.of(ApprDocument.Status.INPROGRESS)), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getCompleteApprovedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(approved(userId, DONE), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getApprovedDocListCompleteCount(Long userId, String searchType, String keyword, String duration, Date from, Date to) {
		return count(filter(approved(userId, DONE), searchType, keyword, custom(duration, from), custom(duration, to)));
	}

	public PageModel<DocListModel> getReturnApprovedList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(approved(userId, EnumSet.of(ApprDocument.Status.RETURN)), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	/**
	 * Documents the user (or his department) reads as reference (once drafted) or as reader (once
	 * complete); unread only, when asked.
	 */
	public List<DocListModel> viewed(Long userId, Collection<ApprParticipant.Type> types, Collection<ApprDocument.Status> states, boolean unread) {
		// The REFERENCE clause lets references see a document in any of the given states while
		// readers need it complete; a row with no user id matches when its department is one of
		// the user's; with unread, only rows whose status is still null are kept.
		return models(docs("d.status in ?1 and exists (select p.id from ApprParticipant p where p.documentId = d.id and p.type in ?2"
				+ " and (p.type = 'REFERENCE' or d.status = 'COMPLETE') and (p.userId = ?3 or (p.userId is null and p.deptId in ?4))"
				+ (unread ? " and p.status is null" : "") + ")",
				states, types, userId, orNone(documentService.deptIds(userId))));
	}

	public PageModel<DocListModel> getViewerList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		// The viewer list mixes references in any drafted state with readers of complete documents
		// only.
		return page(viewed(userId, VIEWERS, DRAFTED, false), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getCompleteViewerList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(viewed(userId, VIEWERS, DONE, false), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getReferenceViewerList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(viewed(userId, EnumSet.of(ApprParticipant.Type.REFERENCE), DRAFTED, false), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getReadingViewerList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(viewed(userId, EnumSet.of(ApprParticipant.Type.READER), DONE, false), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getViewerDocListCompleteCount(Long userId, String searchType, String keyword, String duration, Date from, Date to) {
		return count(filter(viewed(userId, VIEWERS, DONE, false), searchType, keyword, custom(duration, from), custom(duration, to)));
	}

	public DocListModel getReferenceDocListCompleteCount(Long userId, String searchType, String keyword, String duration, Date from, Date to) {
		// Unlike the reference list, this count keeps only complete documents.
		return count(filter(viewed(userId, EnumSet.of(ApprParticipant.Type.REFERENCE), DONE, false), searchType, keyword, custom(duration, from), custom(duration, to)));
	}

	public DocListModel getReadingDocListCompleteCount(Long userId, String searchType, String keyword, String duration, Date from, Date to) {
		return count(filter(viewed(userId, EnumSet.of(ApprParticipant.Type.READER), DONE, false), searchType, keyword, custom(duration, from), custom(duration, to)));
	}

	/** Documents the user reads and has not read yet: all, "reference" or "reading". */
	public PageModel<DocListModel> getTodoViewerList(Long userId, String status, String searchType, String keyword, String duration, Date from,
			Date to, Pageable pageable) {
		return page(todoViewer(userId, status), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getTodoViewerCount(Long userId) {
		return count(todoViewer(userId, "all"));
	}

	private List<DocListModel> todoViewer(Long userId, String status) {
		// Any status other than "reference" or "reading", null included, gives both viewer types;
		// the states are DRAFTED, so unread readers still see only complete documents.
		String kind = status == null ? "all" : status.toLowerCase();
		Collection<ApprParticipant.Type> types = "reference".equals(kind) ? EnumSet.of(ApprParticipant.Type.REFERENCE)
				: "reading".equals(kind) ? EnumSet.of(ApprParticipant.Type.READER) : VIEWERS;
		return viewed(userId, types, DRAFTED, true);
	}

	/** The receptions of the user's departments in a state ("all": any); mine only, when asked. */
	public List<DocListModel> receptions(Long userId, String status, boolean mine) {
		List<Long> deptIds = orNone(documentService.deptIds(userId));
		// A null or "all" status gives no state condition; "recv_returned" maps to RETURNED; any
		// other value must name a participant status, ignoring case.
		ApprParticipant.Status state = status == null || "all".equalsIgnoreCase(status) ? null
				: "recv_returned".equalsIgnoreCase(status) ? ApprParticipant.Status.RETURNED : parse(ApprParticipant.Status.class, status);
		// Only RECEIVER rows with a status set are receptions. With mine, ?1 is the user id,
		// otherwise the user's department ids; ?2 is bound only when a state is asked, because
		// only then is its clause added.
		TypedQuery<ApprParticipant> query = em.createQuery("select p from ApprParticipant p where p.type = 'RECEIVER' and p.status is not null"
				+ (mine ? " and p.userId = ?1" : " and p.deptId in ?1") + (state == null ? "" : " and p.status = ?2") + " order by p.id desc",
				ApprParticipant.class).setParameter(1, mine ? userId : deptIds);
		if (state != null) {
			query.setParameter(2, state);
		}
		// One model per participant row, not per document, so a document received by two of the
		// user's departments appears twice; each document is loaded on its own.
		return query.getResultList().stream().map(p -> documentWebService.toReceptionModel(documentService.get(p.getDocumentId()), p)).collect(Collectors.toList());
	}

	public PageModel<DocListModel> getTodoReceivedList(Long userId, String status, String searchType, String keyword, Pageable pageable) {
		return page(receptions(userId, status, false), searchType, keyword, null, null, pageable);
	}

	public PageModel<DocListModel> getUserReceivedList(Long userId, String status, String searchType, String keyword, Pageable pageable) {
		return page(receptions(userId, status, true), searchType, keyword, null, null, pageable);
	}

	public DocListModel getReceptionDocListCompleteCount(Long userId, String searchType, String keyword) {
		// Counts the user's own receptions in the state named "received", with search applied but
		// no dates.
		return count(filter(receptions(userId, "received", true), searchType, keyword, null, null));
	}

	public DocListModel getReceptionCount(Long userId) {
		return count(receptions(userId, "all", true));
	}

	public DocListModel getTodoReceptionCount(Long userId) {
		// Waiting receptions of all the user's departments, not only rows naming him.
		return count(receptions(userId, "waiting", false));
	}

	/** The user's documents sent to official receivers, by the receivers' state. */
	public PageModel<DocListModel> getUserSendDocList(Long userId, String status, String searchType, String keyword, String duration,
			Date from, Date to, Pageable pageable) {
		// official appends the OFFICIAL participant condition to the drafter clause; ?1 is the
		// user id.
		return page(official("d.drafterId = ?1", userId, status), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public PageModel<DocListModel> getUserOfficialListByStatus(Long userId, String status, String searchType, String keyword, String duration,
			Date from, Date to, Pageable pageable) {
		return getUserSendDocList(userId, status, searchType, keyword, duration, from, to, pageable);
	}

	/** Official documents of the company waiting for an official document master. */
	public PageModel<DocListModel> getOfficialTodoList(Long userId, String searchType, String keyword, String duration, Date from, Date to,
			Pageable pageable) {
		return page(officialTodo(userId), searchType, keyword, custom(duration, from), custom(duration, to), pageable);
	}

	public DocListModel getOfficialTodoCount(Long userId) {
		return count(officialTodo(userId));
	}

	private List<DocListModel> officialTodo(Long userId) {
		Long companyId = documentService.user(userId).getCompanyId();
		// Only official document masters of the user's company get this list; anyone else gets an
		// empty list rather than an error.
		return documentService.isMaster(userId, companyId, ApprMaster.MasterType.OFFICIALDOC)
				? official("d.companyId = ?1", companyId, ApprParticipant.Status.WAITING.name()) : new ArrayList<>();
	}

	/** The official documents of the company, for its official document masters, as the conditions say. */
	public PageModel<DocListModel> getCompanyOfficialDocList(Long userId, List<String> officialStatusNames, String drafterName,
			String drafterDeptName, String activityUserName, String title, String docNum, List<Long> formIds, Date startAt, Date endAt,
			Pageable pageable) {
		Long companyId = documentService.user(userId).getCompanyId();
		// Unlike officialTodo, a user who is no official document master is refused here.
		checkMaster(userId, companyId, ApprMaster.MasterType.OFFICIALDOC);
		List<DocListModel> all = new ArrayList<>();
		// No status names means a single "all" pass; otherwise one query per name, with the
		// results appended.
		for (String status : officialStatusNames == null || officialStatusNames.isEmpty() ? Collections.singletonList("all") : officialStatusNames) {
			all.addAll(official("d.companyId = ?1", companyId, status));
		}
		// distinct drops repeats by DocListModel equality; statusNames go to detail as null
		// because these names were participant states, and page gets no search or dates since
		// detail has already applied the range.
		return page(detail(all.stream().distinct().collect(Collectors.toList()), null, drafterName, drafterDeptName, activityUserName, title,
				null, docNum, formIds, startAt, endAt), null, null, null, null, pageable);
	}

	private List<DocListModel> official(String where, Long id, String status) {
		// With no state, the query has only ?1, so ?2 is bound only when its clause is used.
		ApprParticipant.Status state = status == null || "all".equalsIgnoreCase(status) ? null : parse(ApprParticipant.Status.class, status);
		// The subquery is left open; each branch below appends its closing parenthesis.
		String officials = " and d.id in (select p.documentId from ApprParticipant p where p.type = 'OFFICIAL'";
		return models(state == null ? docs(where + officials + ")", id) : docs(where + officials + " and p.status = ?2)", id, state));
	}

	/**
	 * All documents of the company (drafted ones) as the conditions say: for the admin, or for its
	 * document and form masters.
	 */
	public PageModel<DocListModel> getManagerDocList(boolean byAdmin, Long userId, Long companyId, List<String> typeNames,
			List<String> statusNames, String drafterName, String drafterDeptName, String activityUserName, String title, String docId,
			String docNum, String apprStatus, List<Long> formIds, List<String> integrations, Date startAt, Date endAt, Pageable pageable) {
		return page(managed(byAdmin, userId, companyId, statusNames, drafterName, drafterDeptName, activityUserName, title, docId, docNum, apprStatus,
				formIds, integrations, startAt, endAt), null, null, null, null, pageable);
	}

	public List<DocListModel> managed(boolean byAdmin, Long userId, Long companyId, List<String> statusNames, String drafterName,
			String drafterDeptName, String activityUserName, String title, String docId, String docNum, String apprStatus, List<Long> formIds,
			List<String> integrations, Date startAt, Date endAt) {
		// The admin passes without a check; otherwise a form master passes, and anyone else must
		// be an approval document master.
		if (!byAdmin && !documentService.isMaster(userId, companyId, ApprMaster.MasterType.FORM)) {
			checkMaster(userId, companyId, ApprMaster.MasterType.APPROVALDOC);
		}
		String where = "d.companyId = ?1 and d.status in ?2";
		// Parameters are numbered by their place in this list, so each optional clause adds its
		// value first and then uses params.size() as its number: with apprStatus and integrations
		// both given, the status binds ?3 and the integration names ?4.
		List<Object> params = new ArrayList<>(Arrays.asList(companyId, DRAFTED));
		if (!empty(apprStatus)) {
			// Keeps documents with any activity in that state, not only the current step.
			params.add(parse(ApprActivity.Status.class, apprStatus));
			where += " and d.id in (select a.documentId from ApprActivity a where a.status = ?" + params.size() + ")";
		}
		if (integrations != null && !integrations.isEmpty()) {
			params.add(integrations);
			where += " and d.formId in (select f.id from Form f where f.integrationName in ?" + params.size() + ")";
		}
		// The remaining conditions are checked per model in memory by detail.
		return detail(models(docs(where, params.toArray())), statusNames, drafterName, drafterDeptName, activityUserName, title, docId, docNum,
				formIds, startAt, endAt);
	}

	private List<DocListModel> detail(List<DocListModel> list, List<String> statusNames, String drafterName, String drafterDeptName,
			String activityUserName, String title, String docId, String docNum, List<Long> formIds, Date startAt, Date endAt) {
		// Each condition is skipped when empty, and text conditions are case-insensitive contains
		// checks; the form and drafter department conditions load each document, and the activity
		// user condition runs one query per model.
		return list.stream().filter(m -> statusNames == null || statusNames.isEmpty() || statusNames.stream().anyMatch(s -> s.equalsIgnoreCase(m.getStatus().name())))
				.filter(m -> holds(m.getDrafterName(), drafterName) && holds(m.getTitle(), title) && holds(m.getDocNum(), docNum))
				.filter(m -> empty(docId) || docId.trim().equals(String.valueOf(m.getId())))
				.filter(m -> formIds == null || formIds.isEmpty() || formIds.contains(documentService.get(m.getId()).getFormId()))
				.filter(m -> empty(drafterDeptName) || holds(documentService.deptName(documentService.get(m.getId()).getDrafterDeptId()), drafterDeptName))
				.filter(m -> empty(activityUserName) || em.createQuery("select a.userId from ApprActivity a"
						+ " where a.documentId = ?1", Long.class).setParameter(1, m.getId()).getResultList().stream()
						.anyMatch(id -> holds(documentService.userName(id), activityUserName)))
				.filter(m -> within(m, startAt, endAt)).collect(Collectors.toList());
	}

	/** Reads and downloads of the company's documents by the users named, within the days. */
	public PageModel<DocAccessLogModel> getDocAccessLog(boolean byAdmin, Long userId, List<String> accessTypes, String accessUserName,
			Date startAt, Date endAt, Pageable pageable) {
		Long companyId = documentService.user(userId).getCompanyId();
		if (!byAdmin) {
			checkMaster(userId, companyId, ApprMaster.MasterType.APPROVALDOC);
		}
		// No access types means both READ and DOWNLOAD.
		List<String> types = accessTypes == null || accessTypes.isEmpty() ? Arrays.asList("READ", "DOWNLOAD") : accessTypes;
		// The range covers whole days, from midnight of startAt up to but not including midnight
		// after endAt; both dates must be given, since day reads them.
		List<ApprDocHistory> histories = em.createQuery("select h from ApprDocHistory h, ApprDocument d where h.documentId = d.id"
				+ " and d.companyId = ?1 and h.action in ?2 and h.createdAt >= ?3 and h.createdAt < ?4", ApprDocHistory.class)
				.setParameter(1, companyId).setParameter(2, types).setParameter(3, day(startAt, 0)).setParameter(4, day(endAt, 1)).getResultList();
		List<DocAccessLogModel> logs = new ArrayList<>();
		for (ApprDocHistory history : histories) {
			DocAccessLogModel log = new DocAccessLogModel();
			ApprDocument doc = documentService.get(history.getDocumentId());
			log.setDocId(doc.getId());
			log.setTitle(doc.getTitle());
			log.setDocNum(doc.getDocNum());
			log.setAccessType(history.getAction());
			log.setUserId(history.getActorId());
			log.setUserName(documentService.userName(history.getActorId()));
			log.setAccessAt(history.getCreatedAt());
			// The name filter runs after the model is built because the name comes from the user
			// lookup; an empty name keyword keeps every log.
			if (holds(log.getUserName(), accessUserName)) {
				logs.add(log);
			}
		}
		// The source function yields null, so only properties of the log model itself can sort
		// this list.
		return sortAndPage(logs, pageable, m -> null);
	}

	public DocManageAuthModel getDocManageAuth(Long userId) {
		Long companyId = documentService.user(userId).getCompanyId();
		DocManageAuthModel model = new DocManageAuthModel();
		model.setDocManager(documentService.isMaster(userId, companyId, ApprMaster.MasterType.APPROVALDOC));
		model.setFormManager(documentService.isMaster(userId, companyId, ApprMaster.MasterType.FORM));
		model.setCompanyFolderManager(documentService.isMaster(userId, companyId, ApprMaster.MasterType.COMPANYFOLDER));
		model.setOfficialDocManager(documentService.isMaster(userId, companyId, ApprMaster.MasterType.OFFICIALDOC));
		return model;
	}

	/** The kinds of master the user is of the document's company. */
	public ApprMasterModel getApprDocManager(Long userId, Long docId) {
		ApprDocument doc = documentService.get(docId);
		ApprMasterModel model = new ApprMasterModel();
		model.setDocId(docId);
		model.setUserId(userId);
		// Every master type is tried, so the model lists all kinds the user holds for the
		// document's company.
		for (ApprMaster.MasterType type : ApprMaster.MasterType.values()) {
			if (documentService.isMaster(userId, doc.getCompanyId(), type)) {
				model.getMasterTypes().add(type);
			}
		}
		return model;
	}

	/** The documents the where clause (over "d", with its parameters in order) finds. */
	public List<ApprDocument> docs(String where, Object... params) {
		// The fixed newest-id-first order is the base every list starts from before any in-memory
		// sort.
		TypedQuery<ApprDocument> query = em.createQuery("select d from ApprDocument d where " + where + " order by d.id desc", ApprDocument.class);
		for (int i = 0; i < params.length; i++) {
			// JPQL positional parameters start at 1, so params[0] binds ?1.
			query.setParameter(i + 1, params[i]);
		}
		return query.getResultList();
	}

	public List<DocListModel> models(List<ApprDocument> docs) {
		return docs.stream().map(d -> documentService.toListModel(d, new DocListModel())).collect(Collectors.toList());
	}

	/** The models whose field of the search type holds the keyword, drafted (or made) within the dates. */
	public List<DocListModel> filter(List<DocListModel> list, String searchType, String keyword, Date from, Date to) {
		// A model with no drafted date passes any date range.
		return list.stream().filter(m -> within(m, from, to) && holds(searched(m, searchType), keyword)).collect(Collectors.toList());
	}

	/** The list searched, sorted by the pageable's orders (a property neither the model nor its document has is passed over) and paged. */
	public PageModel<DocListModel> page(List<DocListModel> list, String searchType, String keyword, Date from, Date to, Pageable pageable) {
		// For sorting, a property the model lacks is read from the loaded document entity.
		return sortAndPage(filter(list, searchType, keyword, from, to), pageable, m -> documentService.get(m.getId()));
	}

	private <T> PageModel<T> sortAndPage(List<T> list, Pageable pageable, Function<T, Object> source) {
		List<Sort.Order> orders = new ArrayList<>();
		(pageable.getSort() == null ? Collections.<Sort.Order>emptyList() : pageable.getSort()).forEach(orders::add);
		Collections.reverse(orders);
		for (Sort.Order order : orders) {
			String path = order.getProperty();
			// Only the last path segment is used, so d.title sorts by title, and docStatus is
			// mapped to status.
			String name = path.substring(path.lastIndexOf('.') + 1);
			String property = "docStatus".equals(name) ? "status" : name;
			Map<T, Comparable<Object>> keys = new IdentityHashMap<>();
			boolean known = false;
			for (T item : list) {
				BeanWrapper bean = new BeanWrapperImpl(item);
				// The model is used when it has the property, otherwise the source object, decided
				// item by item.
				Object holder = bean.isReadableProperty(property) ? item : source.apply(item);
				BeanWrapper wrapper = holder == null ? null : new BeanWrapperImpl(holder);
				if (wrapper != null && wrapper.isReadableProperty(property)) {
					known = true;
					keys.put(item, key(wrapper.getPropertyValue(property)));
				}
			}
			// A property no item has leaves the list as it is.
			if (known) {
				// Null keys, which include items lacking the property, go last when ascending;
				// reversed puts them first when descending.
				Comparator<Comparable<Object>> natural = Comparator.nullsLast(Comparator.naturalOrder());
				Comparator<T> comparator = (a, b) -> natural.compare(keys.get(a), keys.get(b));
				list.sort(order.isAscending() ? comparator : comparator.reversed());
			}
		}
		// The page slice is cut from the whole sorted list, so the page's total is the filtered
		// list's size.
		return OrgReader.toPageModel(list, pageable.getPageNumber(), pageable.getPageSize());
	}

	@SuppressWarnings("unchecked")
	private static Comparable<Object> key(Object value) {
		// Strings compare in lower case so sorting ignores case; values that are not Comparable
		// compare by their toString.
		if (value instanceof String) {
			return (Comparable<Object>) (Object) ((String) value).toLowerCase();
		}
		return value == null ? null : value instanceof Comparable ? (Comparable<Object>) value : (Comparable<Object>) (Object) value.toString();
	}

	public DocListModel count(List<DocListModel> list) {
		DocListModel model = new DocListModel();
		// Only the count is set on the returned model.
		model.setCount((long) list.size());
		return model;
	}

	private String searched(DocListModel model, String searchType) {
		// A null or unknown search type searches the title.
		String type = searchType == null ? "title" : searchType.toLowerCase();
		switch (type) {
		case "docnum":
			return model.getDocNum();
		case "drafter":
		case "draftername":
			return model.getDrafterName();
		case "formname":
			return model.getFormName();
		case "drafterdeptname":
			// The drafter department is not on the model, so the document is loaded to look its
			// name up.
			return documentService.deptName(documentService.get(model.getId()).getDrafterDeptId());
		default:
			return model.getTitle();
		}
	}

	private static boolean holds(String value, String keyword) {
		// An empty or blank keyword matches everything, null values included; otherwise the value
		// must contain the trimmed keyword, ignoring case.
		return empty(keyword) || value != null && value.toLowerCase().contains(keyword.trim().toLowerCase());
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static boolean within(DocListModel model, Date from, Date to) {
		Date date = model.getDraftedAt();
		// from is inclusive and to covers its whole day, since the bound is midnight after it:
		// with to at 09:00 on some day, a document drafted at 23:30 that day still passes.
		return date == null || (from == null || !date.before(from)) && (to == null || date.before(day(to, 1)));
	}

	/** The date, unless the duration is the whole time ("all"). */
	static Date custom(String duration, Date date) {
		// Only "all", in any case, clears the date; no other duration value is turned into a range
		// here.
		return "all".equalsIgnoreCase(duration) ? null : date;
	}

	/** The start of the date's day, moved by the days given. */
	public static Date day(Date date, int days) {
		// Uses the default time zone, so day boundaries follow the server's zone.
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		calendar.set(java.util.Calendar.MINUTE, 0);
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		// Days are added after the time is cleared, so day(d, 1) is the midnight that starts the
		// next day.
		calendar.add(java.util.Calendar.DATE, days);
		return calendar.getTime();
	}

	private void checkMaster(Long userId, Long companyId, ApprMaster.MasterType type) {
		if (!documentService.isMaster(userId, companyId, type)) {
			throw new UnauthorizedException("user " + userId + " is not a " + type + " master");
		}
	}

	private static List<Long> orNone(List<Long> ids) {
		// A single -1 keeps an IN list non-empty when there are no ids, so it matches no
		// department unless one has that id.
		return ids.isEmpty() ? Collections.singletonList(-1L) : ids;
	}

	public static <E extends Enum<E>> E parse(Class<E> type, String name) {
		try {
			// The name is upper-cased first, so "wait" finds WAIT; an unknown name becomes a bad
			// request.
			return Enum.valueOf(type, name.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException("no such state: " + name);
		}
	}
}
