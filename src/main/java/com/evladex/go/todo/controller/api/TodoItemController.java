package com.evladex.go.todo.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheckComponent;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.AttachSizeException;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.validator.self.FileValidator;
import com.evladex.go.todo.controller.duplicatecheck.TodoItemDuplicateRequestCheck;
import com.evladex.go.todo.domain.TodoActivity;
import com.evladex.go.todo.domain.model.TodoActivityModel;
import com.evladex.go.todo.domain.model.TodoChecklistItemModel;
import com.evladex.go.todo.domain.model.TodoChecklistModel;
import com.evladex.go.todo.domain.model.TodoItemFilterModel;
import com.evladex.go.todo.domain.model.TodoItemModel;
import com.evladex.go.todo.domain.model.TodoLabelModel;
import com.evladex.go.todo.service.TodoItemWebService;
import com.evladex.go.todo.validator.TodoChecklistItemModelValidator;
import com.evladex.go.todo.validator.TodoChecklistModelValidator;
import com.evladex.go.todo.validator.TodoItemModelValidator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class TodoItemController extends ApiController implements FileValidator {
    /**
     * Used only to log the name and size of a multipart upload once its size check has passed.
     */
    private static final Logger log = LoggerFactory.getLogger(TodoItemController.class);

    @Autowired
    protected DuplicateRequestCheckComponent duplicateRequestCheckComponent;
    /**
     * Used by validateTodoItemModel at the end of the class; it fills a BindException, and any
     * recorded error becomes a BadRequestException.
     */
    @Autowired
    protected TodoItemModelValidator todoItemValidator;
    /**
     * Used by validateTodoChecklistModel for checklist create and update bodies.
     */
    @Autowired
    protected TodoChecklistModelValidator todoChecklistValidator;
    /**
     * Used by validateTodoChecklistItemModel for checklist-entry create and update bodies.
     */
    @Autowired
    protected TodoChecklistItemModelValidator todoChecklistItemValidator;
    /**
     * Does all reads and writes. The controller only adapts HTTP input to its calls and rewraps
     * some of its exceptions.
     */
    @Autowired
    protected TodoItemWebService todoItemWebService;
    /**
     * Writes a stored AttachFile to the servlet response in the download handler.
     */
    @Autowired
    protected AttachFileHelper attachFileHelper;
    /**
     * Shared Jackson mapper. It parses the gadget filter from a query string and serializes the
     * wrappers that the attachment endpoints return as text/plain.
     */
    @Autowired
    protected ObjectMapper objectMapper;

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<TodoItemModel> getTodoItem(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId) {
        // The caller id from getSessionUserId() goes first, ahead of the path ids, which is the
        // argument order used by most service calls in this controller.
        return buildResponse(todoItemWebService.getTodoItem(getSessionUserId(), todoId, itemId));
    }

    @RequestMapping(value = "/todo/{todoId}/item", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<TodoItemModel> addTodoItem(@PathVariable("todoId") Long todoId,
                                               @RequestBody TodoItemModel todoItemModel) {
        // Validation runs before the service call, so an invalid body throws BadRequestException
        // and addTodoItem is never reached.
        validateTodoItemModel(todoItemModel);
        return buildResponse(todoItemWebService.addTodoItem(getSessionUserId(), todoId, todoItemModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<TodoItemModel> updateTodoItem(@PathVariable("todoId") Long todoId,
                                                  @PathVariable("itemId") Long itemId,
                                                  @RequestBody TodoItemModel todoItemModel) {
        // Uses the same validator as create. The item to change is identified by the path itemId,
        // passed separately from the body.
        validateTodoItemModel(todoItemModel);
        return buildResponse(todoItemWebService.updateTodoItem(getSessionUserId(), todoId, itemId, todoItemModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteTodoItem(@PathVariable("todoId") Long todoId,
                            @PathVariable("itemId") Long itemId,
                            @RequestBody TodoItemModel todoItemModel) {
        // Key for the duplicate check, built from the item id and the DELETE action type. The move
        // handler builds its own key with MOVE.
        DuplicateRequestCheck duplicateRequestCheck = new TodoItemDuplicateRequestCheck(itemId, TodoItemDuplicateRequestCheck.TodoItemDuplicateActionType.DELETE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // The category id comes from the request body, not the path. Because @RequestBody is
            // required by default, a DELETE to this path must carry a JSON body.
            todoItemWebService.deleteTodoItem(getSessionUserId(), todoId, todoItemModel.getTodoCategoryId(), itemId);
            return buildOkResponse();
        } finally {
            // Runs both on normal return and when the service call throws, so the check started
            // for this item is released either way.
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    /**
     * Listing uses POST so the filter can travel as a JSON body. The GET mapping on the same path
     * reads the filter from a query parameter instead.
     */
    @RequestMapping(value = "/todo/{todoId}/item/list", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<List<TodoItemModel>> getTodoItems(@PathVariable("todoId") Long todoId,
                                                      @RequestBody TodoItemFilterModel model) {
        return buildResponse(todoItemWebService.getTodoItems(getSessionUserId(), todoId, model));
    }

    /**
     * Get todo items for gadget
     */
    @RequestMapping(value = "/todo/{todoId}/item/list", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<TodoItemModel>> getTodoItemsForGadget(@PathVariable("todoId") Long todoId,
                                                               @RequestParam(required = false) String serialized)
            throws JsonParseException, JsonMappingException, IOException {
        TodoItemFilterModel model;
        if(serialized == null || serialized.isEmpty()) {
            model = new TodoItemFilterModel();
        } else {
            model = objectMapper.readValue(serialized, TodoItemFilterModel.class);
        }

        // From here on the gadget path is the same as the POST listing.
        return buildResponse(todoItemWebService.getTodoItems(getSessionUserId(), todoId, model));
    }

    @ResponseBody
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/move", method = RequestMethod.PUT)
    public ResponseWrapper<TodoItemModel> moveTodoItem(@PathVariable("todoId") Long todoId,
                                                       @PathVariable("itemId") Long itemId,
                                                       @RequestBody TodoItemModel model) {
        // Uses the MOVE action type for the same item id, released in the finally block below.
        DuplicateRequestCheck duplicateRequestCheck = new TodoItemDuplicateRequestCheck(itemId, TodoItemDuplicateRequestCheck.TodoItemDuplicateActionType.MOVE);
        try {
            duplicateRequestCheckComponent.start(duplicateRequestCheck);
            // The service exceptions caught below are rewrapped so the response carries a standard
            // message key, with the original exception kept as the cause.
            return buildResponse(todoItemWebService.moveTodoItem(getSessionUserId(), todoId, itemId, model));
        } catch (NotFoundException e) {
            // The exception type stays NotFoundException; only the message key changes, to
            // NOT_FOUND.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidArgumentException e) {
            // An InvalidArgumentException from the move becomes BadRequestException with
            // INVALID_DATA. Exceptions not listed here propagate unchanged.
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATA, e);
        } finally {
            // Releases the move check whether the service returned or threw, including after a
            // catch block has rethrown.
            duplicateRequestCheckComponent.done(duplicateRequestCheck);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/activity", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<TodoActivityModel>> getTodoItemActivities(@PathVariable("todoId") Long todoId,
                                                                   @PathVariable("itemId") Long itemId,
                                                                   @RequestParam(value = "page", defaultValue = "0") int page,
                                                                   @RequestParam(value = "offset", defaultValue = "20") int offset) {
        // Unfiltered activity page. page and offset default to 0 and 20 when the query omits them,
        // and they are passed through without any range check.
        PageModel<TodoActivityModel> activities = todoItemWebService.getTodoItemActivities(getSessionUserId(),
                todoId, itemId, page, offset);
        return buildResponse(activities);
    }
    
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/timelines", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<TodoActivityModel>> getTodoItemTimelines(@PathVariable("todoId") Long todoId,
            @PathVariable("itemId") Long itemId,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int offset) {
        // Same paging as the activity endpoint, but the service is asked only for ACTION
        // activities.
        PageModel<TodoActivityModel> activities = todoItemWebService.getTodoItemActivitiesByType(getSessionUserId(),
                todoId, itemId, page, offset, TodoActivity.ActivityType.ACTION);
        
        return buildResponse(activities);
    }
    
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/comments", method = RequestMethod.GET)
    public @ResponseBody
    ResponseWrapper<List<TodoActivityModel>> getTodoItemComment(@PathVariable("todoId") Long todoId,
            @PathVariable("itemId") Long itemId,
            @RequestParam(value = "page", defaultValue = "0") int page,
            @RequestParam(value = "offset", defaultValue = "20") int offset) {
        // Asks only for COMMENT activities. Comments are created, edited and deleted through the
        // /comment endpoints further down.
        PageModel<TodoActivityModel> activities = todoItemWebService.getTodoItemActivitiesByType(getSessionUserId(),
                todoId, itemId, page, offset, TodoActivity.ActivityType.COMMENT);
        return buildResponse(activities);
    }
    
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/member/{userId}", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<SimpleUserModel> addTodoItemMember(@PathVariable("todoId") Long todoId,
                                                       @PathVariable("itemId") Long itemId,
                                                       @PathVariable("userId") Long userId) {
        // The path userId is the member to add. The caller is identified separately through the
        // session id.
        return buildResponse(todoItemWebService.addTodoItemMember(getSessionUserId(), todoId, itemId, userId));
    }
    
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/duedate", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<TodoItemModel> updateTodoItemDueDate(@PathVariable("todoId") Long todoId,
                                                       @PathVariable("itemId") Long itemId,
                                                       @RequestBody TodoItemModel todoItemModel) {
        // Unlike the full update, no validator runs here, and the body goes unchecked to
        // updateTodoItemDueDate.
        return buildResponse(todoItemWebService.updateTodoItemDueDate(getSessionUserId(), todoId, itemId, todoItemModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/member/{userId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteTodoItemMember(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId,
                                  @PathVariable("userId") Long userId) {
        // Success returns only a generic OK response; no data about the removed member is
        // returned.
        todoItemWebService.deleteTodoItemMember(getSessionUserId(), todoId, itemId, userId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<TodoChecklistModel> addTodoChecklist(@PathVariable("todoId") Long todoId,
                                                         @PathVariable("itemId") Long itemId,
                                                         @RequestBody TodoChecklistModel checklistModel) {
        // An invalid checklist body is rejected before addTodoChecklist is called.
        validateTodoChecklistModel(checklistModel);
        return buildResponse(todoItemWebService.addTodoChecklist(getSessionUserId(), todoId, itemId, checklistModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<TodoChecklistModel> updateTodoChecklist(@PathVariable("todoId") Long todoId,
                                                            @PathVariable("itemId") Long itemId,
                                                            @PathVariable("checklistId") Long checklistId,
                                                            @RequestBody TodoChecklistModel checklistModel) {
        // Same checklist validation as create; the target is the path checklistId.
        validateTodoChecklistModel(checklistModel);
        return buildResponse(todoItemWebService.updateTodoChecklist(getSessionUserId(), todoId, itemId, checklistId, checklistModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/move", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<List<TodoChecklistModel>> reorderTodoChecklist(@PathVariable("todoId") Long todoId,
                                                                   @PathVariable("itemId") Long itemId,
                                                                   @RequestBody IdListRequest requestIds) {

        try {
            // The id list from the body is handed to reorderTodoChecklist. Only
            // InvalidReorderArgumentException is turned into BadRequestException with BAD_REQUEST;
            // other exceptions propagate unchanged.
            return buildResponse(todoItemWebService.reorderTodoChecklist(getSessionUserId(), todoId, itemId, requestIds.getIds()));
        } catch (InvalidReorderArgumentException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteTodoChecklist(@PathVariable("todoId") Long todoId,
                                 @PathVariable("itemId") Long itemId,
                                 @PathVariable("checklistId") Long checklistId) {
        // Success returns only a generic OK response.
        todoItemWebService.deleteTodoChecklist(getSessionUserId(), todoId, itemId, checklistId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}/item", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<TodoChecklistItemModel> addTodoChecklistItem(@PathVariable("todoId") Long todoId,
                                                                 @PathVariable("itemId") Long itemId,
                                                                 @PathVariable("checklistId") Long checklistId,
                                                                 @RequestBody TodoChecklistItemModel checklistItemModel) {
        // An invalid entry body is rejected before addTodoChecklistItem is called.
        validateTodoChecklistItemModel(checklistItemModel);
        return buildResponse(todoItemWebService.addTodoChecklistItem(getSessionUserId(), todoId, itemId,
                checklistId, checklistItemModel));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}/item/{checkitemId}", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<TodoChecklistItemModel> updateTodoChecklistItem(@PathVariable("todoId") Long todoId,
                                                                    @PathVariable("itemId") Long itemId,
                                                                    @PathVariable("checklistId") Long checklistId,
                                                                    @PathVariable("checkitemId") Long checkitemId,
                                                                    @RequestBody TodoChecklistItemModel checklistItemModel) {
        // Same entry validation as create; the target is the path checkitemId inside the path
        // checklistId.
        validateTodoChecklistItemModel(checklistItemModel);
        return buildResponse(todoItemWebService.updateTodoChecklistItem(getSessionUserId(), todoId,
                itemId, checklistId, checkitemId, checklistItemModel));
    }

    @ResponseBody
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}/item/{checkitemId}/move", method = RequestMethod.PUT)
    public ResponseWrapper<List<TodoChecklistItemModel>> moveTodoItem(@PathVariable Long todoId,
                                                                      @PathVariable("itemId") Long itemId,
                                                                      @PathVariable("checklistId") Long checklistId,
                                                                      @PathVariable("checkitemId") Long checkitemId,
                                                                      @RequestBody TodoChecklistItemModel model) {
        try {
            // Uses the same exception rewrapping as the item move, but there is no
            // duplicate-request check around this call.
            return buildResponse(todoItemWebService.moveTodoChecklistItem(getSessionUserId(), todoId,
                    itemId, checkitemId, model));
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidArgumentException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATA, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/checklist/{checklistId}/item/{checkitemId}", method = RequestMethod.DELETE)
    public Response deleteTodoCheckListItem(@PathVariable Long todoId,
                                            @PathVariable("itemId") Long itemId,
                                            @PathVariable("checklistId") Long checklistId,
                                            @PathVariable("checkitemId") Long checkitemId) {
        // All four path ids are passed to the service, and success returns a generic OK response.
        todoItemWebService.deleteTodoChecklistItem(getSessionUserId(), todoId, itemId, checklistId, checkitemId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/comment", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<TodoActivityModel> addComment(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId, @RequestBody TodoActivityModel model) {
        return buildResponse(todoItemWebService.addComment(getSessionUserId(), todoId, itemId, model));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/comment/{activityId}", method = RequestMethod.PUT)
    public @ResponseBody
    ResponseWrapper<TodoActivityModel> updateComment(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId, @PathVariable("activityId") Long activityId, @RequestBody TodoActivityModel model) {
        // activityId identifies the comment, as an activity of this item, to update.
        return buildResponse(todoItemWebService.updateComment(getSessionUserId(), todoId, itemId, activityId, model));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/comment/{activityId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteComment(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId, @PathVariable("activityId") Long activityId) {
        // Removes the comment identified by activityId, and success returns a generic OK response.
        todoItemWebService.deleteComment(getSessionUserId(), todoId, itemId, activityId);
        return buildOkResponse();
    }
    
    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/label/{labelId}", method = RequestMethod.POST)
    public @ResponseBody
    ResponseWrapper<TodoLabelModel> addTodoItemLabel(@PathVariable("todoId") Long todoId,
                                                       @PathVariable("itemId") Long itemId,
                                                       @PathVariable("labelId") Long labelId) {
        // Attaches an existing label, identified by the path labelId, to the item and returns that
        // label.
        return buildResponse(todoItemWebService.addTodoItemLabel(getSessionUserId(), todoId, itemId, labelId));
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/label/{labelId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteTodoItemLabel(@PathVariable("todoId") Long todoId, @PathVariable("itemId") Long itemId,
                                  @PathVariable("labelId") Long labelId) {
        // Detaches the label from the item, and success returns a generic OK response.
        todoItemWebService.deleteTodoItemLabel(getSessionUserId(), todoId, itemId, labelId);
        return buildOkResponse();
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/download/{attachId}", method = RequestMethod.GET)
    public @ResponseBody
    void getdownloadAttachFile(@PathVariable("todoId") Long todoId,
                               @PathVariable("itemId") Long itemId,
                               @PathVariable("attachId") Long attachId,
                               HttpServletRequest request, HttpServletResponse response) {
        try {
            AttachFile attachFile = todoItemWebService.getAttachFile(todoId, itemId, attachId);
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (IOException e) {
            // An IOException from the lookup or the write becomes InternalServerErrorException.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/file", method = RequestMethod.POST, produces = "text/plain")
    public @ResponseBody
    String addTodoItemAttach(@PathVariable("todoId") Long todoId,
                             @PathVariable("itemId") Long itemId,
                             @RequestPart(value = "file", required = false) MultipartFile file,
                             HttpServletResponse response) {
        // Created up front so the catch blocks below can record an error code and message on it
        // instead of throwing.
        ResponseWrapper<AttachModel> result = new ResponseWrapper<>();

        try {
            // Runs before logging and before the service call. An AttachSizeException from it is
            // answered in the body with the file.size.zero message.
            checkAttachSizeZeroThenException(file);
            log.info("uploaded file. name = {}, size = {}", file.getOriginalFilename(), file.getSize());

            AttachModel attachModel = todoItemWebService.addTodoItemAttach(todoId, itemId, file);
            result.setData(attachModel);
        } catch (AttachSizeException e) {
            // The error is written into the wrapper's code field instead of being thrown, so the
            // client reads 400 from the JSON body.
            result.setCode(HttpStatus.BAD_REQUEST.value());
            result.setMessage(messageSourceHelper.getMessage("file.size.zero"));
        } catch (BadRequestException e) {
            // A BadRequestException from the size check or the service keeps its own message in
            // the body.
            result.setCode(HttpStatus.BAD_REQUEST.value());
            result.setMessage(e.getMessage());
        } catch (IOException e) {
            // Only an IOException aborts the upload with a thrown InternalServerErrorException.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }

        try {
            // Serialized by hand because the endpoint produces text/plain. A successful wrapper
            // with data and an error wrapper with code and message both end up here.
            return objectMapper.writeValueAsString(result);
        } catch (JsonProcessingException e1) {
            // This rethrow carries no cause, unlike the IOException case above.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/files", method = RequestMethod.POST, produces = "text/plain")
    public @ResponseBody
    String addTodoItemAttachForMobile(@PathVariable("todoId") Long todoId,
                                      @PathVariable("itemId") Long itemId,
                                      @RequestBody AttachModel model) {
        try {
            // The file is described by the JSON body, so there is no multipart part and no size
            // check. The service result is wrapped and serialized to text/plain in the same way as
            // the upload.
            ResponseWrapper<AttachModel> result = new ResponseWrapper<>(todoItemWebService.addTodoItemAttachForMobile(todoId, itemId, model));
            return objectMapper.writeValueAsString(result);
        } catch (IOException e) {
            // IOException also covers JsonProcessingException from writeValueAsString, since it is
            // a subclass.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/file/webfolder", method = RequestMethod.POST, produces = "text/plain")
    public @ResponseBody
    String addTodoItemAttachForMobileWeb(@PathVariable("todoId") Long todoId,
                                      @PathVariable("itemId") Long itemId,
                                      @RequestParam(value = "fileExt", required = false) String fileExt,
                                      @RequestParam(value = "hostId", required = false) String hostId,
                                      @RequestParam(value = "fileName", required = false) String fileName,
                                      @RequestParam(value = "filePath", required = false) String filePath,
                                      @RequestParam(value = "fileSize", required = false) Long fileSize,
                                      @RequestParam(value = "thumbnail", required = false) String thumbnail) {

        ResponseWrapper<AttachModel> result = new ResponseWrapper<>();
        try {
            // Each file detail arrives as an optional query parameter and is passed through as
            // given, so any of them may be null. Unlike the multipart upload, no size check runs
            // and service errors are not written into the body.
            AttachModel attachModel = todoItemWebService.addTodoItemAttachForWebFolder(todoId, itemId, fileExt, hostId, fileName, filePath, fileSize, thumbnail);
            result.setData(attachModel);

            return objectMapper.writeValueAsString(result);
        } catch (IOException e) {
            // Covers both service I/O errors and JsonProcessingException from serializing the
            // wrapper.
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/todo/{todoId}/item/{itemId}/file/{attachId}", method = RequestMethod.DELETE)
    public @ResponseBody
    Response deleteTodoItemAttach(@PathVariable("todoId") Long todoId,
                                  @PathVariable("itemId") Long itemId,
                                  @PathVariable("attachId") Long attachId) {
        try {
            // Only IOException is mapped. Any other exception propagates, and the OK response is
            // built only after the delete returns.
            todoItemWebService.deleteTodoItemAttach(todoId, itemId, attachId);

        } catch (IOException e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }

        return buildOkResponse();
    }

    private void validateTodoItemModel(TodoItemModel model) {
        BindException errors = new BindException(model, "todoItemModel");
        todoItemValidator.validate(model, errors);
        // Any recorded error, field or global, aborts the request. The BindException is passed
        // into the BadRequestException along with BAD_REQUEST.
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }

    private void validateTodoChecklistModel(TodoChecklistModel model) {
        BindException errors = new BindException(model, "todoChecklistModel");
        todoChecklistValidator.validate(model, errors);
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }

    private void validateTodoChecklistItemModel(TodoChecklistItemModel model) {
        BindException errors = new BindException(model, "todoChecklistItemModel");
        todoChecklistItemValidator.validate(model, errors);
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }

}
