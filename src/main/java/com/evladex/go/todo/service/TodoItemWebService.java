package com.evladex.go.todo.service;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.AttachSizeException;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.todo.domain.TodoActivity;
import com.evladex.go.todo.domain.TodoCategory;
import com.evladex.go.todo.domain.TodoChecklist;
import com.evladex.go.todo.domain.TodoChecklistItem;
import com.evladex.go.todo.domain.TodoItem;
import com.evladex.go.todo.domain.TodoItemLabel;
import com.evladex.go.todo.domain.TodoItemMember;
import com.evladex.go.todo.domain.TodoLabel;
import com.evladex.go.todo.domain.model.TodoActivityModel;
import com.evladex.go.todo.domain.model.TodoChecklistItemModel;
import com.evladex.go.todo.domain.model.TodoChecklistModel;
import com.evladex.go.todo.domain.model.TodoItemFilterModel;
import com.evladex.go.todo.domain.model.TodoItemModel;
import com.evladex.go.todo.domain.model.TodoLabelModel;
import com.evladex.go.todo.repository.TodoActivityRepository;
import com.evladex.go.todo.repository.TodoCategoryRepository;
import com.evladex.go.todo.repository.TodoChecklistItemRepository;
import com.evladex.go.todo.repository.TodoChecklistRepository;
import com.evladex.go.todo.repository.TodoItemLabelRepository;
import com.evladex.go.todo.repository.TodoItemMemberRepository;
import com.evladex.go.todo.repository.TodoItemRepository;

/**
 * Items of todo boards: the items and their places, due dates, members, labels, checklists,
 * comments, history and attachments. Board members change them, readers of the board read them;
 * a comment is changed only by its writer. Changes keep the item's search index entry current.
 */
@Service
@Transactional
public class TodoItemWebService {

	/** The owner type of todo item attachments. */
	public static final String ATTACH_OWNER = "TODO_ITEM";

	/**
	 * Board checks, shared lookups, activity records and conversion to models all go through this
	 * service.
	 */
	@Autowired private TodoWebService todoWebService;
	@Autowired private TodoItemRepository todoItemRepository;
	@Autowired private TodoCategoryRepository todoCategoryRepository;
	@Autowired private TodoItemMemberRepository todoItemMemberRepository;
	@Autowired private TodoItemLabelRepository todoItemLabelRepository;
	@Autowired private TodoChecklistRepository todoChecklistRepository;
	@Autowired private TodoChecklistItemRepository todoChecklistItemRepository;
	@Autowired private TodoActivityRepository todoActivityRepository;
	/**
	 * Rewrites or drops an item's search entry; it is called after changes to any text the entry
	 * holds.
	 */
	@Autowired private TodoIndexImportService todoIndexImportService;
	@Autowired private AttachFileHelper attachFileHelper;
	/**
	 * Gives the signed-in user to the attachment methods, which take no actor id.
	 */
	@Autowired private SessionContext sessionContext;

	@Transactional(readOnly = true)
	public TodoItemModel getTodoItem(Long actorId, Long todoId, Long itemId) {
		// Called for its check alone; its result is not used.
		todoWebService.getReadableTodo(actorId, todoId);
		return todoWebService.toItemModel(getItem(todoId, itemId));
	}

