package com.evladex.go.todo.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.todo.domain.Todo;
import com.evladex.go.todo.domain.TodoActivity;
import com.evladex.go.todo.domain.TodoCategory;
import com.evladex.go.todo.domain.TodoChecklist;
import com.evladex.go.todo.domain.TodoChecklistItem;
import com.evladex.go.todo.domain.TodoFavorite;
import com.evladex.go.todo.domain.TodoItem;
import com.evladex.go.todo.domain.TodoItemLabel;
import com.evladex.go.todo.domain.TodoItemMember;
import com.evladex.go.todo.domain.TodoLabel;
import com.evladex.go.todo.domain.TodoMember;
import com.evladex.go.todo.domain.model.TodoActivityModel;
import com.evladex.go.todo.domain.model.TodoBurnupModel;
import com.evladex.go.todo.domain.model.TodoBurnupRequestModel;
import com.evladex.go.todo.domain.model.TodoCategoryModel;
import com.evladex.go.todo.domain.model.TodoChecklistItemModel;
import com.evladex.go.todo.domain.model.TodoChecklistModel;
import com.evladex.go.todo.domain.model.TodoItemModel;
import com.evladex.go.todo.domain.model.TodoLabelModel;
import com.evladex.go.todo.domain.model.TodoModel;
import com.evladex.go.todo.domain.model.TodoUpdateModel;
import com.evladex.go.todo.repository.TodoActivityRepository;
import com.evladex.go.todo.repository.TodoCategoryRepository;
import com.evladex.go.todo.repository.TodoChecklistItemRepository;
import com.evladex.go.todo.repository.TodoChecklistRepository;
import com.evladex.go.todo.repository.TodoFavoriteRepository;
import com.evladex.go.todo.repository.TodoItemLabelRepository;
import com.evladex.go.todo.repository.TodoItemMemberRepository;
import com.evladex.go.todo.repository.TodoItemRepository;
import com.evladex.go.todo.repository.TodoLabelRepository;
import com.evladex.go.todo.repository.TodoMemberRepository;
import com.evladex.go.todo.repository.TodoRepository;

/**
 * Todo boards: the boards, their members, categories and labels, favourites, history and burn-up.
 * Members read and change a board, everyone of the company reads a public one; only the owner
 * changes the board itself, deletes it or hands it over. Also the access checks and conversions
 * TodoItemWebService and TodoSearcher share.
 */
@Service
@Transactional
public class TodoWebService {

	/** The colours of the labels every new board gets. */
	private static final List<String> LABEL_COLORS = Arrays.asList("green", "yellow", "orange", "red", "purple", "blue");

	/**
	 * Caps the burn-up chart at this many daily entries, however wide the requested date range is.
	 */
	private static final int MAX_BURNUP_DAYS = 366;

	@Autowired private TodoRepository todoRepository;
	@Autowired private TodoMemberRepository todoMemberRepository;
	@Autowired private TodoFavoriteRepository todoFavoriteRepository;
	@Autowired private TodoCategoryRepository todoCategoryRepository;
	@Autowired private TodoLabelRepository todoLabelRepository;
	@Autowired private TodoItemRepository todoItemRepository;
	@Autowired private TodoItemMemberRepository todoItemMemberRepository;
	@Autowired private TodoItemLabelRepository todoItemLabelRepository;
	@Autowired private TodoChecklistRepository todoChecklistRepository;
	@Autowired private TodoChecklistItemRepository todoChecklistItemRepository;
	@Autowired private TodoActivityRepository todoActivityRepository;
	@Autowired private TodoIndexImportService todoIndexImportService;
	@Autowired private AttachFileHelper attachFileHelper;
	@Autowired private UserService userService;
	@Autowired private SessionContext sessionContext;
	@Autowired private MessageSourceHelper messageSourceHelper;

