package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Something named by its id alone, as replies list what a bulk change touched.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class BaseModel {

	private Long id;
}
