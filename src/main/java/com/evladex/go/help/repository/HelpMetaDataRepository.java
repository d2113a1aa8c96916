/*
 * Spring Data CRUD for help tables of contents, keyed by the locale string.
 */
package com.evladex.go.help.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.help.domain.HelpMetaData;

public interface HelpMetaDataRepository extends JpaRepository<HelpMetaData, String> {
}
