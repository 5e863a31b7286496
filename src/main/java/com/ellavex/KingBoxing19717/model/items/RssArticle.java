/*
 * One feed article filled by XMLHandler; fields the item lacks, such as imageUrl, stay null.
 */
package com.ellavex.KingBoxing19717.model.items;

public class RssArticle
{
	// class fields
	public	String	title;
	public	String	articleUrl;
	public	String	description;
	public	String	pubDate;
	public	String	imageUrl;
	
	// Class init.
	public RssArticle()
	{

	}
}
