/*
 * Lists store products with the company's registration state, keeps company settings and the
 * system-wide open/closed switch, and sends registration, cancel and SSO requests to the app store
 * through StoreApiClient. Registration and cancel each run in two steps. A generate method checks
 * the store admin and the product state and returns a registration without saving it; the matching
 * apply method posts it, maps the store's answer to a new status and saves it. SSO first saves a
 * short-lived token for the session user, then posts the user's and company's data with it.
 */
package com.evladex.go.store.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.store.domain.StoreActivityLog;
import com.evladex.go.store.domain.StoreApiToken;
import com.evladex.go.store.domain.StoreConfig;
import com.evladex.go.store.domain.StoreProduct;
import com.evladex.go.store.domain.StoreRegistration;
import com.evladex.go.store.domain.StoreRegistration.Status;
import com.evladex.go.store.domain.model.StoreApplyApiModel;
import com.evladex.go.store.domain.model.StoreApplyResultModel;
import com.evladex.go.store.domain.model.StoreApplyWebModel;
import com.evladex.go.store.domain.model.StoreConfigModel;
import com.evladex.go.store.domain.model.StoreProductModel;
import com.evladex.go.store.domain.model.StoreQueryModel;
import com.evladex.go.store.domain.model.StoreServiceConfigModel;
import com.evladex.go.store.repository.StoreActivityLogRepository;
import com.evladex.go.store.repository.StoreApiTokenRepository;
import com.evladex.go.store.repository.StoreConfigRepository;
import com.evladex.go.store.repository.StoreProductRepository;
import com.evladex.go.store.repository.StoreRegistrationRepository;

/**
 * The store as the users and admins of a company see it: the products and their registration
 * state, applications to the app store (registration, cancel, SSO), settings and activity logs.
 * A product is in use only once the store approved its registration, that is, once it was paid.
 */
@Service
@Transactional
public class StoreWebService {

	/** System setting: "off" closes the store to all companies. */
	static final String STORE_USE = "store_use";
	/**
	 * Lifetime of an SSO token in minutes; generateSSOData turns it into 10 * 60000 = 600000 ms.
	 */
	static final long SSO_TOKEN_MINUTES = 10;

	@Autowired
	private StoreProductRepository productRepository;
	@Autowired
	private StoreRegistrationRepository registrationRepository;
	@Autowired
	private StoreConfigRepository configRepository;
	@Autowired
	private StoreActivityLogRepository activityLogRepository;
	@Autowired
	private StoreApiTokenRepository apiTokenRepository;
	@Autowired
	private StoreAdminService storeAdminService;
	@Autowired
	private StoreApiClient storeApiClient;
	@Autowired
	private UserService userService;
	@Autowired
	private CompanyService companyService;
	@Autowired
	private ConfigProvider configProvider;
	@Autowired
	private SessionContext sessionContext;

	/** The company's products in use. */
	@Transactional(readOnly = true)
	public List<StoreProductModel> getMyProducts(StoreQueryModel params, Long companyId) {
		// Keeps only products whose registration reports active; unlike getAllProducts, this does
		// not check whether the store is open.
		return getProducts(params, companyId).stream().filter(StoreProductModel::isActive).collect(Collectors.toList());
	}

	/** Every product of the store, while the store is open. */
	@Transactional(readOnly = true)
	public List<StoreProductModel> getAllProducts(StoreQueryModel params, Long companyId) {
		// A closed store gives an empty list, not an error.
		return getStoreServiceConfig().isUse() ? getProducts(params, companyId) : new ArrayList<>();
	}

