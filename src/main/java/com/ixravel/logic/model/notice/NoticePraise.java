/*
 * Holds the praise state of a notice: a praised flag, a praise count, and two lists of the users
 * behind it, plus string constants that name the first three values. Data moves in only through
 * the constructors and setters, and nothing keeps the count in step with the size of either list.
 */
package com.ixravel.logic.model.notice;

import com.ixravel.logic.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: NoticePraise<br/>
 * Function: 通知点赞信息<br/>
 */
public class NoticePraise implements Serializable{
	public static final String IS_PRAISE = "isPraise";//是否点赞
	public static final String PRAISE_NUMBER = "praiseNumber";//点赞数量
	public static final String PRAISE_USERS = "praiseUsers";//点赞用户
	private boolean isPraise;//是否点赞
	private int praiseNumber;//点赞数量
	/**
	 * Both user lists start as empty ArrayLists, so their getters return a non-null list until a
	 * setter replaces it.
	 */
	private List<User> praiseUsers = new ArrayList<User>();//点赞用户信息
	private List<CommonPraiseUser> commonPraiseUsers = new ArrayList<CommonPraiseUser>();//点赞用户信息
	
	public NoticePraise() {
		super();
	}

	/**
	 * The lists keep their empty starting values here; only the flag and the count are set.
	 */
	public NoticePraise(boolean isPraise,int praiseNumber) {
		super();
		this.isPraise = isPraise;
		this.praiseNumber = praiseNumber;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(int praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public List<User> getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(List<User> praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public List<CommonPraiseUser> getCommonPraiseUsers() {
		return commonPraiseUsers;
	}

	public void setCommonPraiseUsers(List<CommonPraiseUser> commonPraiseUsers) {
		this.commonPraiseUsers = commonPraiseUsers;
	}

	@Override
	public String toString() {
		return "NoticePraise{isPraise=" + isPraise + ", praiseNumber=" + praiseNumber + ", praiseUsers=" + praiseUsers
				+ ", commonPraiseUsers=" + commonPraiseUsers + "}";
	}
}