	/**
	 * The creator becomes owner and first member before model.getMemberIds() is processed. A
	 * creator who also appears in that list is skipped, because addMember returns false for
	 * existing members. A listed user from another company, or an inactive one, makes addMember
	 * throw partway through.
	 */
	public TodoModel createTodo(Long actorId, TodoModel model) {
		User actor = getUser(actorId);
		Todo todo = new Todo();
		todo.setCompanyId(actor.getCompanyId());
		todo.setOwnerId(actorId);
		copy(model, todo);
		todo = todoRepository.save(todo);
		todoMemberRepository.save(new TodoMember(todo.getId(), actorId));
		for (Long userId : model.getMemberIds()) {
			addMember(todo, userId);
		}
		// Labels get sort orders 0 to 5 in LABEL_COLORS order, all with an empty title, so
		// bulkUpdateTodoLabel and updateTodoLabel only ever rename them.
		for (int i = 0; i < LABEL_COLORS.size(); i++) {
			TodoLabel label = new TodoLabel();
			label.setTodoId(todo.getId());
			label.setColor(LABEL_COLORS.get(i));
			label.setTitle("");
			label.setSortOrder(i);
			todoLabelRepository.save(label);
		}
		// The activity passes no item and no category, so the burn-up chart never reads it as a
		// placement.
		addActivity(todo.getId(), null, "todo.create", todo.getTitle(), null, actorId);
		return toDetailModel(todo, actorId);
	}

	public TodoModel updateTodo(Long actorId, Long todoId, TodoModel model) {
		// Only the owner passes this check. Title, description, colour and public flag are
		// overwritten from the model, with no save call; the change is part of this method's
		// transaction.
		Todo todo = getOwnedTodo(actorId, todoId);
		copy(model, todo);
		todo.setUpdatedAt(new Date());
		addActivity(todoId, null, "todo.update", todo.getTitle(), null, actorId);
		return toDetailModel(todo, actorId);
	}

	/** Hands the board to another of its members. */
	public TodoModel changeTodoOwner(Long actorId, Long todoId, Long userId) {
		// The previous owner is not removed and stays a member, so ownership can later be handed
		// back.
		Todo todo = getOwnedTodo(actorId, todoId);
		if (!isMember(todoId, userId)) {
			throw new BadRequestException("the new owner is not a member of the todo");
		}
		todo.setOwnerId(userId);
		todo.setUpdatedAt(new Date());
		// The activity detail is the new owner's name, which toActivityModel passes to the message
		// as its second argument.
		addActivity(todoId, null, "todo.owner", getUser(userId).getName(), null, actorId);
		return toDetailModel(todo, actorId);
	}

	@Transactional(readOnly = true)
	public TodoModel getTodo(Long actorId, Long todoId) {
		return toDetailModel(getReadableTodo(actorId, todoId), actorId);
	}

	/** Deletes the board with its items, categories, labels, members, favourites and history. */
	public void deleteTodo(Long actorId, Long todoId) {
		// Items are removed first, each with its own members, labels, checklists, history and
		// attachments. The board-level rows and the board itself follow, and the search index
		// entry goes last.
		Todo todo = getOwnedTodo(actorId, todoId);
		for (TodoItem item : todoItemRepository.findByTodoIdOrderBySortOrderAsc(todoId)) {
			removeItemData(item);
		}
		todoCategoryRepository.deleteByTodoId(todoId);
		todoLabelRepository.deleteByTodoId(todoId);
		todoMemberRepository.deleteByTodoId(todoId);
		todoFavoriteRepository.deleteByTodoId(todoId);
		todoActivityRepository.deleteByTodoId(todoId);
		todoRepository.delete(todo);
		todoIndexImportService.removeTodo(todoId);
	}

	public void addFavorite(Long actorId, Long todoId) {
		// Used only for its access check; the returned board is discarded.
		getReadableTodo(actorId, todoId);
		// Adding a favourite twice is a silent no-op, not an error.
		if (todoFavoriteRepository.findByTodoIdAndUserId(todoId, actorId) != null) {
			return;
		}
		List<TodoFavorite> favorites = todoFavoriteRepository.findByUserIdOrderBySortOrderAsc(actorId);
		TodoFavorite favorite = new TodoFavorite();
		favorite.setTodoId(todoId);
		favorite.setUserId(actorId);
		// The new favourite goes after the highest existing sort order, so gaps are kept. With
		// orders 0, 1 and 4, the new one gets 5.
		favorite.setSortOrder(favorites.isEmpty() ? 0 : favorites.get(favorites.size() - 1).getSortOrder() + 1);
		todoFavoriteRepository.save(favorite);
	}

	public void removeFavorite(Long actorId, Long todoId) {
		// There is no board access check here: the lookup is limited to the actor's own favourite
		// rows, so the call only ever touches them.
		TodoFavorite favorite = todoFavoriteRepository.findByTodoIdAndUserId(todoId, actorId);
		if (favorite == null) {
			throw new NotFoundException("not a favorite todo: " + todoId);
		}
		todoFavoriteRepository.delete(favorite);
	}

