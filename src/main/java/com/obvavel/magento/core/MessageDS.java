/*
 * Maps a message reply in which every element is optional, so each getter returns null for an
 * element the shop left out. Values stay as strings, so a status is compared as text, and the
 * setters let code fill status, text, login state and names without parsing a reply.
 */
package com.obvavel.magento.core;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The shop's message reply: status and text, the login state and, where the call gives them, the
 * customer's name and email or the PayPal token.
 */
@Root(name = "message", strict = false)
public class MessageDS {

	@Element(name = "status", required = false)
	private String status;

	@Element(name = "text", required = false)
	private String text;

	/**
	 * is_loggined and logged_in are separate elements; only is_loggined has a setter, and neither
	 * value is derived from the other.
	 */
	@Element(name = "is_loggined", required = false)
	private String is_loggined;

	@Element(name = "logged_in", required = false)
	private String logged_in;

	@Element(name = "firstname", required = false)
	private String firstname;

	@Element(name = "lastname", required = false)
	private String lastname;

	@Element(name = "email", required = false)
	private String email;

	/**
	 * token has only a getter, so it is set only by parsing a reply.
	 */
	@Element(name = "token", required = false)
	private String token;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setIsLoggined(String is_loggined) {
		this.is_loggined = is_loggined;
	}

	public String getIsLoggined() {
		return is_loggined;
	}

	public String getLogged_in() {
		return logged_in;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}
}
