/*
 * Plain data holder filled by BookDecoder from a behavior tag's attributes and read by
 * BehaviorHelper.
 */
package com.wellavo.android.model.entity;

/**
 * One behavior of a component: on event, call function on the target component. For page
 * behaviors value is "pageIndex;...".
 */
public class BehaviorEntity {
	public String event;
	public String function;
	public String target;
	public String value;
}
