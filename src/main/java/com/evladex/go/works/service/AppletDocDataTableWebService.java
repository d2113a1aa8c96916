package com.evladex.go.works.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.solr.FacetOptions;
import com.evladex.go.works.domain.model.AppletDataTableQueryModel;
import com.evladex.go.works.domain.model.AppletTableDataViewModel;

/**
 * A data table: the statistic of a field per value of another, its rows in the order of their
 * values; subQuery narrows the documents of the query further.
 */
@Service
@Transactional(readOnly = true)
public class AppletDocDataTableWebService extends AppletBaseService {

	@Autowired
	private AppletDocStatWebService appletDocStatWebService;

	public AppletTableDataViewModel getAppletDataModel(Long appletId, AppletDataTableQueryModel query, String subQuery) {
		AppletTableDataViewModel table = new AppletTableDataViewModel();
		String q = (query.getWq() == null ? "" : query.getWq()) + " " + (subQuery == null ? "" : subQuery);
		table.setRows(appletDocStatWebService.stats(appletId, q, query.getStandardCid(), null, query.getRangeOption(), null, query.getAggMethod(),
				query.getCalculateCid(), query.getRowCount(), FacetOptions.SortCriteria.VALUE, query.getDirection(), userId()));
		return table;
	}
}
