package com.evladex.go.store.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's answer to the terms of use of the store (no product) or of one product.
 */
@Entity
@Table(name = "go_store_user_terms")
@Getter
@Setter
@NoArgsConstructor
public class StoreUserTerm {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long userId;

	private Long productId;

	private boolean agreed;

	private Date updatedAt = new Date();
}
