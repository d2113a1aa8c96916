/*
 * Spring Data JPA repository for emoticons; its derived query loads the emoticons of several
 * groups in one IN query, sorted by sort order, then id.
 */
package com.evladex.go.core.emoticon.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.emoticon.domain.Emoticon;

public interface EmoticonRepository extends JpaRepository<Emoticon, Long> {

	List<Emoticon> findByGroupIdInOrderBySortOrderAscIdAsc(Collection<Long> groupIds);
}
