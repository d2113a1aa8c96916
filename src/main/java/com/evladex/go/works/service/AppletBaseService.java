package com.evladex.go.works.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.common.exception.v2.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.component.solr.WorksSearcher;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletConfig;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletBaseModel;
import com.evladex.go.works.domain.model.AppletBlindConfigModel;
import com.evladex.go.works.domain.model.AppletDocModel;
import com.evladex.go.works.domain.model.AppletDocSessionModel;
import com.evladex.go.works.domain.model.AppletFieldModel;
import com.evladex.go.works.domain.model.AppletFormModel;
import com.evladex.go.works.domain.model.AppletIntegrationConfigModel;
import com.evladex.go.works.domain.model.AppletProcessModel;
import com.evladex.go.works.domain.model.AppletShareModel;
import com.evladex.go.works.domain.model.AppletStatusModel;
import com.evladex.go.works.domain.model.AppletViewWithDocNoConfigModel;
import com.evladex.go.works.domain.model.SimpleAppletModel;
import com.evladex.go.works.domain.model.WorksAdminModel;
import com.evladex.go.works.repository.AppletActivityRepository;
import com.evladex.go.works.repository.AppletConfigRepository;
import com.evladex.go.works.repository.AppletDocRepository;
import com.evladex.go.works.repository.AppletRepository;

/**
 * What the works services share: the applets with the access a user has to them (see
 * AppletShareModel; the company's works admins manage every applet), the forms, the documents as
 * their readers see them, their checks and their paging, and attachments.
 */
public abstract class AppletBaseService {

	public enum Access {
		READ, WRITE, MANAGE
	}

	protected static final String DEFAULT_TEMPLATE = "DEFAULT";
	static final String CUSTOM_TEMPLATE = "CUSTOM";
	static final String PUBLIC = "PUBLIC";

	@Autowired protected AppletRepository appletRepository;
	@Autowired protected AppletDocRepository appletDocRepository;
	@Autowired protected AppletActivityRepository appletActivityRepository;
	@Autowired protected AppletConfigRepository appletConfigRepository;
	@Autowired protected CompanyConfigManager companyConfigManager;
	@Autowired protected WorksIndexImportService worksIndexImportService;
	@Autowired protected WorksSearcher worksSearcher;
	@Autowired protected AttachFileHelper attachFileHelper;
	@Autowired protected UserService userService;
	@Autowired protected SessionContext sessionContext;

	/** The user the services act for where no one signed in (see as), else none. */
	private static final ThreadLocal<User> ACTOR = new ThreadLocal<>();

	protected Long userId() {
		return ACTOR.get() == null ? sessionContext.getSessionUserId() : ACTOR.get().getId();
	}

	protected Long companyId() {
		return ACTOR.get() == null ? sessionContext.getSessionCompanyId() : ACTOR.get().getCompanyId();
	}

	/** Does the work as the user, as if he had signed in (the Open APIs act for the token's user). */
	protected <T> T as(Long userId, Supplier<T> work) {
		User user = userId == null ? null : userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		User before = ACTOR.get();
		ACTOR.set(user);
		try {
			return work.get();
		} finally {
			ACTOR.set(before);
		}
	}

	protected Applet getApplet(Long appletId, Access access) {
		return getApplet(appletId, userId(), access);
	}

	/** The applet of the user's company (not deleted, not a template) if he has the access to it. */
	protected Applet getApplet(Long appletId, Long userId, Access access) {
		Applet applet = appletId == null ? null : appletRepository.findOne(appletId);
		User user = userService.get(userId);
		if (applet == null || applet.isDeleted() || applet.getTemplateType() != null || user == null || !applet.getCompanyId().equals(user.getCompanyId())) {
			throw new NotFoundException("applet not found: " + appletId);
		}
		if (!can(applet, userId, access)) {
			throw new UnauthorizedException("no " + access + " access to the applet " + appletId);
		}
		return applet;
	}

	protected boolean can(Applet applet, Long userId, Access access) {
		AppletShareModel share = WorksJson.read(applet.getShare(), AppletShareModel.class);
		if (userId.equals(applet.getCreatorId()) || share.getManagerIds().contains(userId) || getWorksConfig(applet.getCompanyId()).getAdminIds().contains(userId)) {
			return true;
		}
		if (access == Access.MANAGE) {
			return false;
		}
		return share.isAllWrite() || share.getWriterIds().contains(userId)
				|| access == Access.READ && (share.isAllRead() || share.getReaderIds().contains(userId));
	}