	/** Puts the user's favourites in the order of the ids (all of them, each once). */
	public void reorderFavorite(Long actorId, List<Long> todoIds) {
		// The ids here are board ids, not favourite row ids, because the key function is
		// getTodoId. Afterwards, sort orders are rewritten from 0 without gaps. For [7, 3], board
		// 7 gets 0 and board 3 gets 1.
		List<TodoFavorite> favorites = reorder(todoFavoriteRepository.findByUserIdOrderBySortOrderAsc(actorId), todoIds, TodoFavorite::getTodoId);
		for (int i = 0; i < favorites.size(); i++) {
			favorites.get(i).setSortOrder(i);
		}
	}

	/** Makes the users members; gives the board's members. */
	public List<SimpleUserModel> addTodoMembers(Long actorId, Long todoId, List<Long> userIds) {
		Todo todo = getWritableTodo(actorId, todoId);
		if (userIds == null || userIds.isEmpty()) {
			throw new BadRequestException("no users to add");
		}
		// Users who are already members are skipped without an activity. An unknown, inactive or
		// foreign-company user throws partway, after the earlier users have already been added in
		// this call.
		for (Long userId : userIds) {
			if (addMember(todo, userId)) {
				addActivity(todoId, null, "todo.member.add", getUser(userId).getName(), null, actorId);
			}
		}
		return getMemberModels(todoId);
	}

	/** Removes a member (the owner may remove anyone but himself, a member himself). */
	public void deleteTodoMember(Long actorId, Long todoId, Long userId) {
		Todo todo = getWritableTodo(actorId, todoId);
		// The checks run in this order: the actor must be the owner or the user himself; the owner
		// can never be removed, even by himself; then the membership must exist.
		if (!actorId.equals(todo.getOwnerId()) && !actorId.equals(userId)) {
			throw new UnauthorizedException("only the owner removes other members");
		}
		if (userId.equals(todo.getOwnerId())) {
			throw new BadRequestException("the owner cannot leave the todo");
		}
		TodoMember member = todoMemberRepository.findByTodoIdAndUserId(todoId, userId);
		if (member == null) {
			throw new NotFoundException("not a member: " + userId);
		}
		todoMemberRepository.delete(member);
		// The leaving user is also taken off every item of the board, so no item lists someone who
		// can no longer write to it.
		for (TodoItem item : todoItemRepository.findByTodoIdOrderBySortOrderAsc(todoId)) {
			TodoItemMember itemMember = todoItemMemberRepository.findByItemIdAndUserId(item.getId(), userId);
			if (itemMember != null) {
				todoItemMemberRepository.delete(itemMember);
			}
		}
		addActivity(todoId, null, "todo.member.delete", getUser(userId).getName(), null, actorId);
	}

	/** The user's favourite boards he may still read, in his order. */
	@Transactional(readOnly = true)
	public List<TodoModel> getFavoriteTodos(Long actorId) {
		List<TodoModel> todos = new ArrayList<>();
		for (TodoFavorite favorite : todoFavoriteRepository.findByUserIdOrderBySortOrderAsc(actorId)) {
			// Favourites of boards that were deleted or became unreadable are skipped, but their
			// favourite rows are left in place.
			Todo todo = todoRepository.findOne(favorite.getTodoId());
			if (todo != null && canRead(actorId, todo)) {
				todos.add(toModel(todo, actorId));
			}
		}
		return todos;
	}

	/** The boards the user owns. */
	@Transactional(readOnly = true)
	public List<TodoModel> getMyTodos(Long actorId) {
		return toModels(todoRepository.findByOwnerIdOrderByIdAsc(actorId), actorId);
	}

	/** The boards the user is a member of. */
	@Transactional(readOnly = true)
	public List<TodoModel> getAllMyTodos(Long actorId) {
		return toModels(todoRepository.findByMember(actorId), actorId);
	}

	/** The public boards the user userId is a member of. */
	@Transactional(readOnly = true)
	public List<TodoModel> getPublicTodoByMember(Long actorId, Long userId) {
		return toModels(todoRepository.findPublicByMember(userId, getUser(actorId).getCompanyId()), actorId);
	}

