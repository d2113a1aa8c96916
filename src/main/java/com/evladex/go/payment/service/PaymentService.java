package com.evladex.go.payment.service;

import java.util.Map;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.payment.domain.PaymentPartner;
import com.evladex.go.payment.domain.model.MetaModel;
import com.evladex.go.payment.domain.model.PartnerModel;
import com.evladex.go.payment.repository.PaymentPartnerRepository;

/**
 * The company's billing as the payment service keeps it (system setting "payment_api_url", by
 * default a payment service on this machine), shown to the admins who pay.
 */
@Service
@Transactional(readOnly = true)
public class PaymentService {

	public static final String PAYMENT_API_URL = "payment_api_url";
	static final String DEFAULT_PAYMENT_API_URL = "http://localhost:18093";

	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private UserService userService;
	@Autowired
	private CompanyService companyService;
	@Autowired
	private ConfigProvider configProvider;
	@Autowired
	private PaymentPartnerRepository partnerRepository;

	/**
	 * The payment page's data for an admin of the company, with the billing state asked of the
	 * payment service.
	 *
	 * @throws UnauthorizedException (Shiro's, which the user and the admin controllers both answer with 403) when the user is not an admin
	 */
	@SuppressWarnings("unchecked")
	public MetaModel getMetaDataModel(Long userId) {
		User user = userService.get(userId);
		if (!userService.hasRole(user, Constants.ROLE_NAME_DOMAIN_ADMIN) && !userService.hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException("only admins pay for the service");
		}
		Company company = companyService.getCompany(user.getCompanyId());
		String paymentApiUrl = StringUtil.nvl(configProvider.getServiceConfig(PAYMENT_API_URL), DEFAULT_PAYMENT_API_URL);
		Map<String, Object> billing;
		try {
			billing = restTemplate.getForObject(paymentApiUrl + "/v1/billing/{uuid}", Map.class, company.getUuid());
		} catch (RestClientException e) {
			throw new BaseException("the payment service did not answer: " + e.getMessage(), e);
		}
		MetaModel meta = new MetaModel();
		meta.setCompanyUuid(company.getUuid());
		meta.setCompanyName(company.getName());
		meta.setSiteUrl(company.getSiteUrl());
		meta.setUserId(user.getId());
		meta.setUserName(user.getName());
		meta.setEmail(user.getEmail());
		meta.setPaymentUrl(paymentApiUrl + "/pay/" + company.getUuid());
		meta.setStatus(billing == null ? null : (String) billing.get("status"));
		return meta;
	}

	/**
	 * @throws NotFoundException when the company buys directly, through no partner
	 */
	public PartnerModel getPartner(Long companyId) {
		PaymentPartner partner = partnerRepository.findByCompanyId(companyId);
		if (partner == null) {
			throw new NotFoundException("the company has no partner");
		}
		PartnerModel model = new PartnerModel();
		model.setName(partner.getName());
		model.setPhone(partner.getPhone());
		model.setEmail(partner.getEmail());
		model.setHomepage(partner.getHomepage());
		return model;
	}
}
