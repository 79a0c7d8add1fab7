/*
 * Plain holder for a user's name, nickname and ID.
 */
package com.wellavo.bookcity.data;

public class User {
	public String userName;
	public String nickName;
	public String userID;

}
