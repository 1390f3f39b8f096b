/*
 * Reads a <fieldset> element whose <field> children sit directly inside it, with no wrapper, into
 * a list of FieldDS, plus its optional id attribute; with no fields the list stays null.
 */
package com.obvavel.magento.customer.ds;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "fieldset", strict = false)
public class FieldsetDS {
	
	@ElementList(inline=true, name = "field", required = false)	
	private List<FieldDS> Fields;

	@Attribute(name = "id", required = false)
	private String Id;

	public void setField(List<FieldDS> Fields) {
		this.Fields=Fields;
	}
	
	public List<FieldDS> getField() {
		return this.Fields;
	}
	
	public void setId(String Id) {
		this.Id = Id;
	}
	
	public String getId() {
		return this.Id;
	}

}