	private List<StoreProductModel> getProducts(StoreQueryModel params, Long companyId) {
		// Registrations are keyed by product id for lookup per product; Collectors.toMap throws
		// IllegalStateException if the company has two registrations of one product.
		Map<Long, StoreRegistration> registrations = registrationRepository.findByCompanyId(companyId).stream()
				.collect(Collectors.toMap(StoreRegistration::getProductId, r -> r));
		// Keeps the repository's name order. A null params, or an empty category or keyword, skips
		// that filter. The category must match exactly, but the keyword only has to appear in the
		// name or the code, ignoring case, so "cal" finds a product named "Calendar".
		return productRepository.findAllByOrderByNameAsc().stream()
				.filter(p -> params == null || StringUtil.isEmpty(params.getCategory()) || params.getCategory().equals(p.getCategory()))
				.filter(p -> params == null || StringUtil.isEmpty(params.getKeyword()) || StringUtil.containsIgnoreCase(p.getName(), params.getKeyword())
						|| StringUtil.containsIgnoreCase(p.getCode(), params.getKeyword()))
				.map(p -> toModel(p, registrations.get(p.getId())))
				.collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public StoreProductModel getProductByCode(String code, Long companyId) {
		StoreProduct product = getProduct(code);
		// An unknown code throws NotFoundException before the registration lookup; no registration
		// gives status NONE.
		return toModel(product, registrationRepository.findByCompanyIdAndProductId(companyId, product.getId()));
	}

	@Transactional(readOnly = true)
	public List<StoreConfigModel> getConfigs(Long companyId) {
		return configRepository.findByCompanyIdOrderByNameAsc(companyId).stream()
				.map(c -> new StoreConfigModel(c.getName(), c.getValue())).collect(Collectors.toList());
	}

	/** Sets one setting of the company; only store admins may. */
	public void saveConfig(StoreConfigModel model, Long companyId) {
		// The admin check uses the session user, not an argument.
		checkStoreAdmin(sessionContext.getSessionUserId());
		if (model == null || StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException("a config needs a name");
		}
		// Upserts by company and name: an existing setting keeps its row, and only its value
		// changes.
		StoreConfig config = configRepository.findByCompanyIdAndName(companyId, model.getName());
		if (config == null) {
			config = new StoreConfig();
			config.setCompanyId(companyId);
			config.setName(model.getName());
		}
		config.setValue(model.getValue());
		configRepository.save(config);
	}

	@Transactional(readOnly = true)
	public StoreServiceConfigModel getStoreServiceConfig() {
		// Only the value "off", in any case, closes the store. "on", any other text or an unset
		// (null) setting leaves it open, since equalsIgnoreCase(null) is false.
		return new StoreServiceConfigModel(!"off".equalsIgnoreCase(configProvider.getServiceConfig(STORE_USE)));
	}

	/** Applies to every company, so only a system admin may change it. */
	public void saveStoreServiceConfig(StoreServiceConfigModel model) {
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException("only a system admin changes the store service");
		}
		// Stored as "on" or "off", the two values getStoreServiceConfig reads.
		configProvider.saveServiceConfig(STORE_USE, model.isUse() ? "on" : "off");
	}

	/**
	 * The company's registration of the product, ready to be applied for.
	 *
	 * @throws UnauthorizedException when the user is no store admin
	 * @throws BadRequestException when the store is closed or the product was already applied for
	 */
	@Transactional(readOnly = true)
	public StoreRegistration generateRegRegistration(Long userId, StoreApplyWebModel model) {
		// Nothing is saved here because the transaction is read-only; saving the returned
		// registration happens in applyRegistration.
		checkStoreAdmin(userId);
		if (!getStoreServiceConfig().isUse()) {
			throw new BadRequestException("the store is closed");
		}
		// Loads the company's registration or makes an unsaved one; isApplicable decides whether
		// its current status may be applied for.
		StoreRegistration registration = getRegistration(userId, model);
		if (!registration.isApplicable()) {
			throw new BadRequestException("the product is already " + registration.getStatus());
		}
		registration.setApplicantId(userId);
		return registration;
	}

	/** Sends the registration to the store; it stays unpaid until the store approves it. */
	public StoreApplyResultModel applyRegistration(Long userId, StoreRegistration registration) {
		// None of generateRegRegistration's checks run here. The registration's company and
		// product are posted with this user as the applicant.
		Map<String, Object> answer = apply("/v1/registrations", userId, registration);
		// UNPAID or WAITING makes it UNPAID, APPROVED makes it ACTIVE and REJECTED makes it
		// REJECTED; any other answer throws before the status is set.
		registration.setStatus(answerStatus(answer, Status.UNPAID, Status.ACTIVE, Status.REJECTED));
		return save(registration, answer);
	}

	/**
	 * @throws BadRequestException when the product is not in use
	 */
	@Transactional(readOnly = true)
	public StoreRegistration generateCancelRegistration(Long userId, StoreApplyWebModel model) {
		checkStoreAdmin(userId);
		StoreRegistration registration = getRegistration(userId, model);
		// Only an ACTIVE registration can be canceled; any other status is refused.
		if (registration.getStatus() != Status.ACTIVE) {
			throw new BadRequestException("the product is not in use");
		}
		registration.setApplicantId(userId);
		return registration;
	}