	/** Adds an item to the category todoCategoryId at sortOrder (none: the bottom). */
	public TodoItemModel addTodoItem(Long actorId, Long todoId, TodoItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		// A category is required here because, unlike a move, an add has no current category to
		// fall back on.
		if (model.getTodoCategoryId() == null) {
			throw new BadRequestException("todoCategoryId is required");
		}
		TodoCategory category = todoWebService.getCategory(todoId, model.getTodoCategoryId());
		TodoItem item = new TodoItem();
		item.setTodoId(todoId);
		item.setCategoryId(category.getId());
		// The title is required; a null title fails here in trim.
		item.setTitle(model.getTitle().trim());
		item.setContent(model.getContent());
		item.setDueDate(model.getDueDate());
		item.setCreatorId(actorId);
		List<TodoItem> items = todoItemRepository.findByCategoryIdOrderBySortOrderAsc(category.getId());
		// The position is taken from the count before the new item joins. With three items,
		// sortOrder 1 puts it second, while 7 or none puts it at index 3.
		int at = position(model.getSortOrder(), items.size());
		// The item is saved before it is inserted so it has a database id for the activity and the
		// index entry. Its sortOrder comes from the renumbering below and is written at commit.
		item = todoItemRepository.save(item);
		items.add(at, item);
		// For example, A0,B1,C2 with the new item N at index 1 becomes A0,N1,B2,C3; every item of
		// the category gets a fresh number.
		renumberItems(items);
		// In this class, only item create and item move pass a category id to addActivity.
		todoWebService.addActivity(todoId, item.getId(), "item.create", category.getTitle(), category.getId(), actorId);
		todoIndexImportService.indexItem(item);
		return todoWebService.toItemModel(item);
	}

	/** Changes the title and the content. */
	public TodoItemModel updateTodoItem(Long actorId, Long todoId, Long itemId, TodoItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// No save call is needed: the item is managed inside the transaction, so the changes are
		// written at commit.
		item.setTitle(model.getTitle().trim());
		item.setContent(model.getContent());
		touch(item);
		// The activity carries the new, trimmed title.
		todoWebService.addActivity(todoId, itemId, "item.update", item.getTitle(), null, actorId);
		todoIndexImportService.indexItem(item);
		return todoWebService.toItemModel(item);
	}

	/** Deletes the item (of the category categoryId, when given) with all it holds. */
	public void deleteTodoItem(Long actorId, Long todoId, Long categoryId, Long itemId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// When categoryId is given, it must equal the item's current category; otherwise nothing
		// is removed.
		if (categoryId != null && !categoryId.equals(item.getCategoryId())) {
			throw new NotFoundException("item " + itemId + " is not in category " + categoryId);
		}
		todoWebService.removeItemData(item);
		// The category's remaining items are read again after removeItemData and numbered from 0.
		// For example, taking B from A0,B1,C2 leaves A0,C1.
		renumberItems(todoItemRepository.findByCategoryIdOrderBySortOrderAsc(item.getCategoryId()));
		// The activity gets no item id and keeps only the title, read from the object already
		// loaded.
		todoWebService.addActivity(todoId, null, "item.delete", item.getTitle(), null, actorId);
	}

	/** The board's items the filter lets through, by category and place. */
	@Transactional(readOnly = true)
	public List<TodoItemModel> getTodoItems(Long actorId, Long todoId, TodoItemFilterModel filter) {
		todoWebService.getReadableTodo(actorId, todoId);
		// Maps each category id to its place, so items can be ordered by column first.
		Map<Long, Integer> categoryOrder = new HashMap<>();
		todoCategoryRepository.findByTodoIdOrderBySortOrderAsc(todoId).forEach(category -> categoryOrder.put(category.getId(), category.getSortOrder()));
		// An item whose category is not among the board's categories sorts last through
		// Integer.MAX_VALUE. Within a category, sortOrder decides, so with categories X0 and Y1,
		// X's item 3 comes before Y's item 0. The sort is stable, so ties keep the repository
		// order. The filter runs on models because it needs the members and labels the models
		// carry.
		return todoItemRepository.findByTodoIdOrderBySortOrderAsc(todoId).stream()
				.sorted(Comparator.comparing((TodoItem item) -> categoryOrder.getOrDefault(item.getCategoryId(), Integer.MAX_VALUE)).thenComparing(TodoItem::getSortOrder))
				.map(todoWebService::toItemModel)
				.filter(item -> matches(item, filter))
				.collect(Collectors.toList());
	}

