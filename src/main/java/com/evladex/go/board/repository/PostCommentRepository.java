/*
 * Spring Data JPA reads of post comments: a paged thread and plain lists by post or by parent.
 * findThread sorts by coalesce(parentId, id), so a top comment and its direct replies share one
 * key; comment 5 with replies 7 and 9 comes out as 5, 7, 9, before comment 6.
 */
package com.evladex.go.board.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.board.domain.PostComment;

public interface PostCommentRepository extends JpaRepository<PostComment, Long> {

	/** The post's comments, each followed by its replies. */
	@Query(value = "select c from PostComment c where c.postId = ?1 order by coalesce(c.parentId, c.id), c.id",
			countQuery = "select count(c) from PostComment c where c.postId = ?1")
	Page<PostComment> findThread(Long postId, Pageable pageable);

	/**
	 * Plain id order, with replies not grouped under their parents.
	 */
	List<PostComment> findByPostIdOrderByIdAsc(Long postId);

	List<PostComment> findByParentId(Long parentId);
}
