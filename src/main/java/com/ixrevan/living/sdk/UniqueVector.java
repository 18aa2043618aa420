/*
 * Makes Vector refuse to add an element equal to one already present.
 */
package com.ixrevan.living.sdk;

import java.util.Vector;

public class UniqueVector extends Vector {
	@Override
	public boolean add(Object element) {
		// indexOf compares with equals and scans linearly. Only this single-argument add checks;
		// Vector's other insert methods are inherited unchanged.
		if (indexOf(element) >= 0) {
			return false;
		}
		return super.add(element);
	}
}
