/*
 * Parses an RSS feed string into RssArticle objects with a SAX parser that uses this object as its
 * own content handler. Text between tags builds up in content, which is reset at every start tag.
 * Each item start creates an article, which is filled from its child elements as they close. The
 * article is appended to the shared Globals.rssArticles list when the item closes, and this
 * handler never clears that list.
 */
package com.ellavex.KingBoxing19717.model;

import android.util.Log;

import com.ellavex.KingBoxing19717.model.items.RssArticle;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler
{
	// ===========================================================
	// Fields
	// ===========================================================

	private String					content	= "";
	/**
	 * True between an item's start and end tags; child fields are copied only while it is set, so
	 * channel-level title and link are ignored.
	 */
	private boolean					itemFlag = false;
	private RssArticle	item;

	// ===========================================================
	// Methods
	// ===========================================================

	public void parseFeed(String xml) 
	{
		// Each parse or configuration exception is only logged, so the caller gets no signal and
		// articles appended before the failure stay in the list.
		try 
		{
 	       SAXParserFactory spf = SAXParserFactory.newInstance();
 	       spf.setNamespaceAware(true);
 	       SAXParser sp = spf.newSAXParser();
 	       XMLReader xr = sp.getXMLReader();
 	       // do not resolve external entities from the feed
 	       try
 	       {
 	    	   // These features sit in their own try block so that a parser which rejects them
 	    	   // logs the error and still parses.
 	    	   xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
 	    	   xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 	       }
 	       catch (SAXException e)
 	       {
 	    	   Log.e("SAXException", e.toString());
 	       }
 	       xr.setContentHandler(this);
 	       xr.parse(new InputSource(new StringReader(encodeFeed(xml))));
	    }
	    catch (IOException e) 
	    {
	        Log.e("IOException", e.toString());
	    }
	    catch (SAXException e) 
	    {
	    	Log.e("SAXException", e.toString());
	    }
	    catch (ParserConfigurationException e) 
	    {
	    	Log.e("ParserConfigurationException", e.toString());
	    }
	    finally
	    {
	    	System.gc();
	    }
	   
	}

	@Override
    public void startElement(String uri, String name, String qName, Attributes atts) 
    {   
    	String xmlTag = name.trim();
    	String full = qName.trim();
        
    	content = "";
    	
		if(xmlTag.equals("item"))
   		{
   			itemFlag = true;
   			item = new RssArticle();
   		}
		
		// Uses qName, so the prefix must be media; the URL is taken only when the medium attribute
		// is image and an article has been started.
		if (full.equals("media:content") && "image".equals(atts.getValue("medium")) && item != null)
		{
			item.imageUrl = atts.getValue("url");
		}
    }
     

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException 
    {
    	String xmlTag = name.trim();
    	
    	
    	// Removes any literal CDATA markers left in the collected text.
    	content = content.replaceAll("<!\\[CDATA\\[", "");
	    content = content.replaceAll("\\]\\]>", "");
	    
    	if(itemFlag)
    	{
    		if(xmlTag.equals("item"))
    		{
    			Globals.rssArticles.add(item);
    			itemFlag = false;
    		}
    		if (xmlTag.equals("pubDate"))
    		{
    			item.pubDate =  content.trim();
    		}
    		if (xmlTag.equals("title"))
    		{
    			item.title =  content.trim();
    		}
    		// The emptiness check keeps an empty element whose local name is link, such as a
    		// self-closing one in another namespace, from overwriting a URL already set.
    		if (xmlTag.equals("link") && (content != null) && !content.equals(""))
    		{
    			item.articleUrl =  content.trim();
    		}
    		if (xmlTag.equals("description"))
    		{
    			item.description =  content.trim();
    		}
    	}
    }
     
    /**
     * Turns each two-character sequence of a backslash followed by n into a real newline
     * character; a null input is returned as null.
     */
    public String encodeFeed(String data)
    {
    	String xmlString = data;
    	
    	if(xmlString == null)
    	{
    		xmlString = null;
    	}
    	else
    	{
    		// change every string "\n" to the special character new line "\n"
    		xmlString = xmlString.replaceAll("\\\\n", "\n");
    	}

    	return xmlString;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) 
    {
        // A parser may split one text node across several calls, so the pieces are appended rather
        // than assigned.
        content += new String(ch, start, length);
    }
}
