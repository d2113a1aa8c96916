package com.evladex.go.works.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.component.solr.FacetOptions;
import com.evladex.go.works.domain.model.AppletCardQueryModel;
import com.evladex.go.works.domain.model.AppletCardViewModel;
import com.evladex.go.works.domain.model.AppletProcessModel;
import com.evladex.go.works.domain.model.AppletStatusModel;

/**
 * A card: a field aggregated over the documents a query finds (all, or those made within the
 * aggregation dates), and the same over what it compares with (those of them in a done status, or
 * those made within the compare dates).
 */
@Service
@Transactional(readOnly = true)
public class AppletCardWebService extends AppletBaseService {

	@Autowired
	private AppletDocStatWebService appletDocStatWebService;

	public AppletCardViewModel getCard(Long appletId, AppletCardQueryModel query) {
		List<Map<String, Object>> rows = appletDocStatWebService.rows(appletId, query.getWq(), userId());
		List<Map<String, Object>> aggregated = query.getAggRangeOption() == FacetOptions.AggRangeOption.CUSTOM
				? within(rows, query.getAggStartDate(), query.getAggEndDate()) : rows;
		List<Map<String, Object>> compared;
		if (query.getCompareRangeOption() == FacetOptions.CompareRangeOption.CUSTOM) {
			compared = within(rows, query.getCompareStartDate(), query.getCompareEndDate());
		} else {
			Set<String> done = WorksJson.read(appletRepository.findOne(appletId).getProcess(), AppletProcessModel.class).getStatuses().stream()
					.filter(AppletStatusModel::isDone).map(AppletStatusModel::getName).collect(Collectors.toSet());
			compared = aggregated.stream().filter(row -> done.contains(row.get("status"))).collect(Collectors.toList());
		}
		AppletCardViewModel card = new AppletCardViewModel();
		card.setTitle(query.getTitle());
		card.setColor(query.getColor());
		card.setMethod(query.getMethod());
		card.setValue(query.getMethod().apply(aggregated.stream().map(row -> row.get(query.getCid())).collect(Collectors.toList())));
		card.setCompareValue(query.getMethod().apply(compared.stream().map(row -> row.get(query.getCid())).collect(Collectors.toList())));
		return card;
	}

	/** The rows made from the start to the end day (a missing end open). */
	private static List<Map<String, Object>> within(List<Map<String, Object>> rows, Date start, Date end) {
		return rows.stream().filter(row -> (start == null || row.get("createdAt").toString().compareTo(String.format("%tF", start)) >= 0)
				&& (end == null || row.get("createdAt").toString().compareTo(String.format("%tF", end)) <= 0)).collect(Collectors.toList());
	}
}
