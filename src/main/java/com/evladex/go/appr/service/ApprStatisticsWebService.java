/*
 * Counts the documents drafted in a period, by status, for each user and each undeleted department
 * of a company whose name holds the keyword; for users it also counts the activities they acted
 * on. In every query the period runs from DocListWebService.day(startAt, 0) inclusive to
 * DocListWebService.day(endAt, 1) exclusive. All counts are worked out for every matching row
 * first, and page() then sorts them and cuts out the page in memory. The cost therefore grows with
 * the company, not with the page size.
 */
package com.evladex.go.appr.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.model.ApprDailyStatisticsModel;
import com.evladex.go.appr.domain.model.ApprDeptStatisticsModel;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.ModelSorter;

/**
 * The company's approval statistics within a period (its first to its last day): per user and per
 * department, those whose name holds the keyword, sorted and paged as asked.
 */
@Service
@Transactional(readOnly = true)
public class ApprStatisticsWebService {

	@PersistenceContext private EntityManager em;

	public List<ApprDailyStatisticsModel> getStatisticsList(Long companyId, Date startAt, Date endAt, String searchType, String keyword,
			Pageable pageable) {
		// Users start in id order, and each needs four count queries.
		List<ApprDailyStatisticsModel> models = em.createQuery("select u from User u where u.companyId = ?1 order by u.id", User.class)
				.setParameter(1, companyId).getResultList().stream().filter(u -> holds(u.getName(), keyword)).map(u -> {
					ApprDailyStatisticsModel model = new ApprDailyStatisticsModel();
					model.setUserId(u.getId());
					model.setName(u.getName());
					model.setDraftCount(drafted("d.drafterId", u.getId(), startAt, endAt, null));
					model.setCompleteCount(drafted("d.drafterId", u.getId(), startAt, endAt, ApprDocument.Status.COMPLETE));
					model.setReturnCount(drafted("d.drafterId", u.getId(), startAt, endAt, ApprDocument.Status.RETURN));
					// Acted activities are counted by actor and actedAt alone, whatever their
					// document or status.
					model.setApprovalCount(em.createQuery("select count(a) from ApprActivity a where a.actorId = ?1 and a.actedAt >= ?2"
							+ " and a.actedAt < ?3", Long.class).setParameter(1, u.getId()).setParameter(2, DocListWebService.day(startAt, 0))
							.setParameter(3, DocListWebService.day(endAt, 1)).getSingleResult());
					return model;
				}).collect(Collectors.toList());
		return page(models, pageable);
	}

	public List<ApprDeptStatisticsModel> getDeptStatisticsList(Long companyId, Date startAt, Date endAt, String searchType, String keyword,
			Pageable pageable) {
		// Departments start in their sortOrder, and each needs four count queries.
		List<ApprDeptStatisticsModel> models = em.createQuery("select d from Department d where d.companyId = ?1 and d.deleted = false"
				+ " order by d.sortOrder", Department.class).setParameter(1, companyId).getResultList().stream()
				.filter(d -> holds(d.getName(), keyword)).map(d -> {
					ApprDeptStatisticsModel model = new ApprDeptStatisticsModel();
					model.setDeptId(d.getId());
					model.setName(d.getName());
					model.setDraftCount(drafted("d.drafterDeptId", d.getId(), startAt, endAt, null));
					model.setInProgressCount(drafted("d.drafterDeptId", d.getId(), startAt, endAt, ApprDocument.Status.INPROGRESS));
					model.setCompleteCount(drafted("d.drafterDeptId", d.getId(), startAt, endAt, ApprDocument.Status.COMPLETE));
					model.setReturnCount(drafted("d.drafterDeptId", d.getId(), startAt, endAt, ApprDocument.Status.RETURN));
					return model;
				}).collect(Collectors.toList());
		return page(models, pageable);
	}

	/** The documents of the drafter (or department) drafted in the period, in the state given (any drafted state if none). */
	private long drafted(String owner, Long id, Date startAt, Date endAt, ApprDocument.Status status) {
		// owner is written into the query text, not bound, and this class passes it only
		// d.drafterId or d.drafterDeptId.
		TypedQuery<Long> query = em.createQuery("select count(d) from ApprDocument d where " + owner + " = ?1 and d.draftedAt >= ?2"
				+ " and d.draftedAt < ?3 and d.status " + (status == null ? "in ?4" : "= ?4"), Long.class);
		return query.setParameter(1, id).setParameter(2, DocListWebService.day(startAt, 0)).setParameter(3, DocListWebService.day(endAt, 1))
				.setParameter(4, status == null ? DocListWebService.DRAFTED : status).getSingleResult();
	}

	private static <T> List<T> page(List<T> models, Pageable pageable) {
		// Only the first sort order is used; with no sort, both property and direction go to
		// ModelSorter as null.
		Sort.Order order = pageable.getSort() == null ? null : pageable.getSort().iterator().next();
		return ModelSorter.page(models, pageable.getPageNumber(), pageable.getPageSize(), order == null ? null : order.getProperty(),
				order == null ? null : order.getDirection().name()).getContent();
	}

	private static boolean holds(String name, String keyword) {
		// A null or blank keyword matches everything. Otherwise the trimmed keyword is matched
		// inside the name ignoring case, so " sales " matches "Sales Team", and a null name never
		// matches.
		return keyword == null || keyword.trim().isEmpty() || name != null && name.toLowerCase().contains(keyword.trim().toLowerCase());
	}
}