	/** The boards the user may search in: his and the public ones of his company. */
	@Transactional(readOnly = true)
	public List<Long> getSearchTodoIds(Long actorId) {
		// Ids are returned instead of models, so the searcher can filter by them without loading
		// each board.
		return todoRepository.findReadableIds(actorId, getUser(actorId).getCompanyId());
	}

	/** The board's history, newest first. */
	@Transactional(readOnly = true)
	public PageModel<TodoActivityModel> getTodoActivities(Long actorId, Long todoId, int page, int offset) {
		getReadableTodo(actorId, todoId);
		// Here page is the zero-based page number and offset is the page size, which PageRequest
		// takes in that order.
		return toPageModel(todoActivityRepository.findByTodoIdOrderByIdDesc(todoId, new PageRequest(page, offset)), this::toActivityModel);
	}

	public TodoCategoryModel addTodoCategory(Long actorId, Long todoId, TodoCategoryModel model) {
		getWritableTodo(actorId, todoId);
		List<TodoCategory> categories = todoCategoryRepository.findByTodoIdOrderBySortOrderAsc(todoId);
		TodoCategory category = new TodoCategory();
		category.setTodoId(todoId);
		category.setTitle(model.getTitle().trim());
		// New categories go after the current last one, as favourites do in addFavorite.
		category.setSortOrder(categories.isEmpty() ? 0 : categories.get(categories.size() - 1).getSortOrder() + 1);
		category = todoCategoryRepository.save(category);
		addActivity(todoId, null, "category.create", category.getTitle(), null, actorId);
		return toCategoryModel(category);
	}

	public TodoCategoryModel updateTodoCategory(Long actorId, Long todoId, Long categoryId, TodoCategoryModel model) {
		getWritableTodo(actorId, todoId);
		TodoCategory category = getCategory(todoId, categoryId);
		category.setTitle(model.getTitle().trim());
		addActivity(todoId, null, "category.update", category.getTitle(), null, actorId);
		return toCategoryModel(category);
	}

	/** Puts the board's categories in the order of the ids (all of them, each once). */
	public List<TodoCategoryModel> reorderTodoCategory(Long actorId, Long todoId, List<Long> categoryIds) {
		getWritableTodo(actorId, todoId);
		List<TodoCategory> categories = reorder(todoCategoryRepository.findByTodoIdOrderBySortOrderAsc(todoId), categoryIds, TodoCategory::getId);
		for (int i = 0; i < categories.size(); i++) {
			categories.get(i).setSortOrder(i);
		}
		return categories.stream().map(this::toCategoryModel).collect(Collectors.toList());
	}

	/** Deletes the category with its items. */
	public void deleteTodoCategory(Long actorId, Long todoId, Long categoryId) {
		getWritableTodo(actorId, todoId);
		TodoCategory category = getCategory(todoId, categoryId);
		// Items are looked up by category only. getCategory has already confirmed that the
		// category belongs to this board.
		for (TodoItem item : todoItemRepository.findByCategoryIdOrderBySortOrderAsc(categoryId)) {
			removeItemData(item);
		}
		todoCategoryRepository.delete(category);
		// The category was deleted above, but its title is still read from the entity in memory to
		// label the activity.
		addActivity(todoId, null, "category.delete", category.getTitle(), null, actorId);
	}

	public TodoLabelModel updateTodoLabel(Long actorId, Long todoId, Long labelId, TodoLabelModel model) {
		getWritableTodo(actorId, todoId);
		TodoLabel label = getLabel(todoId, labelId);
		// A null title becomes an empty string, matching the unnamed labels that createTodo makes.
		label.setTitle(model.getTitle() == null ? "" : model.getTitle().trim());
		return toLabelModel(label);
	}

	/** Names several labels at once; gives all the board's labels. */
	public List<TodoLabelModel> bulkUpdateTodoLabel(Long actorId, Long todoId, List<TodoLabelModel> models) {
		getWritableTodo(actorId, todoId);
		for (TodoLabelModel model : models) {
			// Each id must name a label of this board. A foreign or unknown id throws
			// NotFoundException after the labels before it in the list were already renamed.
			getLabel(todoId, model.getId()).setTitle(model.getTitle() == null ? "" : model.getTitle().trim());
		}
		return todoLabelRepository.findByTodoIdOrderBySortOrderAsc(todoId).stream().map(this::toLabelModel).collect(Collectors.toList());
	}

