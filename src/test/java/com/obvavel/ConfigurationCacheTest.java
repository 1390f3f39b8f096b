package com.obvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.obvavel.magento.configuration.Configuration;
import com.obvavel.magento.configuration.ds.ConfigurationDS;
import com.obvavel.magento.configuration.ds.UnlockDS;
import com.obvavel.magento.core.Client;
import com.obvavel.magento.core.MagentoidApp;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class ConfigurationCacheTest extends AppTest {

	@Test
	public void savedConfigurationReadsBackWhole() throws Exception {
		System.setProperty(Client.URL_PROPERTY, "http://127.0.0.1:1");
		MagentoidApp app = MagentoidApp.getInstance();
		Configuration saved = new Configuration();
		saved.ds = new Persister().read(ConfigurationDS.class, "<configuration><cache_lifetime>3600</cache_lifetime><unlock>"
				+ "<countries><country id='1' name='Spain'><carriers><carrier id='11' name='Vodafone'/><carrier id='12' name='Orange'/></carriers></country></countries>"
				+ "<manufacturers><manufacturer id='5' name='Alpha' imageurl='http://img/a.png' edt_estimated='1'>"
				+ "<models><model id='51' name='One'/><model id='52' name='Two'/></models></manufacturer></manufacturers></unlock>"
				+ "<countries><country code='US' name='United States'><regions><region id='12' name='California'/></regions></country>"
				+ "<country code='GB' name='United Kingdom'><regions/></country></countries></configuration>");
		app.setConfiguration(saved);
		app.saveConfigurationCache();

		app.setConfiguration(null);
		app.loadConfigurationCache();
		// No shop answers, so the reload that dirty asks for leaves the cached copy in place.
		Configuration loaded = app.getConfiguration();
		assertNotSame(saved, loaded);
		assertEquals("3600", loaded.ds.getCacheLifetime());
		UnlockDS unlock = loaded.ds.getUnlock();
		assertEquals("Orange", unlock.getCountries().get(0).getCarriers().get(1).getName());
		assertEquals("Spain", unlock.getCountries().get(0).getName());
		assertEquals("Alpha", unlock.getManufacturers().get(0).getName());
		assertEquals("52", unlock.getManufacturers().get(0).getModels().get(1).getId());
		assertEquals("California", loaded.ds.getCountries().get(0).getRegions().get(0).getName());
		assertEquals(0, loaded.ds.getCountries().get(1).getRegions().size());
	}
}