	/** Sends the cancel to the store; the product stays in use until the store confirms it. */
	public StoreApplyResultModel applyCancel(Long userId, StoreRegistration registration) {
		Map<String, Object> answer = apply("/v1/cancellations", userId, registration);
		// For a cancel, UNPAID or WAITING gives CANCEL_WAITING and APPROVED gives CANCELED.
		// REJECTED returns it to ACTIVE, so a refused cancel leaves the product in use.
		registration.setStatus(answerStatus(answer, Status.CANCEL_WAITING, Status.CANCELED, Status.ACTIVE));
		return save(registration, answer);
	}

	/** Opens the product for the session user: its SSO data go to the store. */
	public void applySSO(StoreApplyWebModel model) {
		// A null model passes a null id, which generateSSOData turns into NotFoundException.
		storeApiClient.post("/v1/sso", generateSSOData(model == null ? null : model.getStoreProductId()));
	}

	/**
	 * The session user's SSO data for a product the company uses, with a new short-lived token.
	 *
	 * @throws UnauthorizedException when the company does not use (has not paid for) the product
	 */
	public StoreApplyApiModel generateSSOData(Long storeProductId) {
		// The user comes from the session, so the token and data are the session user's, not an
		// argument's.
		User user = userService.get(sessionContext.getSessionUserId());
		StoreProduct product = storeProductId == null ? null : productRepository.findOne(storeProductId);
		if (product == null) {
			throw new NotFoundException("no such product");
		}
		// A product without an SSO URL cannot be opened this way, whatever its registration.
		if (StringUtil.isEmpty(product.getSsoUrl())) {
			throw new BadRequestException("the product has no single sign-on");
		}
		StoreRegistration registration = registrationRepository.findByCompanyIdAndProductId(user.getCompanyId(), product.getId());
		// A missing registration and one that is not active are both refused.
		if (registration == null || !registration.isActive()) {
			throw new UnauthorizedException("the company does not use the product");
		}
		StoreApiToken token = new StoreApiToken();
		// The token value is a random UUID string. Each call saves a new row and leaves earlier
		// tokens as they are.
		token.setToken(UUID.randomUUID().toString());
		token.setCompanyId(user.getCompanyId());
		token.setUserId(user.getId());
		token.setProductId(product.getId());
		// Uses long arithmetic: now plus 10 * 60000 ms, so the token expires ten minutes from now.
		token.setExpiresAt(new Date(System.currentTimeMillis() + SSO_TOKEN_MINUTES * 60000));
		// Saved before the data are returned, so the token is stored by the time applySSO posts
		// it.
		apiTokenRepository.save(token);

		Company company = companyService.getCompany(user.getCompanyId());
		StoreApplyApiModel data = new StoreApplyApiModel();
		data.setStoreProductId(product.getId());
		data.setProductCode(product.getCode());
		data.setSsoUrl(product.getSsoUrl());
		data.setCompanyUuid(company.getUuid());
		data.setCompanyName(company.getName());
		data.setSiteUrl(company.getSiteUrl());
		data.setLoginId(user.getLoginId());
		data.setUserName(user.getName());
		data.setEmail(user.getEmail());
		data.setApiToken(token.getToken());
		data.setExpiresAt(token.getExpiresAt());
		return data;
	}

	public void logDetailViewActivity(Long userId, String code) {
		// Only checks that the code exists, throwing NotFoundException if it does not; banner logs
		// skip this check.
		getProduct(code);
		log(userId, StoreActivityLog.Activity.DETAIL_VIEW, code, null);
	}

	public void logBannerActivity(Long userId, String code, String bannerType) {
		log(userId, StoreActivityLog.Activity.BANNER, code, bannerType);
	}

	private void log(Long userId, StoreActivityLog.Activity activity, String code, String bannerType) {
		StoreActivityLog log = new StoreActivityLog();
		log.setUserId(userId);
		// The log's company is the user's current company, looked up on each call.
		log.setCompanyId(userService.get(userId).getCompanyId());
		log.setActivity(activity);
		log.setProductCode(code);
		log.setBannerType(bannerType);
		activityLogRepository.save(log);
	}