	/**
	 * For each day from fromDate (default: the board's start) to toDate (default: today), the items
	 * made by its end and how many of them were then in a done category (default: the last one).
	 */
	@Transactional(readOnly = true)
	public List<TodoBurnupModel> getTodoBurnupChart(Long actorId, Long todoId, TodoBurnupRequestModel model) {
		Todo todo = getReadableTodo(actorId, todoId);
		// With no done categories given, the board's last category by sort order counts as done.
		// With no categories at all, the set stays empty and every day shows done as 0.
		Set<Long> doneCategoryIds = new HashSet<>(model.getDoneCategoryIds());
		if (doneCategoryIds.isEmpty()) {
			List<TodoCategory> categories = todoCategoryRepository.findByTodoIdOrderBySortOrderAsc(todoId);
			if (!categories.isEmpty()) {
				doneCategoryIds.add(categories.get(categories.size() - 1).getId());
			}
		}
		// Only items that still exist are counted; deleted items vanish from every past day as
		// well.
		List<TodoItem> items = todoItemRepository.findByTodoIdOrderBySortOrderAsc(todoId);
		// Placements are in id order, so below, later placements overwrite earlier ones in
		// categoryOf. The map ends up holding each item's most recent category before the end of
		// the day.
		List<TodoActivity> placements = todoActivityRepository.findByTodoIdAndCategoryIdNotNullOrderByIdAsc(todoId);
		// The start is cut to midnight in the JVM's default time zone. A from date at 10:00 with a
		// to date at 15:00 on the same day gives one entry: midnight is not after 15:00, while the
		// next midnight is.
		Calendar day = startOfDay(model.getFromDate() == null ? todo.getCreatedAt() : model.getFromDate());
		Date last = model.getToDate() == null ? new Date() : model.getToDate();
		List<TodoBurnupModel> chart = new ArrayList<>();
		// The loop stops when the day's start passes last, or after 366 entries, whichever comes
		// first.
		while (!day.getTime().after(last) && chart.size() < MAX_BURNUP_DAYS) {
			Date dayStart = day.getTime();
			day.add(Calendar.DATE, 1);
			Date dayEnd = day.getTime();
			Map<Long, Long> categoryOf = new HashMap<>();
			for (TodoActivity placement : placements) {
				if (placement.getCreatedAt().before(dayEnd)) {
					categoryOf.put(placement.getItemId(), placement.getCategoryId());
				}
			}
			long total = 0;
			long done = 0;
			for (TodoItem item : items) {
				if (item.getCreatedAt().before(dayEnd)) {
					total++;
					// An item with no placement before this day's end falls back to its current
					// category, so items that never moved count by where they are now.
					if (doneCategoryIds.contains(categoryOf.getOrDefault(item.getId(), item.getCategoryId()))) {
						done++;
					}
				}
			}
			chart.add(new TodoBurnupModel(dayStart, total, done));
		}
		return chart;
	}

	/** The items changed and the activities on the board since updatedAt, for the signed-in user. */
	@Transactional(readOnly = true)
	public TodoUpdateModel getTodoUpdateData(Long todoId, Date updatedAt) {
		// The actor comes from the session instead of a parameter, so this method needs a
		// signed-in request.
		Long actorId = sessionContext.getSessionUserId();
		getReadableTodo(actorId, todoId);
		// A null date becomes the epoch, so the first call returns every item and activity of the
		// board. Both queries compare with "after", so rows stamped exactly at since are left out.
		Date since = updatedAt == null ? new Date(0) : updatedAt;
		TodoUpdateModel model = new TodoUpdateModel();
		model.setTodoId(todoId);
		// The read time is taken before the queries run, so a client passing it back as updatedAt
		// next time will not miss rows written during this call.
		model.setReadAt(new Date());
		for (TodoItem item : todoItemRepository.findByTodoIdAndUpdatedAtAfterOrderByIdAsc(todoId, since)) {
			model.getItems().add(toItemModel(item));
		}
		for (TodoActivity activity : todoActivityRepository.findByTodoIdAndCreatedAtAfterOrderByIdAsc(todoId, since)) {
			model.getActivities().add(toActivityModel(activity));
		}
		return model;
	}

	// Access checks and conversions shared with TodoItemWebService and TodoSearcher.

	/** The board, if the user may read it: a member, or of its company when it is public. */
	public Todo getReadableTodo(Long actorId, Long todoId) {
		// A missing board throws NotFoundException before any access check, so an unknown id and a
		// forbidden one give different errors.
		Todo todo = getTodoEntity(todoId);
		if (!canRead(actorId, todo)) {
			throw new UnauthorizedException("no access to the todo: " + todoId);
		}
		return todo;
	}

