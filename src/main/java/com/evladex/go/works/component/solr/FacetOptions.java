package com.evladex.go.works.component.solr;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.DoubleSummaryStatistics;
import java.util.List;

/**
 * How the statistics, cards and data tables group and aggregate the documents a query finds in the
 * works index.
 */
public final class FacetOptions {

	private FacetOptions() {
	}

	/** The group a date value (yyyy-MM-dd...) falls in. */
	public enum RangeOption {
		DAY, WEEK, MONTH, YEAR;

		public String group(String date) {
			if (date.length() < 10) {
				return date;
			}
			switch (this) {
			case WEEK:
				LocalDate day = LocalDate.parse(date.substring(0, 10));
				return String.format("%d-W%02d", day.get(IsoFields.WEEK_BASED_YEAR), day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
			case MONTH:
				return date.substring(0, 7);
			case YEAR:
				return date.substring(0, 4);
			default:
				return date.substring(0, 10);
			}
		}
	}

	/** How a group's values become one number: COUNT counts the documents, the others take the numbers among them. */
	public enum AggregationMethod {
		COUNT, SUM, AVG, MIN, MAX;

		public double apply(List<Object> values) {
			if (this == COUNT) {
				return values.size();
			}
			DoubleSummaryStatistics numbers = values.stream().filter(Number.class::isInstance).mapToDouble(value -> ((Number) value).doubleValue())
					.summaryStatistics();
			if (numbers.getCount() == 0) {
				return 0;
			}
			return this == SUM ? numbers.getSum() : this == AVG ? numbers.getAverage() : this == MIN ? numbers.getMin() : numbers.getMax();
		}
	}

	/** Groups in the order of their names (INDEX) or of their values. */
	public enum SortCriteria {
		INDEX, VALUE
	}

	public enum SortDirection {
		ASC, DESC
	}

	/** The documents a card aggregates: all, or those made from its start to its end date. */
	public enum AggRangeOption {
		ALL, CUSTOM
	}

	/** What a card compares with: its documents in a done status, or those made within the compare dates. */
	public enum CompareRangeOption {
		DONE, CUSTOM
	}
}
