/*
 * Clears the stored menu and drops the DataProviderMenu singleton reference.
 */
package com.welravio.app.shitai.model;

public class DataProviderManager {

	public void cleanAllData() {

		if (DataProviderMenu.getInstance() != null) {
			DataProviderMenu.getInstance().finsh();
		}
	}
}
