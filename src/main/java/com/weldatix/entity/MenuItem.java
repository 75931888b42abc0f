/*
 * Holds a dialog menu entry: the shown name and its value string, both set by the constructor.
 */
package com.weldatix.entity;

/**
 * 对话框菜单实体类
 */
public class MenuItem {

	public String sName; // 菜单名
	public String sValue; // 菜单索引值

	public MenuItem(String sName, String sValue) {
		this.sName = sName;
		this.sValue = sValue;
	}

}
