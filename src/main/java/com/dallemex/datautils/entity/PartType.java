/*
 * Holds an id and a name, both set once in the constructor; no accessors are declared.
 */
package com.dallemex.datautils.entity;

public class PartType {
	private String id;
	private String name;
	
	public PartType(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