	/** The board, if the user is a member. */
	public Todo getWritableTodo(Long actorId, Long todoId) {
		Todo todo = getTodoEntity(todoId);
		if (!isMember(todoId, actorId)) {
			throw new UnauthorizedException("not a member of the todo: " + todoId);
		}
		return todo;
	}

	public boolean isMember(Long todoId, Long userId) {
		// A null user is never a member, which also makes getWritableTodo and canRead reject calls
		// without a user.
		return userId != null && todoMemberRepository.findByTodoIdAndUserId(todoId, userId) != null;
	}

	public TodoCategory getCategory(Long todoId, Long categoryId) {
		TodoCategory category = categoryId == null ? null : todoCategoryRepository.findOne(categoryId);
		// A category of another board is reported as not found, so callers cannot reach it through
		// this board's id. getLabel applies the same rule to labels.
		if (category == null || !category.getTodoId().equals(todoId)) {
			throw new NotFoundException("category not found: " + categoryId);
		}
		return category;
	}

	public TodoLabel getLabel(Long todoId, Long labelId) {
		TodoLabel label = labelId == null ? null : todoLabelRepository.findOne(labelId);
		if (label == null || !label.getTodoId().equals(todoId)) {
			throw new NotFoundException("label not found: " + labelId);
		}
		return label;
	}

	/** Records an action; detail is the name it concerns, categoryId where an item went. */
	public TodoActivity addActivity(Long todoId, Long itemId, String action, String detail, Long categoryId, Long actorId) {
		TodoActivity activity = new TodoActivity();
		activity.setTodoId(todoId);
		activity.setItemId(itemId);
		// Every activity written here is of type ACTION, which toActivityModel turns into a
		// localized message. The categoryId, when set, is what getTodoBurnupChart replays as an
		// item's placement.
		activity.setType(TodoActivity.ActivityType.ACTION);
		activity.setAction(action);
		activity.setDetail(detail);
		activity.setCategoryId(categoryId);
		activity.setActorId(actorId);
		return todoActivityRepository.save(activity);
	}

	/** Deletes an item with its members, labels, checklists, history, attachments and index entry. */
	public void removeItemData(TodoItem item) {
		Long itemId = item.getId();
		// Link rows are deleted before the item, and checklist entries before their checklist, so
		// no child row is left pointing at a deleted parent.
		todoItemMemberRepository.deleteByItemId(itemId);
		todoItemLabelRepository.deleteByItemId(itemId);
		for (TodoChecklist checklist : todoChecklistRepository.findByItemIdOrderBySortOrderAsc(itemId)) {
			todoChecklistItemRepository.deleteByChecklistId(checklist.getId());
			todoChecklistRepository.delete(checklist);
		}
		todoActivityRepository.deleteByItemId(itemId);
		attachFileHelper.deleteAttachFiles(TodoItemWebService.ATTACH_OWNER, itemId);
		todoItemRepository.delete(item);
		todoIndexImportService.removeItem(itemId);
	}

	public SimpleUserModel toUserModel(Long userId) {
		User user = userService.get(userId);
		// An unknown user still gives a model with the id and a null name, so activities and items
		// by deleted users can still be shown.
		if (user == null) {
			return new SimpleUserModel(userId, null);
		}
		SimpleUserModel model = new SimpleUserModel(user.getId(), user.getName());
		model.setCompanyId(user.getCompanyId());
		model.setEmail(user.getEmail());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setPosition(user.getPosition());
		model.setThumbnail(user.getThumbnail());
		return model;
	}

	public TodoActivityModel toActivityModel(TodoActivity activity) {
		TodoActivityModel model = new TodoActivityModel();
		model.setId(activity.getId());
		model.setTodoId(activity.getTodoId());
		model.setItemId(activity.getItemId());
		model.setType(activity.getType());
		model.setAction(activity.getAction());
		model.setContent(activity.getContent());
		model.setActor(toUserModel(activity.getActorId()));
		if (activity.getType() == TodoActivity.ActivityType.ACTION) {
			model.setMessage(messageSourceHelper.getMessage("todo.activity." + activity.getAction(), model.getActor().getName(), activity.getDetail()));
		}
		model.setCreatedAt(activity.getCreatedAt());
		model.setUpdatedAt(activity.getUpdatedAt());
		return model;
	}

