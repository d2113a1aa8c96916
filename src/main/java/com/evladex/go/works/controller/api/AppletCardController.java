/*
 * Builds the data for an applet's summary card. It turns query parameters into an
 * AppletCardQueryModel, asks AppletCardWebService for the card and wraps the result. Optional text
 * dates are parsed into Date values first. Any failure while parsing or while the service builds
 * the card is reported to the client as a bad request.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.component.solr.FacetOptions;
import com.evladex.go.works.domain.model.AppletCardQueryModel;
import com.evladex.go.works.domain.model.AppletCardViewModel;
import com.evladex.go.works.service.AppletCardWebService;

import java.beans.ConstructorProperties;
import java.text.ParseException;
import java.util.Date;

import lombok.AllArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Lombok generates the constructor for the single final service field. ConstructorProperties names
 * its parameter for injection.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appletCardWebService"})))
@Controller
public class AppletCardController extends ApiBaseController {

	private final AppletCardWebService appletCardWebService;

	// Missing options fall back to color 1, SUM, ALL and DONE. Enum values are converted from
	// their names while Spring binds the parameters, so an unknown name fails before the method
	// body runs and is not wrapped by the catch below.
	@RequestMapping(value = "/works/applet/{appletId}/card", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<AppletCardViewModel> getCard(@PathVariable final Long appletId,
														@RequestParam final String cid,
														@RequestParam(required = false) final String title,
														@RequestParam(required = false, defaultValue = "1") final int color,
														@RequestParam(required = false, defaultValue = "SUM") final FacetOptions.AggregationMethod method,
														@RequestParam(required = false, defaultValue = "ALL") final FacetOptions.AggRangeOption aggRangeOption,
														@RequestParam(required = false, defaultValue = "DONE") final FacetOptions.CompareRangeOption compareRangeOption,
														@RequestParam(required = false) final String aggStartDate,
														@RequestParam(required = false) final String aggEndDate,
														@RequestParam(required = false) final String compareStartDate,
														@RequestParam(required = false) final String compareEndDate,
														@RequestParam(required = false, value = "q") final String wq) {
		// Catches every exception, including ParseException from toDate and anything the service
		// throws, and rethrows it as BadRequestException.
		try {
			AppletCardViewModel result = appletCardWebService.getCard(appletId, AppletCardQueryModel.builder()
					.cid(cid)
					.title(title)
					.color(color)
					.method(method)
					.aggRangeOption(aggRangeOption)
					.compareRangeOption(compareRangeOption)
					.aggStartDate(toDate(aggStartDate))
					.aggEndDate(toDate(aggEndDate))
					.compareStartDate(toDate(compareStartDate))
					.compareEndDate(toDate(compareEndDate))
					.wq(wq)
					.build());

			return buildResponse(result);
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}

	// A null or blank value gives null, so an omitted date leaves that builder field unset.
	// Otherwise the trimmed text is parsed with the single pattern yyyy-MM-dd, and text such as
	// "abc" throws ParseException.
	private Date toDate(final String date) throws ParseException {
		if (StringUtils.isBlank(date)) {
			return null;
		}

		return DateUtils.parseDate(date.trim(), new String[] {"yyyy-MM-dd"});
	}
}
