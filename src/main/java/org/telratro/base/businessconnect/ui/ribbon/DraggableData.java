/*
 * Describes one ribbon entry: a display name, an action string handed to the click callback, an
 * icon resource id, and a Type marking it as a favorite, a non-favorite or an empty slot.
 */
package org.telratro.base.businessconnect.ui.ribbon;

public class DraggableData {
	private String name;
	private String action;
	private int iconId;
	private Type type;

	public enum Type {
		SELECTED, UNSELECTED, PLACEHOLDER
	}

	public DraggableData(String name, String action, int iconId) {
		this.name = name;
		this.action = action;
		this.iconId = iconId;
		this.type = Type.UNSELECTED;
	}
	/**
	 * Empty slot with empty name and action and icon 0, used to pad adapter lists to a fixed
	 * length.
	 */
	public DraggableData() {
		this.name = "";
		this.action = "";
		this.iconId = 0;
		this.type = Type.PLACEHOLDER;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type t) {
		type = t;
	}


	public DraggableData(String name, int iconId, Type type) {
		this.name = name;
		this.iconId = iconId;
		this.type = type;
	}

	public String getName() {
		return this.name;
	}
	public String getAction() {
		return this.action;
	}
	public void setName(String name) {
		this.name=name;
	}
	public int getIconId() {
		return this.iconId;
	}
	public void setIconId(int iconId) {
		this.iconId=iconId;
	}




}