	/** The applets of the user's company he has the access to. */
	protected List<Applet> getApplets(Access access) {
		Long userId = userId();
		return appletRepository.findByCompanyIdAndDeletedFalseAndTemplateTypeIsNullOrderByIdAsc(companyId()).stream()
				.filter(applet -> can(applet, userId, access)).collect(Collectors.toList());
	}

	public WorksAdminModel getWorksConfig(Long companyId) {
		return WorksJson.read((String) companyConfigManager.getConfig(companyId, DefinedCompanyConfig.WORKS), WorksAdminModel.class);
	}

	/** The document, if the user has the access to its applet. */
	protected AppletDoc getDoc(Long docId, Long userId, Access access) {
		AppletDoc doc = docId == null ? null : appletDocRepository.findOne(docId);
		if (doc == null) {
			throw new NotFoundException("document not found: " + docId);
		}
		getApplet(doc.getAppletId(), userId, access);
		return doc;
	}

	/** A setting of the type: of the user when userId is given. */
	protected AppletConfig getConfig(Long configId, AppletConfig.Type type, Long userId) {
		AppletConfig config = configId == null ? null : appletConfigRepository.findOne(configId);
		if (config == null || config.getType() != type || userId != null && !userId.equals(config.getUserId())) {
			throw new NotFoundException(type + " not found: " + configId);
		}
		return config;
	}

	/** The cids of the consumer's fields that link documents of the producer applet. */
	protected List<String> linkCids(Applet consumer, Long producerAppletId) {
		return form(consumer, null).getFields().stream().filter(field -> "applet".equals(field.getType()) && producerAppletId.equals(field.getAppletId()))
				.map(AppletFieldModel::getCid).collect(Collectors.toList());
	}

	/** The ids of the producer's documents that the consumer's document links. */
	protected Set<Long> linkedDocIds(Applet consumer, AppletDoc doc, Long producerAppletId) {
		Map<String, Object> values = WorksJson.readMap(doc.getDocValues());
		Set<Long> ids = new HashSet<>();
		for (String cid : linkCids(consumer, producerAppletId)) {
			if (values.get(cid) instanceof List) {
				((List<?>) values.get(cid)).forEach(id -> ids.add(Long.valueOf(id.toString())));
			}
		}
		return ids;
	}

	/** The applets the user reads that link documents of the producer. */
	protected List<Applet> getConsumers(Long producerAppletId) {
		return getApplets(Access.READ).stream().filter(applet -> !linkCids(applet, producerAppletId).isEmpty()).collect(Collectors.toList());
	}

	/** The producer applet, if the consumer links its documents and it lets others link them. */
	protected Applet getProducer(Applet consumer, Long producerAppletId) {
		Applet producer = producerAppletId == null ? null : appletRepository.findOne(producerAppletId);
		if (producer == null || producer.isDeleted() || linkCids(consumer, producerAppletId).isEmpty()
				|| !WorksJson.read(producer.getIntegration(), AppletIntegrationConfigModel.class).isOpen()) {
			throw new NotFoundException("the applet " + consumer.getId() + " does not link the applet " + producerAppletId);
		}
		return producer;
	}

	/** A producer's document as its consumers see it: the values of the fields it shows them. */
	protected AppletDocModel exposed(Applet producer, AppletDocModel model) {
		model.getValues().keySet().retainAll(WorksJson.read(producer.getIntegration(), AppletIntegrationConfigModel.class).getFieldCids());
		return model;
	}

	/** The templates of the user's company he sees: the default ones, his own and the public custom ones. */
	protected List<Applet> getTemplates() {
		Long companyId = companyId();
		List<Applet> templates = new ArrayList<>(appletRepository.findByCompanyIdAndTemplateTypeOrderByIdAsc(companyId, DEFAULT_TEMPLATE));
		appletRepository.findByCompanyIdAndTemplateTypeOrderByIdAsc(companyId, CUSTOM_TEMPLATE).stream()
				.filter(template -> userId().equals(template.getCreatorId()) || PUBLIC.equals(template.getPublicConfig())).forEach(templates::add);
		return templates;
	}

