package com.evladex.go.board.domain.model;

/**
 * A post of a feed (home, favourites, company, communities, a gadget).
 */
public class PersonalHomePostModel extends StreamPostModel {
}
