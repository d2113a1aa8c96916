/*
 * Reads and updates a receiver's notifications: paged lists by category or unread state, counts of
 * unchecked and unread items, and bulk updates. Checked and read are separate flags, and each read
 * update sets checked as well. The @Modifying queries run as bulk JPQL, so they need a transaction
 * and leave entities already loaded in the persistence context unchanged.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.Noti;
import com.evladex.go.core.domain.NotiCategory;

public interface NotiRepository extends JpaRepository<Noti, Long> {

	/**
	 * Returns null when the id exists but belongs to a different receiver.
	 */
	Noti findByIdAndReceiverId(Long id, Long receiverId);

	Page<Noti> findByReceiverId(Long receiverId, Pageable pageable);

	Page<Noti> findByReceiverIdAndNotiCategoryIn(Long receiverId, Collection<NotiCategory> categories, Pageable pageable);

	Page<Noti> findByReceiverIdAndNotiCategory(Long receiverId, NotiCategory category, Pageable pageable);

	Page<Noti> findByReceiverIdAndReadAtIsNull(Long receiverId, Pageable pageable);

	long countByReceiverIdAndCheckedFalse(Long receiverId);

	long countByReceiverIdAndReadAtIsNull(Long receiverId);

	/**
	 * Each row is [notiCategory, count] for unread items created at or after since; categories
	 * with no such items are absent from the list.
	 */
	@Query("select n.notiCategory, count(n) from Noti n where n.receiverId = :receiverId and n.readAt is null"
			+ " and n.createdAt >= :since group by n.notiCategory")
	List<Object[]> countUnreadByCategory(@Param("receiverId") Long receiverId, @Param("since") Date since);

	/**
	 * Touches only unchecked rows and returns how many changed, so a second call right after
	 * returns 0.
	 */
	@Modifying
	@Query("update Noti n set n.checked = true where n.receiverId = :receiverId and n.checked = false")
	int checkAll(@Param("receiverId") Long receiverId);

	/**
	 * Sets readAt only on unread rows, so an earlier read time is kept; the returned count covers
	 * just the rows newly read.
	 */
	@Modifying
	@Query("update Noti n set n.readAt = :readAt, n.checked = true where n.receiverId = :receiverId and n.readAt is null")
	int readAll(@Param("receiverId") Long receiverId, @Param("readAt") Date readAt);

	/**
	 * Only the ids restrict this update, with no receiver matched; rows already read keep their
	 * readAt.
	 */
	@Modifying
	@Query("update Noti n set n.readAt = :readAt, n.checked = true where n.id in :ids and n.readAt is null")
	int read(@Param("ids") Collection<Long> ids, @Param("readAt") Date readAt);

	@Modifying
	@Query("delete from Noti n where n.receiverId = :receiverId")
	int deleteByReceiver(@Param("receiverId") Long receiverId);
}