	/** The item with its members, labels, checklists and attachments. */
	public TodoItemModel toItemModel(TodoItem item) {
		TodoItemModel model = new TodoItemModel();
		model.setId(item.getId());
		model.setTodoId(item.getTodoId());
		model.setTodoCategoryId(item.getCategoryId());
		model.setTitle(item.getTitle());
		model.setContent(item.getContent());
		model.setSortOrder(item.getSortOrder());
		model.setDueDate(item.getDueDate());
		model.setCreator(toUserModel(item.getCreatorId()));
		model.setCreatedAt(item.getCreatedAt());
		model.setUpdatedAt(item.getUpdatedAt());
		for (TodoItemMember member : todoItemMemberRepository.findByItemIdOrderByIdAsc(item.getId())) {
			model.getMembers().add(toUserModel(member.getUserId()));
		}
		for (TodoItemLabel itemLabel : todoItemLabelRepository.findByItemIdOrderByIdAsc(item.getId())) {
			// Item-label links whose label row is gone are skipped instead of failing.
			TodoLabel label = todoLabelRepository.findOne(itemLabel.getLabelId());
			if (label != null) {
				model.getLabels().add(toLabelModel(label));
			}
		}
		for (TodoChecklist checklist : todoChecklistRepository.findByItemIdOrderBySortOrderAsc(item.getId())) {
			model.getChecklists().add(toChecklistModel(checklist));
		}
		for (AttachFile attach : attachFileHelper.getAttachFiles(TodoItemWebService.ATTACH_OWNER, item.getId())) {
			model.getAttaches().add(new AttachModel(attach));
		}
		return model;
	}

	/** The checklist with its entries. */
	public TodoChecklistModel toChecklistModel(TodoChecklist checklist) {
		TodoChecklistModel model = new TodoChecklistModel();
		model.setId(checklist.getId());
		model.setItemId(checklist.getItemId());
		model.setTitle(checklist.getTitle());
		model.setSortOrder(checklist.getSortOrder());
		for (TodoChecklistItem entry : todoChecklistItemRepository.findByChecklistIdOrderBySortOrderAsc(checklist.getId())) {
			model.getItems().add(toChecklistItemModel(entry));
		}
		return model;
	}

	public TodoChecklistItemModel toChecklistItemModel(TodoChecklistItem entry) {
		TodoChecklistItemModel model = new TodoChecklistItemModel();
		model.setId(entry.getId());
		model.setTodoChecklistId(entry.getChecklistId());
		model.setContent(entry.getContent());
		model.setChecked(entry.isChecked());
		model.setSortOrder(entry.getSortOrder());
		return model;
	}

	public TodoCategoryModel toCategoryModel(TodoCategory category) {
		TodoCategoryModel model = new TodoCategoryModel();
		model.setId(category.getId());
		model.setTodoId(category.getTodoId());
		model.setTitle(category.getTitle());
		model.setSortOrder(category.getSortOrder());
		return model;
	}

	public TodoLabelModel toLabelModel(TodoLabel label) {
		TodoLabelModel model = new TodoLabelModel();
		model.setId(label.getId());
		model.setTodoId(label.getTodoId());
		model.setColor(label.getColor());
		model.setTitle(label.getTitle());
		model.setSortOrder(label.getSortOrder());
		return model;
	}

	/** A page of entities as a page of models. */
	public static <E, T> PageModel<T> toPageModel(Page<E> page, Function<E, T> convert) {
		PageModel<T> model = new PageModel<>();
		model.setContent(page.getContent().stream().map(convert).collect(Collectors.toList()));
		PageInfo info = new PageInfo();
		info.setPage(page.getNumber());
		// The page size goes into the field named offset, matching the parameters of
		// getTodoActivities.
		info.setOffset(page.getSize());
		info.setTotal(page.getTotalElements());
		model.setPageInfo(info);
		return model;
	}

	/**
	 * The entities in the order of the ids; InvalidReorderArgumentException unless the ids name
	 * each entity once.
	 */
	public static <T> List<T> reorder(List<T> current, List<Long> ids, Function<T, Long> idOf) {
		// Collectors.toMap throws IllegalStateException if the current list already holds two
		// entries with the same id.
		Map<Long, T> byId = current.stream().collect(Collectors.toMap(idOf, entity -> entity));
		// Equal sizes plus equal id sets mean each current id appears exactly once. With current
		// ids 1, 2 and 3, [3, 1, 2] passes, while [3, 1, 1] fails because its set is {1, 3}.
		if (ids == null || ids.size() != current.size() || !byId.keySet().equals(new HashSet<>(ids))) {
			throw new InvalidReorderArgumentException("the ids do not name each entry once");
		}
		return ids.stream().map(byId::get).collect(Collectors.toList());
	}

