package com.weldatix.adapter;

/**
 * 菜单适配器
 */
public class MenuAdapter {
}
