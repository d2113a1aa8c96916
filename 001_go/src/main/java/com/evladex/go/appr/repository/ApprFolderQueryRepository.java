package com.evladex.go.appr.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprFolderDoc;
import com.evladex.go.appr.domain.ApprParticipant;

/**
 * The filings of a folder, and a department's parts in documents.
 */
public interface ApprFolderQueryRepository extends Repository<ApprDocument, Long> {

	@Query("select f from ApprFolderDoc f where f.folderType = ?1 and f.folderId = ?2")
	List<ApprFolderDoc> findFolderDocs(ApprFolderDoc.FolderType folderType, Long folderId);

	@Query("select p from ApprParticipant p where p.type in ?1 and p.deptId = ?2 order by p.id desc")
	List<ApprParticipant> findByTypeAndDept(Collection<ApprParticipant.Type> types, Long deptId);
}
