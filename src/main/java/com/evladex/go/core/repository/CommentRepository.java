/*
 * Reads comments attached to an owner, named by type and id: threaded and paged, all in plain id
 * order, or one by id within a type.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.core.domain.Comment;

public interface CommentRepository extends JpaRepository<Comment, Long> {

	/** The owner's comments, each thread with its replies after it, oldest first. */
	@Query("select c from Comment c where c.ownerType = ?1 and c.ownerId = ?2 order by coalesce(c.thread, c.id), c.id")
	List<Comment> findThreads(String ownerType, Long ownerId, Pageable pageable);

	/**
	 * Plain id order, so replies are not grouped after their thread as they are in findThreads.
	 */
	List<Comment> findByOwnerTypeAndOwnerIdOrderByIdAsc(String ownerType, Long ownerId);

	/**
	 * Null when the id exists but under another owner type.
	 */
	Comment findByIdAndOwnerType(Long id, String ownerType);
}
