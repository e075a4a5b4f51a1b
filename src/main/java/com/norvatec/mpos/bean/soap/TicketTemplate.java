/*
 * Describes a ticket template and maps four of its fields to ksoap2 indexed properties for sending
 * and reading. The body is kept in a plain field but has no property index, so a serialized
 * template carries id, name, templateId and md5Body and never templateBody itself; the server
 * compares the md5 to decide what changed.
 */
package com.norvatec.mpos.bean.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * A ticket template: returned by the login, and sent back with the next login (id and md5 of the
 * body) so that the server only returns the templates that changed.
 */
public class TicketTemplate implements KvmSerializable {

	private Integer id;
	private String name;
	private Integer templateId;
	/**
	 * Set and read only through its getter and setter; the indexed properties at 0 to 3 skip it.
	 */
	private String templateBody;
	private String md5Body;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getTemplateId() {
		return this.templateId;
	}

	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}

	public String getTemplateBody() {
		return this.templateBody;
	}

	public void setTemplateBody(String templateBody) {
		this.templateBody = templateBody;
	}

	public String getMd5Body() {
		return this.md5Body;
	}

	public void setMd5Body(String md5Body) {
		this.md5Body = md5Body;
	}

	@Override
	public Object getProperty(int index) {
		switch (index) {
		case 0: return this.id;
		case 1: return this.name;
		case 2: return this.templateId;
		case 3: return this.md5Body;
		default: return null;
		}
	}

	@Override
	public int getPropertyCount() {
		// Four, not five: indexes 0 to 3 cover id, name, templateId and md5Body, and raising this
		// count without a matching case would return null and leave the info unnamed.
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "id";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "templateId";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "md5Body";
			break;
		default:
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			this.id = (Integer) value;
			break;
		case 1:
			this.name = value.toString();
			break;
		case 2:
			this.templateId = (Integer) value;
			break;
		case 3:
			this.md5Body = value.toString();
			break;
		default:
			break;
		}
	}

	@Override
	public String toString() {
		return "TicketTemplate[" + this.id + " " + this.name + "]";
	}
}
