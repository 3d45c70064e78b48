/*
 * Builds a new FrontiaComponent for the exact name "FrontiaComponent"; any other name gives null.
 */
package com.zenvinex.FrontiaComponent;

import com.zenvinex.FrontiaComponent.stub.Component;

public class ComponentFactory {
	public Component createComponent(String cName) {
		if (cName.equals("FrontiaComponent")) {
			return new FrontiaComponent();
		}
		return null;
	}
}