	protected Applet getTemplate(Long templateId) {
		return getTemplates().stream().filter(template -> template.getId().equals(templateId)).findFirst()
				.orElseThrow(() -> new NotFoundException("template not found: " + templateId));
	}

	/** The applet's base settings into the model (an AppletBaseModel or one extending it). */
	protected <T extends AppletBaseModel> T fill(T model, Applet applet) {
		Long userId = userId();
		model.setId(applet.getId());
		model.setName(applet.getName());
		model.setIcon(applet.getIcon());
		model.setDescription(applet.getDescription());
		model.setCreator(user(applet.getCreatorId()));
		model.setCreatedAt(applet.getCreatedAt());
		model.setUpdatedAt(applet.getUpdatedAt());
		if (applet.getTemplateType() == null) {
			model.setFavorite(favorites(userId).stream().anyMatch(favorite -> favorite.getAppletId().equals(applet.getId())));
			model.setWritable(can(applet, userId, Access.WRITE));
			model.setManageable(can(applet, userId, Access.MANAGE));
		}
		return model;
	}

	/** The applets as lists show them, in the order of orderBy: name, createdAt, updatedAt or accessedAt (the latest first). */
	protected List<SimpleAppletModel> simple(List<Applet> applets, String orderBy) {
		Long userId = userId();
		Set<Long> favorites = favorites(userId).stream().map(AppletConfig::getAppletId).collect(Collectors.toSet());
		Map<Long, Date> accessed = appletConfigRepository.findByTypeAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.ACCESSED, userId).stream()
				.collect(Collectors.toMap(AppletConfig::getAppletId, AppletConfig::getUpdatedAt, (first, second) -> second));
		Comparator<Applet> order = "createdAt".equals(orderBy) ? Comparator.comparing(Applet::getCreatedAt)
				: "updatedAt".equals(orderBy) ? Comparator.comparing(Applet::getUpdatedAt).reversed()
				: "accessedAt".equals(orderBy) ? Comparator.comparing((Applet applet) -> accessed.getOrDefault(applet.getId(), new Date(0))).reversed()
				: Comparator.comparing(applet -> String.valueOf(applet.getName()).toLowerCase());
		return applets.stream().sorted(order).map(applet -> {
			SimpleAppletModel model = new SimpleAppletModel();
			model.setId(applet.getId());
			model.setName(applet.getName());
			model.setIcon(applet.getIcon());
			model.setFavorite(favorites.contains(applet.getId()));
			return model;
		}).collect(Collectors.toList());
	}

	protected List<AppletConfig> favorites(Long userId) {
		return appletConfigRepository.findByTypeAndUserIdOrderBySortOrderAscIdAsc(AppletConfig.Type.FAVORITE, userId);
	}

	/** Gives the items without an id the next ids after the highest one. */
	protected static <T> void number(List<T> items, Function<T, Long> id, BiConsumer<T, Long> setId) {
		long next = items.stream().map(id).filter(Objects::nonNull).mapToLong(Long::longValue).max().orElse(0) + 1;
		for (T item : items) {
			if (id.apply(item) == null) {
				setId.accept(item, next++);
			}
		}
	}

	/** The items in the order of the ids (each of them once), else InvalidArgumentException. */
	protected static <T> void reorder(List<T> items, List<Long> ids, Function<T, Long> id, BiConsumer<T, Integer> setOrder) {
		if (ids == null || ids.size() != items.size() || !items.stream().map(id).collect(Collectors.toSet()).equals(new HashSet<>(ids))) {
			throw new InvalidArgumentException("the ids must be those of the list, each once");
		}
		items.forEach(item -> setOrder.accept(item, ids.indexOf(id.apply(item))));
	}

	/** The target with the source's properties of the same names. */
	protected static <T> T copy(Object source, T target) {
		BeanUtils.copyProperties(source, target);
		return target;
	}

	protected SimpleUserModel user(Long userId) {
		User user = userService.get(userId);
		return new SimpleUserModel(userId, user == null ? null : user.getName());
	}

	/** Attaches to the owner the files of the models uploaded to the temp folder (those with a path). */
	protected void attach(List<AttachModel> attaches, String ownerType, Long ownerId, Long userId) {
		try {
			for (AttachModel attach : attaches == null ? new ArrayList<AttachModel>() : attaches) {
				if (attach.getPath() != null) {
					attachFileHelper.saveAttachFile(attachFileHelper.getTempFile(attach.getHostId(), attach.getPath()), attach.getName(), ownerType, ownerId, userId);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected List<AttachModel> attaches(String ownerType, Long ownerId) {
		return attachFileHelper.getAttachFiles(ownerType, ownerId).stream().map(AttachModel::new).collect(Collectors.toList());
	}

	protected AttachFile getAttachFile(String ownerType, Long ownerId, Long attachId) {
		try {
			return attachFileHelper.getAttachFile(ownerType, ownerId, attachId);
		} catch (com.evladex.go.common.exception.NotFoundException e) {
			throw new NotFoundException(e.getMessage());
		}
	}

	/** The main form (subFormId null) or the sub-form. */
	protected AppletFormModel form(Applet applet, Long subFormId) {
		if (subFormId == null) {
			return WorksJson.read(applet.getForm(), AppletFormModel.class);
		}
		return WorksJson.readList(applet.getSubForms(), AppletFormModel.class).stream().filter(form -> subFormId.equals(form.getId())).findFirst()
				.orElseThrow(() -> new NotFoundException("sub-form not found: " + subFormId));
	}

	/**
	 * The values merged into current, each checked against its field of the form: an unknown
	 * field, a value not of the field's type, a select value not offered, a link to a document not
	 * of the linked applet, a required value left empty are refused (InvalidArgumentException).
	 */
	protected Map<String, Object> validate(Applet applet, Long formId, Map<String, Object> current, Map<String, Object> values) {
		Map<String, AppletFieldModel> fields = form(applet, formId).getFields().stream().collect(Collectors.toMap(AppletFieldModel::getCid, field -> field));
		values.forEach((cid, value) -> {
			AppletFieldModel field = fields.get(cid);
			if (field == null) {
				throw new InvalidArgumentException("no field " + cid);
			}
			current.put(cid, checked(field, value));
		});
		fields.values().stream().filter(field -> field.isRequired() && current.get(field.getCid()) == null).findFirst().ifPresent(field -> {
			throw new InvalidArgumentException(field.getName() + " is required");
		});
		return current;
	}

	private Object checked(AppletFieldModel field, Object value) {
		if (value == null || "".equals(value)) {
			return null;
		}
		String text = value.toString().trim();
		try {
			switch (String.valueOf(field.getType())) {
			case "number":
				return value instanceof Number ? value : new BigDecimal(text);
			case "date":
				LocalDate.parse(text.substring(0, Math.min(10, text.length())));
				return text;
			case "select":
				if (field.getOptions() == null || !field.getOptions().contains(text)) {
					throw new IllegalArgumentException("not one of " + field.getOptions());
				}
				return text;
			case "applet":
				List<Long> docIds = new ArrayList<>();
				for (Object id : value instanceof List ? (List<?>) value : Arrays.asList(text.split(","))) {
					AppletDoc doc = appletDocRepository.findOne(Long.valueOf(id.toString().trim()));
					if (doc == null || !doc.getAppletId().equals(field.getAppletId())) {
						throw new IllegalArgumentException("no document " + id + " of the applet " + field.getAppletId());
					}
					docIds.add(doc.getId());
				}
				return docIds;
			default:
				return text;
			}
		} catch (IllegalArgumentException | DateTimeParseException e) {
			throw new InvalidArgumentException(field.getName() + ": " + value + " is not a " + field.getType() + " value (" + e.getMessage() + ")");
		}
	}

	/** The document as the user sees it: the form's (or sub-form's) values less those blinded to him, what he may do. */
	protected AppletDocSessionModel toModel(Applet applet, AppletDoc doc, Long userId, Long subFormId) {
		AppletDocSessionModel model = new AppletDocSessionModel();
		model.setId(doc.getId());
		model.setAppletId(applet.getId());
		model.setFormId(subFormId);
		String prefix = WorksJson.read(applet.getListView(), AppletViewWithDocNoConfigModel.class).getDocNoPrefix();
		model.setDocNo((prefix == null ? "" : prefix) + doc.getDocNo());
		AppletProcessModel process = WorksJson.read(applet.getProcess(), AppletProcessModel.class);
		model.setStatus(process.status(doc.getStatusId()));
		Map<String, Object> values = WorksJson.readMap(doc.getDocValues());
		if (subFormId != null) {
			values.keySet().retainAll(form(applet, subFormId).getFields().stream().map(AppletFieldModel::getCid).collect(Collectors.toList()));
		}
		values.keySet().removeAll(blindCids(applet, userId));
		boolean manager = can(applet, userId, Access.MANAGE);
		model.setValues(values);
		model.setAttaches(attaches(AppletDocWebService.ATTACH_OWNER, doc.getId()));
		model.setCreator(user(doc.getCreatorId()));
		model.setCreatedAt(doc.getCreatedAt());
		model.setUpdatedAt(doc.getUpdatedAt());
		model.setEditable(manager || userId.equals(doc.getCreatorId()));
		if (can(applet, userId, Access.WRITE)) {
			model.setActions(process.getTransitions().stream().filter(transition -> transition.getFromStatusId().equals(doc.getStatusId()))
					.collect(Collectors.toList()));
		}
		return model;
	}

	/** The cids of the fields blinded to the user (the applet's managers and the blind's viewers see all). */
	protected List<String> blindCids(Applet applet, Long userId) {
		AppletBlindConfigModel blind = WorksJson.read(applet.getBlind(), AppletBlindConfigModel.class);
		return can(applet, userId, Access.MANAGE) || blind.getViewerIds().contains(userId) ? new ArrayList<>() : blind.getCids();
	}

	/** The values of the document, with its status, number, author and date under those names (as statistics and sorting take them). */
	protected Map<String, Object> row(Applet applet, AppletDoc doc) {
		Map<String, Object> row = new LinkedHashMap<>(WorksJson.readMap(doc.getDocValues()));
		AppletStatusModel status = WorksJson.read(applet.getProcess(), AppletProcessModel.class).status(doc.getStatusId());
		row.put("status", status == null ? null : status.getName());
		row.put("docNo", doc.getDocNo());
		row.put("creator", user(doc.getCreatorId()).getName());
		row.put("createdAt", String.format("%tF", doc.getCreatedAt()));
		return row;
	}

	/** One page of the documents, sorted by the page's property (create_date, updatedAt or a field's cid). */
	protected PageModel<AppletDocModel> page(Applet applet, List<AppletDoc> docs, Pageable pageable, Long userId, Long subFormId) {
		Sort.Order order = pageable.getSort() == null ? null : pageable.getSort().iterator().next();
		List<AppletDoc> sorted = new ArrayList<>(docs);
		if (order != null) {
			Map<AppletDoc, Comparable<Object>> keys = new IdentityHashMap<>();
			boolean blinded = blindCids(applet, userId).contains(order.getProperty());
			docs.forEach(doc -> keys.put(doc, blinded ? null : sortKey(applet, doc, order.getProperty())));
			Comparator<Comparable<Object>> natural = Comparator.nullsLast(Comparator.naturalOrder());
			Comparator<AppletDoc> comparator = Comparator.comparing((AppletDoc doc) -> keys.get(doc), natural).thenComparing(AppletDoc::getId);
			sorted.sort(order.isAscending() ? comparator : comparator.reversed());
		}
		List<AppletDocModel> content = sorted.stream().skip(pageable.getOffset()).limit(pageable.getPageSize())
				.map(doc -> toModel(applet, doc, userId, subFormId)).collect(Collectors.toList());
		return new PageModel<>(content, new PageInfo(pageable.getPageNumber(), pageable.getPageSize(), docs.size()));
	}

	@SuppressWarnings("unchecked")
	private Comparable<Object> sortKey(Applet applet, AppletDoc doc, String property) {
		Object value = "create_date".equals(property) || "createdAt".equals(property) ? doc.getCreatedAt()
				: "updatedAt".equals(property) ? doc.getUpdatedAt() : row(applet, doc).get(property);
		value = value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value instanceof Date || value == null ? value : value.toString();
		return (Comparable<Object>) value;
	}
}
