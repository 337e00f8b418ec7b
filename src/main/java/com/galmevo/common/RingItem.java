/*
 * Serializable record for one ring entry: display name, length text, link and a selection flag.
 * equals and hashCode use only name, lenDesc and uri, so two entries that differ only in selected
 * are equal. A null field matches only another null.
 */
package com.galmevo.common;

import java.io.Serializable;

public class RingItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String name;// 名称
	public String lenDesc; // 时长描述
	public String uri;// 链接
	public boolean selected;// 选中
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Comparing exact classes means an instance never equals an instance of a subclass.
		if (getClass() != o.getClass())
			return false;
		RingItem other = (RingItem) o;
		
		if (lenDesc == null) {
			if (other.lenDesc != null)
				return false;
		} else if (!lenDesc.equals(other.lenDesc))
			return false;
		
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier combination over the same three fields equals checks, with 0 for
		// null, so equal items hash alike.
		result = prime * result + ((lenDesc == null) ? 0 : lenDesc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RingItem [name=").append(name).append(", lenDesc=")
				.append(lenDesc).append(", uri=").append(uri).append("]");
		return builder.toString();
	}
}
