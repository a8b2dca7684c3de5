/*
 * Holds one search result as public fields, identified by type and id and linked to its parent by
 * parentType and parentId; the constructor sets every field.
 */
package com.alnora.bjbj.total.model;

public class SearchResultObject {
	public int type;
	public int id;
	public String name;
	public String typeName;
	public int parentId;
	public int parentType;
	public String extra;

	public SearchResultObject(int type, int id, String name, String typeName, int parentId,
			int parentType, String extra) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.typeName = typeName;
		this.parentId = parentId;
		this.parentType = parentType;
		this.extra = extra;
	}
}
