/*
 * Holds a maker, a name and a purchase identifier, each set once by the constructor.
 */
package com.obtevia.enigma;

public class PurchaseList {
	public String Maker;
	public String Name;
	public String PurchaseId;
	
	public PurchaseList(String maker, String name, String purchase) {
		Maker = maker;
		Name = name; 
		PurchaseId = purchase;
	}
}