	private Todo getTodoEntity(Long todoId) {
		Todo todo = todoId == null ? null : todoRepository.findOne(todoId);
		if (todo == null) {
			throw new NotFoundException("todo not found: " + todoId);
		}
		return todo;
	}

	private Todo getOwnedTodo(Long actorId, Long todoId) {
		Todo todo = getTodoEntity(todoId);
		// A null actor never equals the owner id, so it is refused here.
		if (!todo.getOwnerId().equals(actorId)) {
			throw new UnauthorizedException("not the owner of the todo: " + todoId);
		}
		return todo;
	}

	private boolean canRead(Long actorId, Todo todo) {
		// Members can always read. Anyone else needs a public board, a user that exists and the
		// same company as the board.
		if (isMember(todo.getId(), actorId)) {
			return true;
		}
		User actor = userService.get(actorId);
		return todo.isPublicFlag() && actor != null && Objects.equals(actor.getCompanyId(), todo.getCompanyId());
	}

	private User getUser(Long userId) {
		User user = userService.get(userId);
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	/** Makes an active user of the board's company a member; false if he already is. */
	private boolean addMember(Todo todo, Long userId) {
		User user = getUser(userId);
		// The company and active checks run before the membership check. An existing member who is
		// now inactive therefore makes this throw rather than return false.
		if (!Objects.equals(user.getCompanyId(), todo.getCompanyId()) || user.isNotActiveUser()) {
			throw new BadRequestException("the user cannot join the todo: " + userId);
		}
		if (isMember(todo.getId(), userId)) {
			return false;
		}
		todoMemberRepository.save(new TodoMember(todo.getId(), userId));
		return true;
	}

	private void copy(TodoModel model, Todo todo) {
		// The title is trimmed; description, colour and public flag are copied as given.
		todo.setTitle(model.getTitle().trim());
		todo.setDescription(model.getDescription());
		todo.setColor(model.getColor());
		todo.setPublicFlag(model.isPublicFlag());
	}

	private List<SimpleUserModel> getMemberModels(Long todoId) {
		return todoMemberRepository.findByTodoIdOrderByIdAsc(todoId).stream().map(member -> toUserModel(member.getUserId())).collect(Collectors.toList());
	}

	private List<TodoModel> toModels(List<Todo> todos, Long actorId) {
		return todos.stream().map(todo -> toModel(todo, actorId)).collect(Collectors.toList());
	}

	private TodoModel toModel(Todo todo, Long actorId) {
		TodoModel model = new TodoModel();
		model.setId(todo.getId());
		model.setTitle(todo.getTitle());
		model.setDescription(todo.getDescription());
		model.setColor(todo.getColor());
		model.setPublicFlag(todo.isPublicFlag());
		model.setOwner(toUserModel(todo.getOwnerId()));
		// The favourite flag is specific to the actor, so the same board can show different values
		// to different users.
		model.setFavorite(todoFavoriteRepository.findByTodoIdAndUserId(todo.getId(), actorId) != null);
		model.setCreatedAt(todo.getCreatedAt());
		model.setUpdatedAt(todo.getUpdatedAt());
		return model;
	}

	/**
	 * The list views use toModel. Single-board responses add the members in id order, plus the
	 * categories and labels in sort order.
	 */
	private TodoModel toDetailModel(Todo todo, Long actorId) {
		TodoModel model = toModel(todo, actorId);
		model.setMembers(getMemberModels(todo.getId()));
		model.setCategories(todoCategoryRepository.findByTodoIdOrderBySortOrderAsc(todo.getId()).stream().map(this::toCategoryModel).collect(Collectors.toList()));
		model.setLabels(todoLabelRepository.findByTodoIdOrderBySortOrderAsc(todo.getId()).stream().map(this::toLabelModel).collect(Collectors.toList()));
		return model;
	}

	/**
	 * The default time zone of the JVM decides where a day starts, and so decides how the burn-up
	 * chart assigns items and placements to days.
	 */
	private static Calendar startOfDay(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
