package com.evladex.go.todo.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.todo.component.TodoSearcher;
import com.evladex.go.todo.domain.model.SearchTodoModel;
import com.evladex.go.todo.service.TodoWebService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TodoSearchController extends ApiController {
    
    @Autowired private TodoWebService todoWebService;
    @Autowired private TodoSearcher todoSearcher;

    @RequestMapping(value = "/search/todo", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<SearchTodoModel>> searchTodo(@RequestParam(value = "stype", defaultValue = "simple") String stype,
        @RequestParam(value = "keyword", required = false) String keyword, @RequestParam(value = "title", required = false) String title,
        @RequestParam(value = "content", required = false) String content,
        @RequestParam(value = "comments", required = false) String comments,
        @RequestParam(value = "attachFileNames", required = false) String attachFileNames,
        @RequestParam(value = "attachFileContents", required = false) String attachFileContents,
        @RequestParam(value = "fromDate", required = false) Date fromDate,
        @RequestParam(value = "toDate", required = false) Date toDate, @RequestParam(value = "page", defaultValue = "0") int page,
        @RequestParam(value = "offset", defaultValue = "15") int offset) {

        // Every branch below assigns this or throws, so it is never null when passed to
        // buildResponse.
        PageModel<SearchTodoModel> todoPage = null;
        try {
            Long actorId = getSessionUserId();
            List<Long> accessibleTodoIds = todoWebService.getSearchTodoIds(actorId);
            // CollectionUtils.isEmpty is true for null as well as an empty list; either way an
            // empty page is returned and the searcher is not called.
            if (CollectionUtils.isEmpty(accessibleTodoIds)) {
                todoPage = new PageModel<SearchTodoModel>();
            }
            else if ("simple".equalsIgnoreCase(stype)) {
                // PageRequest rejects a negative page or a size below 1, so offset=0 throws
                // IllegalArgumentException, which the catch below turns into a bad request.
                todoPage = todoSearcher.simpleSearch(keyword, actorId, accessibleTodoIds, new PageRequest(page, offset));
            }
            else {
                // Absent parameters are stored as null values, and the "content" parameter goes in
                // under the key "contents".
                Map<String, Object> conditions = new HashMap<String, Object>();
                conditions.put("title", title);
                conditions.put("contents", content);
                conditions.put("comments", comments);
                conditions.put("attachFileNames", attachFileNames);
                conditions.put("attachFileContents", attachFileContents);
                todoPage =
                    todoSearcher.detailSearch(conditions, actorId, accessibleTodoIds, fromDate, toDate, new PageRequest(page, offset));
            }
        } catch (Exception e) {
            // Catching Exception means search failures of any kind, not only bad input, reach the
            // client as a bad request.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(todoPage);
    }

}