	/** Moves the item to the category todoCategoryId (none: its own) at sortOrder (none: the bottom). */
	public TodoItemModel moveTodoItem(Long actorId, Long todoId, Long itemId, TodoItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// With no target category given, the move stays inside the item's own category.
		Long targetId = model.getTodoCategoryId() == null ? item.getCategoryId() : model.getTodoCategoryId();
		TodoCategory target = todoCategoryRepository.findOne(targetId);
		// A category of another board is refused before any place changes.
		if (target == null || !target.getTodoId().equals(todoId)) {
			throw new InvalidArgumentException("category " + targetId + " is not in todo " + todoId);
		}
		List<TodoItem> source = todoItemRepository.findByCategoryIdOrderBySortOrderAsc(item.getCategoryId());
		// The source list is taken without the item and renumbered; for example, A0,B1,C2 without
		// B gives A0,C1.
		source.removeIf(other -> other.getId().equals(itemId));
		renumberItems(source);
		// For a move inside one category, the same list is reused. A fresh query would still
		// return the item under its old category id, so it would appear twice. For example, moving
		// A to 2 in A,B,C,D gives B,C,A,D.
		List<TodoItem> items = target.getId().equals(item.getCategoryId()) ? source : todoItemRepository.findByCategoryIdOrderBySortOrderAsc(target.getId());
		// sortOrder counts places among the target's other items; if Y holds P,Q, a missing
		// sortOrder puts the item third.
		items.add(position(model.getSortOrder(), items.size()), item);
		// The new category id is set only after both lists are built, because the lookups above
		// rely on the old one.
		item.setCategoryId(target.getId());
		renumberItems(items);
		touch(item);
		todoWebService.addActivity(todoId, itemId, "item.move", target.getTitle(), target.getId(), actorId);
		return todoWebService.toItemModel(item);
	}

	/** The item's history, newest first. */
	@Transactional(readOnly = true)
	public PageModel<TodoActivityModel> getTodoItemActivities(Long actorId, Long todoId, Long itemId, int page, int offset) {
		todoWebService.getReadableTodo(actorId, todoId);
		// Called only to check that the item is on this board.
		getItem(todoId, itemId);
		// page is zero-based and offset is passed as the page size; entries come newest first by
		// id.
		return TodoWebService.toPageModel(todoActivityRepository.findByItemIdOrderByIdDesc(itemId, new PageRequest(page, offset)), todoWebService::toActivityModel);
	}

	/** The item's actions or comments, newest first. */
	@Transactional(readOnly = true)
	public PageModel<TodoActivityModel> getTodoItemActivitiesByType(Long actorId, Long todoId, Long itemId, int page, int offset,
			TodoActivity.ActivityType type) {
		todoWebService.getReadableTodo(actorId, todoId);
		getItem(todoId, itemId);
		// Uses the same paging as getTodoItemActivities, limited to the one type given.
		return TodoWebService.toPageModel(todoActivityRepository.findByItemIdAndTypeOrderByIdDesc(itemId, type, new PageRequest(page, offset)),
				todoWebService::toActivityModel);
	}

	/** Assigns a board member to the item. */
	public SimpleUserModel addTodoItemMember(Long actorId, Long todoId, Long itemId, Long userId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// Only users who are already members of the board can be assigned to one of its items.
		if (!todoWebService.isMember(todoId, userId)) {
			throw new BadRequestException("user " + userId + " is not a member of todo " + todoId);
		}
		SimpleUserModel user = todoWebService.toUserModel(userId);
		// Assigning the same user twice changes nothing (no row, no touch and no activity), but
		// the user is still returned.
		if (todoItemMemberRepository.findByItemIdAndUserId(itemId, userId) == null) {
			todoItemMemberRepository.save(new TodoItemMember(itemId, userId));
			touch(item);
			todoWebService.addActivity(todoId, itemId, "item.member.add", user.getName(), null, actorId);
		}
		return user;
	}

	/** Sets the due date (none: clears it). */
	public TodoItemModel updateTodoItemDueDate(Long actorId, Long todoId, Long itemId, TodoItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		item.setDueDate(model.getDueDate());
		touch(item);
		// The activity shows the date as year-month-day in the JVM's default time zone, or "-"
		// when the date is cleared.
		String dueDate = model.getDueDate() == null ? "-" : new SimpleDateFormat("yyyy-MM-dd").format(model.getDueDate());
		todoWebService.addActivity(todoId, itemId, "item.duedate", dueDate, null, actorId);
		return todoWebService.toItemModel(item);
	}

