package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.works.component.solr.FacetOptions.AggregationMethod;
import com.evladex.go.works.component.solr.FacetOptions.RangeOption;
import com.evladex.go.works.component.solr.FacetOptions.SortCriteria;
import com.evladex.go.works.component.solr.FacetOptions.SortDirection;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.model.AppletChartDataModel;
import com.evladex.go.works.domain.model.AppletComponentStatModel;

/**
 * Statistics of the documents a query finds: grouped by the value (or date range) of a field and
 * of a second one, a field aggregated per group. A field here is a cid, or status, docNo, creator
 * or createdAt.
 */
@Service
@Transactional(readOnly = true)
public class AppletDocStatWebService extends AppletBaseService {

	public List<AppletChartDataModel> stats(Long appletId, String wq, String groupByCid, String subGroupByCid, RangeOption rangeOption,
			RangeOption subRangeOption, AggregationMethod aggMethod, String aggCid, Integer limit, SortCriteria sort, SortDirection direction, Long userId) {
		Map<List<String>, List<Object>> groups = new LinkedHashMap<>();
		for (Map<String, Object> row : rows(appletId, wq, userId)) {
			groups.computeIfAbsent(Arrays.asList(group(row, groupByCid, rangeOption), group(row, subGroupByCid, subRangeOption)), key -> new ArrayList<>())
					.add(row.get(aggCid));
		}
		Comparator<AppletChartDataModel> order = sort == SortCriteria.VALUE ? Comparator.comparingDouble(AppletChartDataModel::getValue)
				: Comparator.comparing(data -> data.getGroup() + "\t" + data.getSubGroup());
		return groups.entrySet().stream().map(group -> new AppletChartDataModel(group.getKey().get(0), group.getKey().get(1), aggMethod.apply(group.getValue())))
				.sorted(direction == SortDirection.DESC ? order.reversed() : order).limit(limit).collect(Collectors.toList());
	}

	/** The count, sum, average, minimum and maximum of the numbers of the field. */
	public AppletComponentStatModel componentStats(Long appletId, String wq, String aggCid, Long userId) {
		DoubleSummaryStatistics numbers = rows(appletId, wq, userId).stream().map(row -> row.get(aggCid)).filter(Number.class::isInstance)
				.mapToDouble(value -> ((Number) value).doubleValue()).summaryStatistics();
		AppletComponentStatModel model = new AppletComponentStatModel();
		model.setCount(numbers.getCount());
		model.setSum(numbers.getSum());
		if (numbers.getCount() > 0) {
			model.setAvg(numbers.getAverage());
			model.setMin(numbers.getMin());
			model.setMax(numbers.getMax());
		}
		return model;
	}

	/** The documents q finds as rows (see AppletBaseService.row), if the user reads the applet. */
	public List<Map<String, Object>> rows(Long appletId, String q, Long userId) {
		Applet applet = getApplet(appletId, userId, Access.READ);
		return worksSearcher.find(appletId, q).stream().map(doc -> row(applet, doc)).collect(Collectors.toList());
	}

	/** The group of the row's value of the field: its date range when given (none without a field). */
	private static String group(Map<String, Object> row, String cid, RangeOption range) {
		if (cid == null) {
			return null;
		}
		Object value = row.get(cid);
		return value == null ? "" : range == null ? value.toString() : range.group(value.toString());
	}
}