	private void checkStoreAdmin(Long userId) {
		if (!storeAdminService.isStoreAdmin(userId)) {
			throw new UnauthorizedException("only a store admin applies for products");
		}
	}

	private StoreProduct getProduct(String code) {
		StoreProduct product = productRepository.findByCode(code);
		if (product == null) {
			throw new NotFoundException("no such product: " + code);
		}
		return product;
	}

	private StoreRegistration getRegistration(Long userId, StoreApplyWebModel model) {
		Long companyId = userService.get(userId).getCompanyId();
		// Also throws NotFoundException for a null model or id, before any registration lookup.
		if (model == null || model.getStoreProductId() == null || !productRepository.exists(model.getStoreProductId())) {
			throw new NotFoundException("no such product");
		}
		StoreRegistration registration = registrationRepository.findByCompanyIdAndProductId(companyId, model.getStoreProductId());
		// A missing registration gives a new, unsaved one for the user's company and the product.
		return registration == null ? new StoreRegistration(companyId, model.getStoreProductId()) : registration;
	}

	private Map<String, Object> apply(String path, Long userId, StoreRegistration registration) {
		User user = userService.get(userId);
		Map<String, Object> body = new LinkedHashMap<>();
		// LinkedHashMap keeps this key order in the body: the registration's company uuid, the
		// product code, then the applicant's email.
		body.put("companyUuid", companyService.getCompany(registration.getCompanyId()).getUuid());
		body.put("productCode", productRepository.findOne(registration.getProductId()).getCode());
		body.put("applicant", user.getEmail());
		return storeApiClient.post(path, body);
	}

	/** The state the store's answer "status" leads to: UNPAID or WAITING, APPROVED, REJECTED. */
	private static Status answerStatus(Map<String, Object> answer, Status waiting, Status approved, Status rejected) {
		// A null answer or a missing status falls through to the exception below.
		Object status = answer == null ? null : answer.get("status");
		if ("APPROVED".equals(status)) {
			return approved;
		}
		if ("REJECTED".equals(status)) {
			return rejected;
		}
		if ("UNPAID".equals(status) || "WAITING".equals(status)) {
			return waiting;
		}
		// Thrown inside the caller's setStatus argument, so neither the status nor the stored row
		// changes.
		throw new BaseException("the app store answered an unknown status: " + status);
	}

	private StoreApplyResultModel save(StoreRegistration registration, Map<String, Object> answer) {
		// A non-null applyId is stored as text through String.valueOf, so a numeric 42 becomes
		// "42". The answer is never null here, because answerStatus would already have thrown.
		registration.setStoreApplyId(answer.get("applyId") == null ? null : String.valueOf(answer.get("applyId")));
		// The payment link is kept only while the registration is UNPAID; every other status
		// clears it.
		registration.setPaymentUrl(registration.getStatus() == Status.UNPAID ? (String) answer.get("paymentUrl") : null);
		registration.setMessage((String) answer.get("message"));
		registration.setUpdatedAt(new Date());
		// Uses the entity that save returns, so a new registration's generated id reaches the
		// result.
		registration = registrationRepository.save(registration);

		StoreApplyResultModel result = new StoreApplyResultModel();
		result.setRegistrationId(registration.getId());
		// Looks the product up again to report its code.
		result.setProductCode(productRepository.findOne(registration.getProductId()).getCode());
		result.setStatus(registration.getStatus().name());
		result.setPaymentUrl(registration.getPaymentUrl());
		result.setMessage(registration.getMessage());
		return result;
	}

	private static StoreProductModel toModel(StoreProduct product, StoreRegistration registration) {
		StoreProductModel model = new StoreProductModel();
		model.setId(product.getId());
		model.setCode(product.getCode());
		model.setName(product.getName());
		model.setCategory(product.getCategory());
		model.setDescription(product.getDescription());
		model.setPrice(product.getPrice());
		// sso is true when the product has any SSO URL.
		model.setSso(StringUtil.isNotEmpty(product.getSsoUrl()));
		// No registration shows NONE; otherwise the stored status name is shown.
		model.setStatus(registration == null ? Status.NONE.name() : registration.getStatus().name());
		// active is false when there is no registration; otherwise it is the registration's own
		// isActive.
		model.setActive(registration != null && registration.isActive());
		return model;
	}
}