	public void deleteTodoItemMember(Long actorId, Long todoId, Long itemId, Long userId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		TodoItemMember member = todoItemMemberRepository.findByItemIdAndUserId(itemId, userId);
		// Removing a user who is not assigned is reported as not found, unlike the add, which
		// ignores a repeat.
		if (member == null) {
			throw new NotFoundException("user " + userId + " is not assigned to item " + itemId);
		}
		todoItemMemberRepository.delete(member);
		touch(item);
		// The name is looked up after the row is deleted; it comes from the user, not from the
		// assignment.
		todoWebService.addActivity(todoId, itemId, "item.member.delete", todoWebService.toUserModel(userId).getName(), null, actorId);
	}

	/** Adds a checklist at the bottom, with the entries the model holds. */
	public TodoChecklistModel addTodoChecklist(Long actorId, Long todoId, Long itemId, TodoChecklistModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		List<TodoChecklist> checklists = todoChecklistRepository.findByItemIdOrderBySortOrderAsc(itemId);
		TodoChecklist checklist = new TodoChecklist();
		checklist.setItemId(itemId);
		checklist.setTitle(model.getTitle().trim());
		// The new checklist goes last: with checklists at 0 and 1, it gets 2.
		checklist.setSortOrder(checklists.size());
		// The checklist is saved first because its entries need its id.
		checklist = todoChecklistRepository.save(checklist);
		int order = 0;
		for (TodoChecklistItemModel entryModel : model.getItems()) {
			// Missing or blank entries are skipped, and order grows only for the entries kept. So
			// a, " ", b become a at 0 and b at 1.
			if (entryModel.getContent() != null && !entryModel.getContent().trim().isEmpty()) {
				saveEntry(checklist.getId(), entryModel, order++);
			}
		}
		touch(item);
		todoWebService.addActivity(todoId, itemId, "checklist.create", checklist.getTitle(), null, actorId);
		return todoWebService.toChecklistModel(checklist);
	}

	public TodoChecklistModel updateTodoChecklist(Long actorId, Long todoId, Long itemId, Long checklistId, TodoChecklistModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		TodoChecklist checklist = getChecklist(itemId, checklistId);
		// Only the title changes; the entries and the place stay as they are.
		checklist.setTitle(model.getTitle().trim());
		touch(item);
		return todoWebService.toChecklistModel(checklist);
	}

