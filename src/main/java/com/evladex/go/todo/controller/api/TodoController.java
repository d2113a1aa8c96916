package com.evladex.go.todo.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.AuditModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.todo.domain.model.TodoActivityModel;
import com.evladex.go.todo.domain.model.TodoBurnupModel;
import com.evladex.go.todo.domain.model.TodoBurnupRequestModel;
import com.evladex.go.todo.domain.model.TodoCategoryModel;
import com.evladex.go.todo.domain.model.TodoLabelModel;
import com.evladex.go.todo.domain.model.TodoModel;
import com.evladex.go.todo.domain.model.TodoUpdateModel;
import com.evladex.go.todo.service.TodoWebService;
import com.evladex.go.todo.validator.TodoCategoryModelValidator;
import com.evladex.go.todo.validator.TodoModelValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TodoController extends ApiController {
	/**
	 * Performs every operation below; the controller itself only validates, converts exceptions
	 * and wraps results.
	 */
	@Autowired private TodoWebService todoWebService;
    @Autowired private TodoModelValidator todoValidator;
	@Autowired private TodoCategoryModelValidator categoryModelValidator;
	
	@RequestMapping(value = "/todo", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<TodoModel> createTodo(@RequestBody TodoModel todoModel) {
		// Validation runs first, so a body with errors raises BadRequestException and createTodo
		// is never called.
		validateTodoDetailModel(todoModel);
		return buildResponse(todoWebService.createTodo(getSessionUserId(), todoModel));
	}
	
	@RequestMapping(value = "/todo/{todoId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TodoModel> updateTodo(@PathVariable("todoId") Long todoId, @RequestBody TodoModel todoModel) {
		// Validated the same way as create, before the path id and body are passed to the service.
		validateTodoDetailModel(todoModel);
		return buildResponse(todoWebService.updateTodo(getSessionUserId(), todoId, todoModel));
	}
	
	@RequestMapping(value = "/todo/{todoId}/owner/{userId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TodoModel> changeTodoOwner(@PathVariable("todoId") Long todoId, @PathVariable("userId") Long userId) {
		return buildResponse(todoWebService.changeTodoOwner(getSessionUserId(), todoId, userId));
	}

	@RequestMapping(value = "/todo/{todoId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TodoModel> getTodo(@PathVariable("todoId") Long todoId) {
		return buildResponse(todoWebService.getTodo(getSessionUserId(), todoId));
	}
	
	@RequestMapping(value = "/todo/{todoId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteTodo(@PathVariable("todoId") Long todoId) {
		// Nothing is returned from the service; any exception it throws propagates instead of the
		// OK response.
		todoWebService.deleteTodo(getSessionUserId(), todoId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/todo/{todoId}/favorite/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response addTodoFavorite(@PathVariable("todoId") Long todoId) {
		todoWebService.addFavorite(getSessionUserId(), todoId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/todo/{todoId}/favorite/remove", method = RequestMethod.PUT)
	@ResponseBody
	public Response deleteTodoFavorite(@PathVariable("todoId") Long todoId) {
		// Mirrors the add endpoint, also via PUT with no body.
		todoWebService.removeFavorite(getSessionUserId(), todoId);
		return buildOkResponse();
	}
    
	@RequestMapping(value = "/todo/favorite/move", method = RequestMethod.PUT)
	@ResponseBody
	public Response reorderTodoFavorite(@RequestBody IdListRequest requestIds) {
		// The id list is passed in the order it arrived in the body; a missing body is rejected by
		// Spring because @RequestBody is required by default.
		todoWebService.reorderFavorite(getSessionUserId(), requestIds.getIds());
		return buildOkResponse();
	}
    
    @RequestMapping(value = "/todo/{todoId}/members", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<List<SimpleUserModel>> addTodoMembers(@PathVariable("todoId") Long todoId, @RequestBody IdListRequest userIds) {
        // Returns the member list the service builds after adding the given user ids.
        return buildResponse(todoWebService.addTodoMembers(getSessionUserId(), todoId, userIds.getIds()));
    }
    
    @RequestMapping(value = "/todo/{todoId}/member/{userId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteTodoMember(@PathVariable("todoId") Long todoId, @PathVariable("userId") Long userId) {
        todoWebService.deleteTodoMember(getSessionUserId(), todoId, userId);
        return buildOkResponse();
    }
    
    @RequestMapping(value = "/todo/favorite", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<TodoModel>> getFavoriteTodos() {
        // Reads only the session user, so each caller sees their own favorites.
        return buildResponse(todoWebService.getFavoriteTodos(getSessionUserId()));
    }
    
    
    @RequestMapping(value = "/todo/my", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<TodoModel>> getMyTodos() {
        return buildResponse(todoWebService.getMyTodos(getSessionUserId()));
    }

	@RequestMapping(value = "/todo/my/all", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TodoModel>> getAllMyTodos() {
		return buildResponse(todoWebService.getAllMyTodos(getSessionUserId()));
	}
	
	@RequestMapping(value = "/todo/{todoId}/activity", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TodoActivityModel>> getTodoActivities(@PathVariable("todoId") Long todoId,
			@RequestParam(value = "page", defaultValue = "0") int page, 
			@RequestParam(value = "offset", defaultValue = "20") int offset) {
		// page defaults to 0 and offset to 20; neither is range-checked here, so values such as a
		// negative page reach the service unchanged.
		PageModel<TodoActivityModel> activities = todoWebService.getTodoActivities(getSessionUserId(), todoId, page, offset);
		return buildResponse(activities);
	}
    
    
	@RequestMapping(value = "/todo/{todoId}/category", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<TodoCategoryModel> addTodoCategory(@PathVariable("todoId") Long todoId, @RequestBody TodoCategoryModel categoryModel) {
		validateTodoCategoryModel(categoryModel);
		return buildResponse(todoWebService.addTodoCategory(getSessionUserId(), todoId, categoryModel));
	}
	
	@RequestMapping(value = "/todo/{todoId}/category/{categoryId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TodoCategoryModel> updateTodoCategory(@PathVariable("todoId") Long todoId,
			@PathVariable("categoryId") Long categoryId, @RequestBody TodoCategoryModel categoryModel) {
		validateTodoCategoryModel(categoryModel);
		return buildResponse(todoWebService.updateTodoCategory(getSessionUserId(), todoId, categoryId, categoryModel));
	}
    
    @RequestMapping(value = "/todo/{todoId}/category/move", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<TodoCategoryModel>> reorderTodoCategory(@PathVariable("todoId") Long todoId, @RequestBody IdListRequest model) {
        // Only InvalidReorderArgumentException is translated, into BadRequestException with the
        // original kept as cause; any other exception propagates as is.
        try {
            return buildResponse(todoWebService.reorderTodoCategory(getSessionUserId(), todoId, model.getIds()));
        } catch (InvalidReorderArgumentException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST , e);
        }
    }
    
    @RequestMapping(value = "/todo/{todoId}/category/{categoryId}", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteTodoCategory(@PathVariable("todoId") Long todoId, @PathVariable("categoryId") Long categoryId) {
    	// Both ids come from the path; the session user is passed as the actor.
    	todoWebService.deleteTodoCategory(getSessionUserId(), todoId, categoryId);
        return buildOkResponse();
    }
    
    @RequestMapping(value = "/todo/{todoId}/label/{labelId}", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<TodoLabelModel> updateTodoLabelTitle(@PathVariable("todoId") Long todoId, @PathVariable("labelId") Long labelId,
        @RequestBody TodoLabelModel model) {
        // Updates one label identified by the path ids; this body is not run through a validator.
        return buildResponse(todoWebService.updateTodoLabel(getSessionUserId(), todoId, labelId, model));
    }
    
    @RequestMapping(value = "/todo/{todoId}/label", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<List<TodoLabelModel>> updateTodoLabelTitleBulk(@PathVariable("todoId") Long todoId,
        @RequestBody List<TodoLabelModel> model) {
        // Bulk form of the label update: the whole list goes to the service in one call, so an
        // empty list is forwarded unchanged.
        return buildResponse(todoWebService.bulkUpdateTodoLabel(getSessionUserId(),todoId,model));
    }


	@RequestMapping(value = "/todo/{todoId}/burnup", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<TodoBurnupModel>> getTodoBurnupChart(@PathVariable("todoId") Long todoId,
			@RequestBody TodoBurnupRequestModel model) {
		return buildResponse(todoWebService.getTodoBurnupChart(getSessionUserId(), todoId, model));
	}
    
    
    @RequestMapping(value = "/todo/pulbic/member/{userId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<TodoModel>> getPublicTodoByMember(@PathVariable("userId") Long userId) {
        return buildResponse(todoWebService.getPublicTodoByMember(getSessionUserId(), userId));
    }
    
    // 지난 todo 이력 보기 업데이트를 했던 부분들
    @RequestMapping(value = "/todo/{todoId}/update", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TodoUpdateModel> getTodoUpdateData(@PathVariable("todoId") Long todoId, @RequestBody AuditModel model) {
    		return buildResponse(todoWebService.getTodoUpdateData(todoId, model.getUpdatedAt()));
    }
    
    private void validateTodoCategoryModel(TodoCategoryModel model) {
		BindException errors = new BindException(model, "todoCategoryModel");
		categoryModelValidator.validate(model, errors);
		// Any error recorded by the validator aborts the request with BadRequestException carrying
		// all collected errors.
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}
    
    private void validateTodoDetailModel(TodoModel model) {
        BindException errors = new BindException(model, "todoModel");
        todoValidator.validate(model, errors);
        if (errors.hasErrors()) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
        }
    }
	
}
