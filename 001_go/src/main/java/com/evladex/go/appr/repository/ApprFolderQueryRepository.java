package com.evladex.go.appr.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprParticipant;

/**
 * The documents of the lists that folders are filled from: a folder's own, those a department
 * drafted, and those a user drafted, approved or reads.
 */
public interface ApprFolderQueryRepository extends Repository<ApprDocument, Long> {

	@Query("select f from ApprFolderDoc f where f.folderType = ?1 and f.folderId = ?2")
	List<ApprFolderDoc> findFolderDocs(ApprFolderDoc.FolderType folderType, Long folderId);

	@Query("select d from ApprDocument d, ApprFolderDoc f where f.documentId = d.id and f.folderType = ?1 and f.folderId in ?2")
	List<ApprDocument> findInFolders(ApprFolderDoc.FolderType folderType, Collection<Long> folderIds);

	@Query("select d from ApprDocument d where d.drafterDeptId = ?1 and d.status = 'COMPLETE'")
	List<ApprDocument> findCompletedByDrafterDept(Long deptId);

	@Query("select d from ApprDocument d where d.drafterId = ?1 and d.status in ('INPROGRESS', 'COMPLETE', 'RETURN')")
	List<ApprDocument> findDraftedBy(Long userId);

	@Query("select distinct d from ApprDocument d, ApprActivity a where a.documentId = d.id and a.userId = ?1 and d.drafterId <> ?1"
			+ " and d.status <> 'TEMPSAVE' and d.status <> 'CREATE'")
	List<ApprDocument> findOnLineOf(Long userId);

	@Query("select p from ApprParticipant p where p.type in ?1 and p.deptId = ?2")
	List<ApprParticipant> findByTypeAndDept(Collection<ApprParticipant.Type> types, Long deptId);

	@Query("select p from ApprParticipant p where p.type in ?1 and p.userId = ?2")
	List<ApprParticipant> findByTypeAndUser(Collection<ApprParticipant.Type> types, Long userId);
}
