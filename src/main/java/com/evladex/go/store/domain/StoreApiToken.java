package com.evladex.go.store.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A token handed out in a product's SSO data; the store asks back whether it is valid.
 */
@Entity
@Table(name = "go_store_api_tokens")
@Getter
@Setter
@NoArgsConstructor
public class StoreApiToken {

	@Id
	private String token;

	private Long companyId;

	private Long userId;

	private Long productId;

	private Date expiresAt;
}
