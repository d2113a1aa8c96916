package com.evladex.go.docs.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import com.evladex.go.core.domain.Identifiable;
import com.evladex.go.core.domain.User;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of the company's documents library, in the tree of its folders. A folder that needs
 * approval keeps a new document waiting until one of its approvers approves it.
 */
@Entity
@Table(name = "go_docs_folders")
@Getter
@Setter
@NoArgsConstructor
public class CompanyDocsFolder implements Identifiable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long parentId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parentId", insertable = false, updatable = false)
	private CompanyDocsFolder parent;

	@OneToMany(mappedBy = "parent", fetch = FetchType.EAGER)
	@OrderBy("sortOrder, id")
	private List<CompanyDocsFolder> children = new ArrayList<>();

	private String name;

	@Column(length = 4000)
	private String description;

	private int sortOrder;

	private boolean approval;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_docs_folder_approvers", joinColumns = @JoinColumn(name = "folderId"))
	@Column(name = "userId")
	private Set<Long> approverIds = new HashSet<>();

	/** The folders under this one, at every depth, that the user reads as any user of the company does. */
	public List<CompanyDocsFolder> getNormalReadableChildren(User user) {
		List<CompanyDocsFolder> folders = new ArrayList<>();
		for (CompanyDocsFolder child : children) {
			if (child.getCompanyId().equals(user.getCompanyId())) {
				folders.add(child);
				folders.addAll(child.getNormalReadableChildren(user));
			}
		}
		return folders;
	}
}
