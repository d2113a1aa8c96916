/*
 * Spring Data JPA repository for activities and their comments. Its derived queries list, count
 * and page a document's rows of one type, fetch the children of a parent, and delete rows by
 * applet.
 */
package com.evladex.go.works.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.works.domain.AppletActivity;

public interface AppletActivityRepository extends JpaRepository<AppletActivity, Long> {

	List<AppletActivity> findByDocIdAndTypeOrderByIdAsc(Long docId, AppletActivity.Type type);

	/**
	 * Comments point to their activity through parentId. AppletActivityWebService uses this both
	 * to count comments and to delete them with the activity.
	 */
	List<AppletActivity> findByParentIdOrderByIdAsc(Long parentId);

	long countByDocIdAndType(Long docId, AppletActivity.Type type);

	/**
	 * These two page queries split a document's rows of one type by whether formId is empty, so
	 * together they cover all such rows.
	 */
	Page<AppletActivity> findByDocIdAndTypeAndFormIdIsNull(Long docId, AppletActivity.Type type, Pageable pageable);

	Page<AppletActivity> findByDocIdAndTypeAndFormIdIsNotNull(Long docId, AppletActivity.Type type, Pageable pageable);

	List<AppletActivity> findByDocId(Long docId);

	void deleteByAppletIdIn(List<Long> appletIds);
}
