/*
 * Each model object gets its own Persister but shares the app-wide Client, so all models send
 * their requests through one http client and its cookie store.
 */
package com.obvavel.magento.core;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Base of the shop models: the app's one client, an XML serializer and the running app. None of
 * these fields is annotated, so none is written into the cache files.
 */
public class Model {

	protected Client client = MagentoidApp.client;
	protected Serializer serializer = new Persister();
	protected MagentoidApp mApp = MagentoidApp.getInstance();

}
