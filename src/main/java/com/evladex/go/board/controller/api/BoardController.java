/*
 * Exposes the board feature as JSON web endpoints: post listings for the personal home, favorites,
 * company, community and single boards, favorite and subscriber management, owner lookups, stream
 * and classic post views, a CSV download and category menus. Most handlers resolve the current
 * user, company or both through session helpers inherited from BaseBoardController, pass the
 * request parameters to the shared boardWebService, and wrap the result with buildResponse or
 * buildOkResponse. Most handlers also catch service failures and rethrow them as one of the common
 * exception types, often with a message key. Sort orders reach the service as "property direction"
 * strings built from request parameters. The controller declares no fields of its own, so it keeps
 * no state between requests.
 */
package com.evladex.go.board.controller.api;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardOwner;
import com.evladex.go.board.domain.model.BoardFavoriteModel;
import com.evladex.go.board.domain.model.BoardSubscriberModel;
import com.evladex.go.board.domain.model.ClassicPostModel;
import com.evladex.go.board.domain.model.CommunityBoardCategoriesModel;
import com.evladex.go.board.domain.model.CommunityCategoriesModel;
import com.evladex.go.board.domain.model.CompanyBoardCategoriesModel;
import com.evladex.go.board.domain.model.DepartmentBoardCategoriesModel;
import com.evladex.go.board.domain.model.HomePostModel;
import com.evladex.go.board.domain.model.LowRankDepartmentCategoriesModel;
import com.evladex.go.board.domain.model.OwnerModel;
import com.evladex.go.board.domain.model.OwnerTargetCategoriesModel;
import com.evladex.go.board.domain.model.PersonalHomePostModel;
import com.evladex.go.board.domain.model.PostHeaderModel;
import com.evladex.go.board.domain.model.StreamPostModel;
import com.evladex.go.board.domain.model.SuperMasterBoardModel;
import com.evladex.go.board.domain.model.base.BoardModel;
import com.evladex.go.board.domain.model.base.SimpleBoardModel;
import com.evladex.go.board.exception.AlreadyInFavoriteBoardException;
import com.evladex.go.board.exception.AlreadySubscribedException;
import com.evladex.go.board.exception.InvalidBoardOperatorException;
import com.evladex.go.board.exception.NotFoundBoardException;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundUserException;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class BoardController extends BaseBoardController {

	/**
	 * Each page and offset parameter here has a defaultValue, so Spring treats it as optional
	 * despite required=true. A bare request is served as page 0 with offset 15.
	 */
	@RequestMapping(value = "/board/myhome", method = RequestMethod.GET)
	@ResponseBody
	@SuppressWarnings("unchecked")
	public ResponseWrapper<List<PersonalHomePostModel>> getMyBoards(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		// The catch covers the whole call, including resolving the session user id. Any exception
		// from either step is wrapped in BadRequestException with the BAD_REQUEST key, so service
		// errors and argument errors surface the same way.
		try {
			return buildResponse(boardWebService.getPostsAsMyHome(getSessionUserId(), page, offset));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
	
	/**
	 * Follows the same paging and error pattern as the personal home listing, but asks the service
	 * for the favorite-home view of the session user's posts.
	 */
	@RequestMapping(value = "/board/myhome/favorite", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getMyFavoriteBoards(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		try {
			return buildResponse(boardWebService.getPostsAsMyFavoriteHome(getSessionUserId(), page, offset));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
	
	/**
	 * viewtype is passed to the service as the raw string, defaulting to "normal". Any
	 * interpretation of its value happens in the service.
	 */
	@RequestMapping(value = "/board/posts/favorite", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getMyFavoriteBoardsPhoto(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset,
			@RequestParam(value="viewtype", required=true, defaultValue="normal") String viewType) {
		try {
			return buildResponse(boardWebService.getPostsAsMyFavorite(getSessionUserId(), page, offset, viewType));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}	

	/**
	 * This is the company counterpart of the favorites listing, with the same page, offset and
	 * viewtype defaults and the same BadRequestException wrapping.
	 */
	@RequestMapping(value = "/board/posts/company", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getCompanyBoardsGadget(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset,
			@RequestParam(value="viewtype", required=true, defaultValue="normal") String viewType) {
		try {
			return buildResponse(boardWebService.getPostsAsCompany(getSessionUserId(), page, offset, viewType));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * This is the community counterpart of the company listing, with identical parameter handling.
	 */
	@RequestMapping(value = "/board/posts/community", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getCommunityBoardsGadget(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset,
			@RequestParam(value="viewtype", required=true, defaultValue="normal") String viewType) {
		try {
			return buildResponse(boardWebService.getPostsAsCommunity(getSessionUserId(), page, offset, viewType));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * Shares its name with the /gadget handler further down. Java tells the two overloads apart by
	 * their parameter lists, and Spring routes to them by their distinct URL mappings. This one
	 * also forwards a viewtype.
	 */
	@RequestMapping(value = "/board/{boardId}/posts", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getBoardGadget(
			@PathVariable("boardId") Long boardId,
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset,
			@RequestParam(value="viewtype", required=true, defaultValue="normal") String viewType) {
		try {
			return buildResponse(boardWebService.getPostsById(getSessionUserId(), boardId, page, offset, viewType));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * Lists posts across all of the session user's boards, with the usual page 0, offset 15
	 * defaults.
	 */
	@RequestMapping(value = "/board/myhome/all", method = RequestMethod.GET)
	@ResponseBody
	@SuppressWarnings("unchecked")
	public ResponseWrapper<List<PersonalHomePostModel>> getMyAllBoards(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		try {
			return buildResponse(boardWebService.getPostsAsMyAllBoardHome(getSessionUserId(), page, offset));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * The second getBoardGadget overload takes no viewtype and calls getPostsAsGadget rather than
	 * getPostsById.
	 */
	@RequestMapping(value = "/board/{boardId}/gadget", method = RequestMethod.GET)
	@ResponseBody
	@SuppressWarnings("unchecked")
	public ResponseWrapper<List<PersonalHomePostModel>> getBoardGadget(
			@PathVariable("boardId") Long boardId,
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		try {
			return buildResponse(boardWebService.getPostsAsGadget(getSessionUserId(), boardId, page, offset));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * Makes the same service call with the same arguments as the /board/myhome handler. For equal
	 * page and offset, both URLs therefore return the same data.
	 */
	@RequestMapping(value = "/board/myhome/gadget", method = RequestMethod.GET)
	@ResponseBody
	@SuppressWarnings("unchecked")
	public ResponseWrapper<List<PersonalHomePostModel>> getMyBoardsGadget(
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		try {
			
			return buildResponse(boardWebService.getPostsAsMyHome(getSessionUserId(), page, offset));
		} catch(Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * The bracketed parameter name "boardId[]" must match the query key exactly. Repeated values
	 * are bound into the list, and when the key is absent the list is null. There is no try block,
	 * so service exceptions propagate unwrapped.
	 */
	@RequestMapping(value = "/board/gadget", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<BoardModel>> getCurrentBoardsForGadget(
			@RequestParam(value="boardId[]", required=false) List<Long> boardIds) {
		return buildResponse(boardWebService.getActiveListByIds(boardIds));
	}
	
	/**
	 * The sort defaults are property deptName and direction desc. Combined, they reach the service
	 * as the single entry "deptName desc".
	 */
	@RequestMapping(value = "/department/lowrank/board/{status}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SuperMasterBoardModel>> getManagedDeptLowrankBoards(
			@PathVariable("status") String statusStr,
			@RequestParam(value="deptId", required=false) Long deptId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset,
			@RequestParam(value = "property", required = false, defaultValue = "deptName") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		PageModel<SuperMasterBoardModel> boards;
		// The status conversion runs before the try block, so a failure while converting statusStr
		// is not turned into BadRequestException.
		Board.Status status = EnumerationUtil.getNullable(Board.Status.class, statusStr);

		try {
			// Lists.newArrayList builds a mutable one-element list. For example,
			// property=createdAt and direction=asc become ["createdAt asc"]. The session user is
			// passed as a full object here, not as an id.
			boards = boardWebService.getManagableDeptBoards(getSessionUser(), deptId, status, page,
					offset, Lists.newArrayList(property + " " + direction));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(boards);
	}

	/**
	 * Only two exception types are translated. A missing board becomes NotFoundException with
	 * NOT_FOUND_BOARD, and an existing favorite becomes BadRequestException. Any other exception
	 * propagates as thrown.
	 */
	@RequestMapping(value = "/board/{boardId}/favorite", method = RequestMethod.POST)
	@ResponseBody
	public Response postFavorite(@PathVariable("boardId") Long boardId) {
		try {
			boardWebService.addFavorite(getSessionUser(), boardId);
			return buildOkResponse();
		} catch (NotFoundBoardException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_BOARD, e);
		} catch (AlreadyInFavoriteBoardException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * Removal translates only NotFoundBoardException. The OK response is built only after the
	 * service returns normally.
	 */
	@RequestMapping(value = "/board/{boardId}/favorite", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteFavorite(@PathVariable("boardId") Long boardId) {
		try {
			boardWebService.removeFavorite(getSessionUser(), boardId);
			return buildOkResponse();
		} catch (NotFoundBoardException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_BOARD, e);
		}
	}

	@RequestMapping(value = "/board/favorite", method = RequestMethod.PUT)
	@ResponseBody
	@ResponseStatus(HttpStatus.OK)
	public Response putFavorite(@RequestBody IdListRequest requestIds) {
		try {
			boardWebService.setFavoriteSeq(getSessionUser(), requestIds.getIds());
			return buildOkResponse();
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * Paging parameters here are declared optional but default to page 0 and offset 15, the same
	 * values the earlier listings use.
	 */
	@RequestMapping(value = "/board/favorite", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<BoardFavoriteModel>> getFavorite(
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {
		try {
			return buildResponse(boardWebService.getFavoriteBoards(getSessionUser(), page, offset));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * The session user is passed as the acting operator, alongside the board and the user to
	 * subscribe. Each of the four caught exceptions maps to its own message key. An
	 * UnauthorizedException from the service is rewrapped in a new UnauthorizedException carrying
	 * the UNAUTHORIZED key.
	 */
	@RequestMapping(value = "/board/{boardId}/subscriber/{userId}", method = RequestMethod.POST)
	@ResponseBody
	public Response addBoardSubscriber(@PathVariable("boardId") Long boardId,
			@PathVariable("userId") Long userId) {
		try {
			return buildResponse(boardWebService.addBoardSubscriber(getSessionUser(), boardId, userId));
		} catch (NotFoundUserException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
		} catch (InvalidBoardOperatorException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		} catch (AlreadySubscribedException e) {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_EXIST_SUBSCIRBER, e);
		} catch(UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		}
	}
	
	/**
	 * No session user is passed to the service for this listing. Sorting defaults to property id,
	 * direction desc, which reaches the service as the one-element array ["id desc"].
	 */
	@RequestMapping(value = "/board/{boardId}/subscriber", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<BoardSubscriberModel>> getBoardSubscriber(
			@PathVariable("boardId") Long boardId,
			@RequestParam(value="page", required = true, defaultValue="0") int page,
			@RequestParam(value="offset", required = true, defaultValue="15") int offset,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction,
			@RequestParam(value="property", required = false, defaultValue = "id") String property) {
		try {
			return buildResponse(boardWebService.getBoardSubscribers(boardId, page, offset, new String[] { property + " " + direction }));
		} catch (Exception e) {
			throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}	
	}
	
	/**
	 * Shares its name with the GET subscriber listing but differs in parameters. It removes one
	 * subscriber using the session user as operator. Only NotFoundUserException and
	 * UnauthorizedException are translated.
	 */
	@RequestMapping(value="/board/{boardId}/subscriber/{userId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response getBoardSubscriber(@PathVariable("boardId") Long boardId, @PathVariable("userId") Long userId) {
		try {
			boardWebService.removeBoardSubscriber(getSessionUser(), boardId, userId);
		} catch (NotFoundUserException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		} 
		return buildOkResponse();
	}

	/**
	 * This is the bulk form of subscriber removal: the user ids come from the JSON body instead of
	 * the path. It shares the single-removal handler's exception mapping and returns OK only after
	 * the service call completes.
	 */
	@RequestMapping(value="/board/{boardId}/subscriber", method = RequestMethod.DELETE)
	@ResponseBody
	public Response getBoardSubscriber(@PathVariable("boardId") Long boardId, @RequestBody IdListRequest requestIds) {
		try {
			boardWebService.removeBoardSubscribers(getSessionUser(), boardId, requestIds.getIds());
		} catch (NotFoundUserException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		} 
		return buildOkResponse();
	}

	/**
	 * The ownership path segment is converted with EnumerationUtil.getNullable against
	 * BoardOwner.OwnerShip before the service call. The conversion sits inside the try block, so
	 * its failures also become InternalServerErrorException.
	 */
	@RequestMapping(value = "/board/{boardId}/owners/{ownership}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OwnerModel>> getBoardOwners(@PathVariable("boardId") Long boardId,
			@PathVariable("ownership") String ownershipStr, 
			@RequestParam(value="page", required=true, defaultValue="0") int page,
			@RequestParam(value="offset", required=true, defaultValue="15") int offset) {
		try {
			return buildResponse(boardWebService.getOwners(boardId, EnumerationUtil.getNullable(BoardOwner.OwnerShip.class, ownershipStr), page, offset));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	
	/**
	 * The UnauthorizedException clause must stay above catch(Exception). Java rejects a subclass
	 * catch placed after its superclass as unreachable, and the order is also what keeps
	 * authorization failures from becoming internal errors.
	 */
	@RequestMapping(value = "/board/{boardId}/dept/owner/{deptOwnerId}/member", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OwnerModel>> getBoardDeptJointMember(@PathVariable("boardId") Long boardId,
			@PathVariable("deptOwnerId") Long deptOwnerId) {
		try {
			return buildResponse(boardWebService.getMemberOwnersViaDeptOwner(boardId, deptOwnerId));
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * sorts is required and has no default, so Spring rejects a request that omits it before this
	 * method runs. fromDate and toDate are optional and arrive as null when absent.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/stream", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<StreamPostModel>> getBoardStreamPosts(@PathVariable("boardId") Long boardId,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset,
			@RequestParam(value = "sorts", required = true) List<String> sorts) {
		try {
			return buildResponse(boardWebService.getStreamPosts(getSessionUserId(), boardId, fromDate, toDate, page, offset, sorts));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * headerId is optional and is null when absent. sorts is required here too, so clients must
	 * always state an order.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/classic", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ClassicPostModel>> getBoardClassicPosts(@PathVariable("boardId") Long boardId,
			@RequestParam(value = "headerId", required = false) Long headerId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset,
			@RequestParam(value = "sorts", required = true) List<String> sorts) {
		try {
			return buildResponse(boardWebService.getClassicPosts(getSessionUserId(), boardId, headerId, page, offset, sorts));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * The default offset of 100 is larger than elsewhere, so one default request covers up to that
	 * many sticky notices.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/classic/notice", method = RequestMethod.GET)
	@ResponseBody 
	public ResponseWrapper<List<ClassicPostModel>> getBoardClassicPostsAsNotice(@PathVariable("boardId") Long boardId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "100") int offset) {
		try {
			return buildResponse(boardWebService.getClassicPostStickiesAsNotice(getSessionUserId(), boardId, page, offset));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * This overload of getBoardClassicPosts adds search filters. With no parameters it searches
	 * titleAndContent for the empty keyword. The sorts default "createdAt desc" binds as a
	 * one-element list.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/classic/search", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ClassicPostModel>> getBoardClassicPosts(@PathVariable("boardId") Long boardId,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset,
			@RequestParam(value = "headerId", required = false) Long headerId,
			@RequestParam(value = "searchType", required = false, defaultValue = "titleAndContent") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate,
			@RequestParam(value = "sorts", required = false, defaultValue="createdAt desc") List<String> sorts) {
		try {
			return buildResponse(boardWebService.getClassicPostsViaSearcher(getSessionUserId(), boardId,
						headerId, page, offset, searchType, keyword, fromDate, toDate, sorts));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Spring matches the produces list against the request's Accept header. The window is fixed at
	 * page 0 with 65536, so the caller cannot page the export. No sort list is passed. The
	 * CsvResponse is returned unwrapped, without buildResponse.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/classic/download", method = RequestMethod.GET, produces = { "text/csv", "application/json"})
	@ResponseBody
	public CsvResponse downloadBoardClassicPosts(@PathVariable("boardId") Long boardId,
			@RequestParam(value = "headerId", required = false) Long headerId,
			@RequestParam(value = "searchType", required = false, defaultValue = "titleAndContent") String searchType,
			@RequestParam(value = "keyword", required = false, defaultValue = "") String keyword,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate) {
		try {
			return boardWebService.downloadClassicPostsViaSearcher(getSessionUserId(), boardId,
						headerId, 0, 65536, searchType, keyword, fromDate, toDate);
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * Spring splits the comma-separated default on commas into three entries: "sortCriteria desc",
	 * "threadRootCode desc" and "threadCode asc". Each entry reaches the service as its own
	 * element.
	 */
	@RequestMapping(value = "/board/{boardId}/posts/{currentPostId}/classic/tiny", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ClassicPostModel>> getBoardTinyClassicPosts(@PathVariable("boardId") Long boardId,
			@PathVariable("currentPostId") Long currentPostId, 
			@RequestParam(value = "sorts", required = false, defaultValue = "sortCriteria desc,threadRootCode desc,threadCode asc") List<String> sorts) {
		try {
			return buildResponse(boardWebService.getClassicTinyPosts(getSessionUserId(), boardId, currentPostId, sorts));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Takes no request parameters. The categories depend only on the session user.
	 */
	@RequestMapping(value = "/board/menu/target/owners", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<OwnerTargetCategoriesModel>> getTargetOwnerAsCategories() {
		try {
			return buildResponse(boardWebService.getTargetOwnerAsCategories(getSessionUser()));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * The type path segment is converted with EnumerationUtil.getNullable against Board.Type
	 * inside the try block. A failure there therefore becomes InternalServerErrorException as
	 * well.
	 */
	@RequestMapping(value = "/board/menu/department/{deptId}/{type}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DepartmentBoardCategoriesModel>> getDepartmentBoardAsCategories(
			@PathVariable("deptId") Long deptId, @PathVariable("type") String type) {
		try {
			return buildResponse(boardWebService.getDepartmentBoardAsCategories(getSessionUser(),
					deptId, EnumerationUtil.getNullable(Board.Type.class, type)));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * The company id is read from the session user, not from the URL, so callers can only list
	 * their own company. getSessionUser() is called twice in this expression.
	 */
	@RequestMapping(value = "/board/menu/target/company/{type}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CompanyBoardCategoriesModel>> getCompaniesBoardAsCategories(@PathVariable("type") String boardType) {
		try {
			return buildResponse(boardWebService.getCompanyBoardAsCategories(getSessionUser(), getSessionUser().getCompanyId(), EnumerationUtil.getNullable(Board.Type.class, boardType)));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * The community id comes from the path, while the board type string is converted the same way
	 * as in the department and company menus.
	 */
	@RequestMapping(value = "/board/menu/community/{communityId}/{type}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommunityBoardCategoriesModel>> getCommunityBoardAsCategories(@PathVariable("communityId") Long communityId, @PathVariable("type") String boardType) {
		try {
			return buildResponse(boardWebService.getCommunityBoardAsCategories(getSessionUser(), communityId, EnumerationUtil.getNullable(Board.Type.class, boardType)));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}

	/**
	 * Returns the community list used by the menu. Like the other menu handlers, any failure
	 * becomes InternalServerErrorException.
	 */
	@RequestMapping(value = "/board/menu/communities", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommunityCategoriesModel>> getCommunityAsCategories() {
		try {
			return buildResponse(boardWebService.getCommunityAsCategories(getSessionUser()));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Lists the low-rank departments the session user may manage, using the same error wrapping as
	 * the other menu endpoints.
	 */
	@RequestMapping(value = "/board/menu/target/lowrank", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<LowRankDepartmentCategoriesModel>> getLowrankDeptAsCategories() {
		try {
			return buildResponse(boardWebService.getManagableLowRankDepartmentAsCategories(getSessionUser()));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * required is omitted but defaults are given, so both parameters are optional. The offset
	 * defaults to 7, the smallest default in this controller.
	 */
	@RequestMapping(value = "/home/boards", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<HomePostModel>> getHomeBoard(
			@RequestParam(value="page", defaultValue="0") int page,
			@RequestParam(value="offset", defaultValue="7") int offset) {
		try {
			return buildResponse(boardWebService.getPostStickiesAsHome(getSessionUser(), page, offset));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Post headers are looked up for the given board with the session user passed along. Any
	 * failure becomes InternalServerErrorException.
	 */
	@RequestMapping(value = "/board/{boardId}/header", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PostHeaderModel>> getPostHeaders(@PathVariable("boardId") Long boardId) {
		try {
			return buildResponse(boardWebService.getPostHeaders(getSessionUser(), boardId));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Both the company id and the user id come from the session, so this endpoint takes no client
	 * input.
	 */
	@RequestMapping(value = "/board/home/exposure", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleBoardModel>> getHomeExposureList() {
		try {
			return buildResponse(boardWebService.getCompanyBoardHomeExposureFlag(getSessionCompanyId(), getSessionUserId()));
		} catch (Exception e) {
			throw new InternalServerErrorException(e);
		}
	}
	
	/**
	 * Only the getContent() list of the service result is wrapped, so other data on that result is
	 * not sent. There is no try block, so exceptions propagate unwrapped.
	 */
	@RequestMapping(value = "/company/board/{boardId}/latest", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<PersonalHomePostModel>> getLatestCompanyBoardPosts(@PathVariable("boardId") Long boardId) {
		return buildResponse(boardWebService.getLatestCompanyBoardPosts(getSessionUserId(), boardId).getContent());
	}
	
	/**
	 * Unlike the earlier status handlers, this one uses EnumerationUtil.get inside the try block,
	 * so a conversion failure also becomes BadRequestException. The service's paged model is
	 * wrapped whole instead of as a list.
	 */
	@RequestMapping(value = "/department/boards/{status}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<BoardModel>> getDeptBoards(
			@PathVariable("status") String statusStr,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "property", required = false, defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		try {
			return buildResponse(boardWebService.getDepartmentAllBoards(getSessionUserId(),
					EnumerationUtil.get(Board.Status.class, statusStr), page, offset,
					new String[] { property + " " + direction }));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	/**
	 * The status parsed from the path is passed as is to getCompanyClosedBoards. Defaults sort by
	 * "createdAt desc" with offset 20, and failures are wrapped as BadRequestException.
	 */
	@RequestMapping(value = "/company/{status}/boards", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<BoardModel>> getCompanyBoards(
			@PathVariable("status") String statusStr,
			@RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "20") int offset,
			@RequestParam(value = "property", required = false, defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", required = false, defaultValue = "desc") String direction) {
		try {
			return buildResponse(boardWebService.getCompanyClosedBoards(getSessionUserId(),
					EnumerationUtil.get(Board.Status.class, statusStr), page, offset,
					new String[] { property + " " + direction }));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
}
