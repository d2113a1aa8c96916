/*
 * Holds one row of go_docs_favorites per user and favourite folder; the user's rows are read in
 * ascending sortOrder.
 */
package com.evladex.go.docs.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder a user keeps among his favourites, at its place.
 */
@Entity
@Table(name = "go_docs_favorites")
@Getter
@Setter
@NoArgsConstructor
public class DocsFavorite {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private Long folderId;

	/**
	 * The place among the user's favourites, ascending; rows left at the default 0 come first,
	 * with no fixed order among themselves.
	 */
	private int sortOrder;
}
