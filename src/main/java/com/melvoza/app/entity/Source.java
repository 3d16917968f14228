/*
 * Holds a source name and its description; StartOnlineQuestion fills it from JSON through Gson,
 * which matches these field names.
 */
package com.melvoza.app.entity;

public class Source {
	private String Source;
	private String SourceDescription;

	public String getSource() {
		return this.Source;
	}

	public void setSource(String Source) {
		this.Source = Source;

	}

	public String getSourceDescription() {
		return this.SourceDescription;
	}

	public void setSourceDescription(String SourceDescription) {
		this.SourceDescription = SourceDescription;

	}

}
