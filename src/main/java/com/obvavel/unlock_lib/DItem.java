/*
 * Mutable holder for one list entry: title, subtitle, integer icon, enabled flag and a Type of
 * link, logo or divider. All fields are wrapper types, so they stay null until set.
 */
package com.obvavel.unlock_lib;

public class DItem {
	private String mTitle;

	private String mSubtitle;

	private Integer mIcon;

	private Type mType;

	private Boolean mEnabled;

	public void setEnabled(Boolean Enabled) {
		this.mEnabled = Enabled;
	}

	public Boolean getEnabled() {
		return mEnabled;
	}

	public void setTitle(String Title) {
		this.mTitle = Title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSubtitle(String Subtitle) {
		this.mSubtitle = Subtitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setIcon(Integer Icon) {
		this.mIcon = Icon;
	}

	public Integer getIcon() {
		return mIcon;
	}

	public void setType(Type Type) {
		this.mType = Type;
	}

	public Type getType() {
		return mType;
	}

	/**
	 * Package-private, so only code in this package can name the entry kinds.
	 */
	enum Type {
		link, logo, divider
	}
}
