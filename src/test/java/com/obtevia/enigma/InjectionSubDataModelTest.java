package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;

import com.obtevia.enigma.model.InjectionSubDataModel;

import org.junit.Test;

/**
 * The device's value layout of the injection sub map: each throttle row in two halves of 32
 * engine speeds, the right halves after all the left ones, two device units per table unit.
 */
public class InjectionSubDataModelTest {

	@Test
	public void deviceIndexesMapToTableCells() {
		InjectionSubDataModel model = new InjectionSubDataModel(null, null);
		assertEquals(1344, model.getCount());
		model.setValueWithIndex(14, 31);
		model.setValueWithIndex(-6, 21 * 32 + 31);
		model.setValueWithIndex(8, 20 * 32);
		// Row 0 of the table is 100 % throttle.
		assertEquals(7, model.getValueAt(20, 31));
		assertEquals(-3, model.getValueAt(20, 63));
		assertEquals(4, model.getValueAt(0, 0));
		assertEquals(-6, (int)model.getValueWithIndex(21 * 32 + 31));
		assertEquals("2800", model.getEEpromAddress(0));
		assertEquals("6800", model.getEEpromAddress(2048));
	}
}
