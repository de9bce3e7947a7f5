/*
 * Pairs a menu number with a name; the empty constructor leaves no at 0 and name null.
 */
package com.dorvolin.believe.entity;

/**
 * 主界面菜单
 */
public class MainMenuItems {
	
	public int no;
	public String name;
	public MainMenuItems() {
		
	}
	public MainMenuItems(int no, String name) {
		this.no = no;
		this.name = name;
	}
	

}
