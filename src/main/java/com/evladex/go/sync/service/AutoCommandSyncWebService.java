/*
 * Takes a partner push. The company id is resolved through CompanyService and the sync type is
 * matched to a SyncQuery.QueryType by name. Each row is copied into a case-insensitive map before
 * SyncLegacyDbService.applyRows takes the rows. The result is logged with the partner's batch job
 * id, and any refused row turns the call into a BadRequestException once the other rows are
 * already in.
 */
package com.evladex.go.sync.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedCaseInsensitiveMap;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.sync.domain.SyncQuery;
import com.evladex.go.sync.domain.model.AllianceSyncBaseModel;

/**
 * Takes the rows the partner (alliance) system pushes, as a legacy sync takes a query's rows
 * (added or changed, never removed). When a row is refused the others still go in and the
 * answer is BadRequestException naming what was done.
 */
@Service
public class AutoCommandSyncWebService {

	private static final Logger log = LoggerFactory.getLogger(AutoCommandSyncWebService.class);

	@Autowired
	private CompanyService companyService;

	@Autowired
	private SyncLegacyDbService syncLegacyDbService;

	public void syncWithAutoCommand(AllianceSyncBaseModel model) {
		// A null model is treated as an unknown company, so the one NotFoundException covers both
		// cases.
		Company company = model == null ? null : companyService.getCompanyById(model.getCompanyId());
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		SyncQuery.QueryType type = null;
		// Case is ignored, so 'account' matches ACCOUNT; a type with no match leaves the variable
		// null.
		for (SyncQuery.QueryType each : SyncQuery.QueryType.values()) {
			if (each.name().equalsIgnoreCase(model.getSyncType())) {
				type = each;
			}
		}
		if (type == null) {
			throw new BadRequestException("unknown sync type: " + model.getSyncType());
		}
		// Keys are copied into LinkedCaseInsensitiveMap so that the upper-case column lookups in
		// applyRows match keys of any case; null data counts as no rows.
		List<Map<String, Object>> rows = (model.getData() == null ? java.util.Collections.<Map<String, Object>>emptyList() : model.getData()).stream()
				.map(row -> {
					Map<String, Object> map = new LinkedCaseInsensitiveMap<>();
					map.putAll(row);
					return map;
				}).collect(Collectors.toList());
		SyncLegacyDbService.Result result = syncLegacyDbService.applyRows(company, type, rows);
		log.info("[DOAS] sync job {} of company {}: {}", model.getSyncBatchJobId(), company.getId(), result);
		// Rows applied before a refusal stay applied; the exception text is Result.toString(),
		// counts and first error included.
		if (result.hasFailures()) {
			throw new BadRequestException(result.toString());
		}
	}
}
