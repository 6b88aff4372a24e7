/*
 * Plain holder of five public strings describing one model entry, all stored by the constructor
 * exactly as given, nulls included.
 */
package com.obtevia.enigma.entity;

public class modelList {

	public String filename;
	public String name;
	public String maker;
	public String model;
	public String type;
	
	public modelList(String filename, String name, String maker,
			String model, String type) {
		super();
		this.filename = filename;
		this.name = name;
		this.maker = maker;
		this.model = model;
		this.type = type;
	}
	
	
}