	/** Puts the item's checklists in the order of the ids (all of them, each once). */
	public List<TodoChecklistModel> reorderTodoChecklist(Long actorId, Long todoId, Long itemId, List<Long> checklistIds) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		List<TodoChecklist> checklists = TodoWebService.reorder(todoChecklistRepository.findByItemIdOrderBySortOrderAsc(itemId), checklistIds, TodoChecklist::getId);
		// Numbers follow the order that reorder returns, starting at 0, and the managed rows are
		// written at commit.
		for (int i = 0; i < checklists.size(); i++) {
			checklists.get(i).setSortOrder(i);
		}
		touch(item);
		return checklists.stream().map(todoWebService::toChecklistModel).collect(Collectors.toList());
	}

	public void deleteTodoChecklist(Long actorId, Long todoId, Long itemId, Long checklistId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		TodoChecklist checklist = getChecklist(itemId, checklistId);
		// The entries are deleted before the checklist, so none is left pointing at a removed
		// checklist.
		todoChecklistItemRepository.deleteByChecklistId(checklistId);
		todoChecklistRepository.delete(checklist);
		touch(item);
		todoWebService.addActivity(todoId, itemId, "checklist.delete", checklist.getTitle(), null, actorId);
	}

	/** Adds an entry at the bottom of the checklist. */
	public TodoChecklistItemModel addTodoChecklistItem(Long actorId, Long todoId, Long itemId, Long checklistId, TodoChecklistItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		getChecklist(itemId, checklistId);
		// The entry's place is the checklist's current entry count; with places 0 to n-1, it lands
		// after the last entry.
		TodoChecklistItem entry = saveEntry(checklistId, model, todoChecklistItemRepository.findByChecklistIdOrderBySortOrderAsc(checklistId).size());
		touch(item);
		return todoWebService.toChecklistItemModel(entry);
	}

	/** Changes the entry's content and whether it is checked. */
	public TodoChecklistItemModel updateTodoChecklistItem(Long actorId, Long todoId, Long itemId, Long checklistId, Long checkitemId,
			TodoChecklistItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		getChecklist(itemId, checklistId);
		// Calling getChecklist and then getEntry ties the entry to that checklist, and the
		// checklist to that item.
		TodoChecklistItem entry = getEntry(checklistId, checkitemId);
		entry.setContent(model.getContent().trim());
		entry.setChecked(model.isChecked());
		touch(item);
		return todoWebService.toChecklistItemModel(entry);
	}

	/**
	 * Moves the entry to the item's checklist todoChecklistId (none: its own) at sortOrder (none:
	 * the bottom); gives that checklist's entries.
	 */
	public List<TodoChecklistItemModel> moveTodoChecklistItem(Long actorId, Long todoId, Long itemId, Long checkitemId, TodoChecklistItemModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// The entry is found by id alone; the next check ties it to this item through its current
		// checklist.
		TodoChecklistItem entry = checkitemId == null ? null : todoChecklistItemRepository.findOne(checkitemId);
		if (entry == null) {
			throw new NotFoundException("checklist entry not found: " + checkitemId);
		}
		getChecklist(itemId, entry.getChecklistId());
		Long targetId = model.getTodoChecklistId() == null ? entry.getChecklistId() : model.getTodoChecklistId();
		TodoChecklist target = todoChecklistRepository.findOne(targetId);
		// The target must be a checklist of the same item; entries never move between items here.
		if (target == null || !target.getItemId().equals(itemId)) {
			throw new InvalidArgumentException("checklist " + targetId + " is not in item " + itemId);
		}
		List<TodoChecklistItem> source = todoChecklistItemRepository.findByChecklistIdOrderBySortOrderAsc(entry.getChecklistId());
		source.removeIf(other -> other.getId().equals(checkitemId));
		renumberEntries(source);
		// This is the same reuse as in moveTodoItem: within one checklist, a fresh query would
		// still contain the entry.
		List<TodoChecklistItem> entries = target.getId().equals(entry.getChecklistId()) ? source
				: todoChecklistItemRepository.findByChecklistIdOrderBySortOrderAsc(target.getId());
		// For example, with entries a,b,c and b moved to 0 in the same checklist, the source
		// becomes a,c, and the result is b,a,c numbered 0,1,2.
		entries.add(position(model.getSortOrder(), entries.size()), entry);
		entry.setChecklistId(target.getId());
		renumberEntries(entries);
		touch(item);
		// Returns the target checklist's entries in their new order.
		return entries.stream().map(todoWebService::toChecklistItemModel).collect(Collectors.toList());
	}

	public void deleteTodoChecklistItem(Long actorId, Long todoId, Long itemId, Long checklistId, Long checkitemId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		getChecklist(itemId, checklistId);
		// getEntry checks that the entry is in the given checklist before it is deleted.
		todoChecklistItemRepository.delete(getEntry(checklistId, checkitemId));
		touch(item);
	}

	public TodoActivityModel addComment(Long actorId, Long todoId, Long itemId, TodoActivityModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		TodoActivity comment = new TodoActivity();
		comment.setTodoId(todoId);
		comment.setItemId(itemId);
		// A comment is stored as an activity of type COMMENT; that type is how getOwnComment and
		// the index find it again.
		comment.setType(TodoActivity.ActivityType.COMMENT);
		// commentText rejects blank text and text over 4000 characters, and passes the text
		// through untrimmed.
		comment.setContent(commentText(model));
		comment.setActorId(actorId);
		comment = todoActivityRepository.save(comment);
		touch(item);
		// Comments are part of the item's search text, so the entry is rewritten.
		todoIndexImportService.indexItem(item);
		return todoWebService.toActivityModel(comment);
	}

	public TodoActivityModel updateComment(Long actorId, Long todoId, Long itemId, Long activityId, TodoActivityModel model) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// Only the comment's writer may change it; any other member gets an unauthorized error.
		TodoActivity comment = getOwnComment(actorId, itemId, activityId);
		comment.setContent(commentText(model));
		// The comment's own updatedAt marks the edit, while touch marks the item.
		comment.setUpdatedAt(new Date());
		touch(item);
		todoIndexImportService.indexItem(item);
		return todoWebService.toActivityModel(comment);
	}

	public void deleteComment(Long actorId, Long todoId, Long itemId, Long activityId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// The same writer rule as in updateComment applies; the index is rewritten so the removed
		// text drops out.
		todoActivityRepository.delete(getOwnComment(actorId, itemId, activityId));
		touch(item);
		todoIndexImportService.indexItem(item);
	}

	/** Puts one of the board's labels on the item. */
	public TodoLabelModel addTodoItemLabel(Long actorId, Long todoId, Long itemId, Long labelId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// The label must belong to the board; getLabel resolves it before any row is written.
		TodoLabel label = todoWebService.getLabel(todoId, labelId);
		// A label already on the item is not added again and nothing is recorded, but the label is
		// still returned.
		if (todoItemLabelRepository.findByItemIdAndLabelId(itemId, labelId) == null) {
			todoItemLabelRepository.save(new TodoItemLabel(itemId, labelId));
			touch(item);
			todoWebService.addActivity(todoId, itemId, "item.label.add", labelName(label), null, actorId);
		}
		return todoWebService.toLabelModel(label);
	}

	public void deleteTodoItemLabel(Long actorId, Long todoId, Long itemId, Long labelId) {
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		TodoItemLabel itemLabel = todoItemLabelRepository.findByItemIdAndLabelId(itemId, labelId);
		if (itemLabel == null) {
			throw new NotFoundException("label " + labelId + " is not on item " + itemId);
		}
		todoItemLabelRepository.delete(itemLabel);
		touch(item);
		// The label is looked up again only to get its name for the activity.
		todoWebService.addActivity(todoId, itemId, "item.label.delete", labelName(todoWebService.getLabel(todoId, labelId)), null, actorId);
	}

	/** An attachment of the item, for a reader of the board (the signed-in user). */
	@Transactional(readOnly = true)
	public AttachFile getAttachFile(Long todoId, Long itemId, Long attachId) {
		// The reader is the session user, not a parameter.
		todoWebService.getReadableTodo(sessionContext.getSessionUserId(), todoId);
		getItem(todoId, itemId);
		// The owner type and item id limit the lookup to this item's attachments.
		return attachFileHelper.getAttachFile(ATTACH_OWNER, itemId, attachId);
	}

	/** Attaches an uploaded file to the item, for a member (the signed-in user). */
	public AttachModel addTodoItemAttach(Long todoId, Long itemId, MultipartFile file) throws IOException {
		Long actorId = sessionContext.getSessionUserId();
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// The upload is saved under the item's owner type, and then attached does the shared
		// follow-up.
		return attached(item, attachFileHelper.saveAttachFile(file, ATTACH_OWNER, itemId, actorId), actorId);
	}

	/** Attaches a file uploaded before to the temp folder (as the mobile app does). */
	public AttachModel addTodoItemAttachForMobile(Long todoId, Long itemId, AttachModel model) throws IOException {
		// hostId and path locate the uploaded temp file, and name becomes the attachment's name.
		return attachTempFile(todoId, itemId, model.getHostId(), model.getPath(), model.getName());
	}

	/** Attaches a file the web folder put in the temp folder. */
	public AttachModel addTodoItemAttachForWebFolder(Long todoId, Long itemId, String fileExt, String hostId, String fileName, String filePath,
			Long fileSize, String thumbnail) throws IOException {
		String name = fileName;
		// Appends the extension when the name lacks it, ignoring case: "report" with "PDF" gives
		// "report.PDF", while "Report.pdf" with "pdf" stays as it is.
		if (name != null && fileExt != null && !fileExt.isEmpty() && !name.toLowerCase().endsWith("." + fileExt.toLowerCase())) {
			name = name + "." + fileExt;
		}
		return attachTempFile(todoId, itemId, hostId, filePath, name);
	}

	public void deleteTodoItemAttach(Long todoId, Long itemId, Long attachId) throws IOException {
		Long actorId = sessionContext.getSessionUserId();
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		// Fetched before deletion, so its name is still at hand for the activity.
		AttachFile attach = attachFileHelper.getAttachFile(ATTACH_OWNER, itemId, attachId);
		attachFileHelper.deleteAttachFile(attach);
		touch(item);
		todoWebService.addActivity(todoId, itemId, "attach.delete", attach.getName(), null, actorId);
		// Rewriting the entry drops the removed file's name and text from search.
		todoIndexImportService.indexItem(item);
	}

	private AttachModel attachTempFile(Long todoId, Long itemId, String hostId, String filePath, String fileName) throws IOException {
		Long actorId = sessionContext.getSessionUserId();
		// The board and the item are checked before the name or the temp file is looked at.
		todoWebService.getWritableTodo(actorId, todoId);
		TodoItem item = getItem(todoId, itemId);
		if (fileName == null || fileName.trim().isEmpty()) {
			throw new BadRequestException("fileName is required");
		}
		File tempFile = attachFileHelper.getTempFile(hostId, filePath);
		// File.length() returns 0 for a missing file as well as for an empty one, so both end in
		// the same size error.
		if (tempFile.length() == 0) {
			throw new AttachSizeException("file.size.zero");
		}
		return attached(item, attachFileHelper.saveAttachFile(tempFile, fileName, ATTACH_OWNER, itemId, actorId), actorId);
	}

	/**
	 * Shared tail of every attachment add: touch, an attach.create activity, a fresh index entry
	 * and the reply model.
	 */
	private AttachModel attached(TodoItem item, AttachFile attach, Long actorId) {
		touch(item);
		todoWebService.addActivity(item.getTodoId(), item.getId(), "attach.create", attach.getName(), null, actorId);
		todoIndexImportService.indexItem(item);
		return new AttachModel(attach);
	}

	/**
	 * Resolves an item only within the given board: a null id, a missing item and an item of
	 * another board all give the same not-found error.
	 */
	private TodoItem getItem(Long todoId, Long itemId) {
		TodoItem item = itemId == null ? null : todoItemRepository.findOne(itemId);
		if (item == null || !item.getTodoId().equals(todoId)) {
			throw new NotFoundException("item not found: " + itemId);
		}
		return item;
	}

	/**
	 * Resolves a checklist only within the given item; a null id, a missing row and another item's
	 * checklist are all reported as not found.
	 */
	private TodoChecklist getChecklist(Long itemId, Long checklistId) {
		TodoChecklist checklist = checklistId == null ? null : todoChecklistRepository.findOne(checklistId);
		if (checklist == null || !checklist.getItemId().equals(itemId)) {
			throw new NotFoundException("checklist not found: " + checklistId);
		}
		return checklist;
	}

	/**
	 * Resolves an entry only within the given checklist, with the same not-found rule as
	 * getChecklist.
	 */
	private TodoChecklistItem getEntry(Long checklistId, Long checkitemId) {
		TodoChecklistItem entry = checkitemId == null ? null : todoChecklistItemRepository.findOne(checkitemId);
		if (entry == null || !entry.getChecklistId().equals(checklistId)) {
			throw new NotFoundException("checklist entry not found: " + checkitemId);
		}
		return entry;
	}

	/**
	 * Content is required and is stored trimmed; the caller chooses the place.
	 */
	private TodoChecklistItem saveEntry(Long checklistId, TodoChecklistItemModel model, int sortOrder) {
		TodoChecklistItem entry = new TodoChecklistItem();
		entry.setChecklistId(checklistId);
		entry.setContent(model.getContent().trim());
		entry.setChecked(model.isChecked());
		entry.setSortOrder(sortOrder);
		return todoChecklistItemRepository.save(entry);
	}

	/**
	 * Activities that are not comments, and comments of other items, count as not found, so
	 * actions cannot be edited or deleted through the comment methods. The writer test comes after
	 * that.
	 */
	private TodoActivity getOwnComment(Long actorId, Long itemId, Long activityId) {
		TodoActivity comment = activityId == null ? null : todoActivityRepository.findOne(activityId);
		if (comment == null || !itemId.equals(comment.getItemId()) || comment.getType() != TodoActivity.ActivityType.COMMENT) {
			throw new NotFoundException("comment not found: " + activityId);
		}
		if (!comment.getActorId().equals(actorId)) {
			throw new UnauthorizedException("not the writer of the comment: " + activityId);
		}
		return comment;
	}

	private static String commentText(TodoActivityModel model) {
		if (model.getContent() == null || model.getContent().trim().isEmpty()) {
			throw new BadRequestException("the comment is empty");
		}
		// Length is counted before trimming, spaces included: 4000 characters pass and 4001 fail.
		if (model.getContent().length() > 4000) {
			throw new BadRequestException("the comment is too long");
		}
		return model.getContent();
	}

	private static String labelName(TodoLabel label) {
		// In activities, a label without a title is named by its colour.
		return label.getTitle() == null || label.getTitle().isEmpty() ? label.getColor() : label.getTitle();
	}

	/**
	 * Returns a valid index for List.add. A null or too-large value means the end, and a negative
	 * one is refused; with size 3, a value of 1 gives 1 and 9 gives 3.
	 */
	private static int position(Integer sortOrder, int size) {
		if (sortOrder != null && sortOrder < 0) {
			throw new InvalidArgumentException("sortOrder must not be negative");
		}
		return sortOrder == null || sortOrder > size ? size : sortOrder;
	}

	/**
	 * Writes 0 to n-1 in list order onto managed entities; no save call is needed inside the
	 * transaction.
	 */
	private static void renumberItems(List<TodoItem> items) {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setSortOrder(i);
		}
	}

	/**
	 * Works the same as renumberItems, for checklist entries.
	 */
	private static void renumberEntries(List<TodoChecklistItem> entries) {
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).setSortOrder(i);
		}
	}

	/**
	 * findByTodoIdAndUpdatedAtAfterOrderByIdAsc selects on updatedAt, so a change made without
	 * touch does not show in that query.
	 */
	private static void touch(TodoItem item) {
		item.setUpdatedAt(new Date());
	}

	/**
	 * Every condition that is set must hold, and a null filter lets every item through.
	 */
	private static boolean matches(TodoItemModel item, TodoItemFilterModel filter) {
		if (filter == null) {
			return true;
		}
		if (!filter.getCategoryIds().isEmpty() && !filter.getCategoryIds().contains(item.getTodoCategoryId())) {
			return false;
		}
		// One of the listed users being assigned is enough.
		if (!filter.getMemberIds().isEmpty() && item.getMembers().stream().noneMatch(member -> filter.getMemberIds().contains(member.getId()))) {
			return false;
		}
		if (!filter.getLabelIds().isEmpty() && item.getLabels().stream().noneMatch(label -> filter.getLabelIds().contains(label.getId()))) {
			return false;
		}
		if (filter.getKeyword() != null && !filter.getKeyword().trim().isEmpty()) {
			// The whole trimmed keyword must appear as one case-insensitive substring of the title
			// and content, so " Fix Bug " needs "fix bug" together.
			String keyword = filter.getKeyword().trim().toLowerCase();
			String text = (item.getTitle() + "\n" + (item.getContent() == null ? "" : item.getContent())).toLowerCase();
			if (!text.contains(keyword)) {
				return false;
			}
		}
		// Both due-date bounds are inclusive; when either bound is set, items without a due date
		// drop out.
		if (filter.getDueDateFrom() != null && (item.getDueDate() == null || item.getDueDate().before(filter.getDueDateFrom()))) {
			return false;
		}
		return filter.getDueDateTo() == null || (item.getDueDate() != null && !item.getDueDate().after(filter.getDueDateTo()));
	}
}
