/*
 * Loads two asset-based catalogues: a match-type list from a JSON asset, trimmed by the logged-in
 * user's match type, and a list of sport entries parsed from an XML asset. Both methods are static
 * and keep no state, so each call rereads its asset. XML rows fill the nested SportsTypeXml holder
 * one column at a time, and JSON rows are bound to MatchTypes by fastjson.
 */
package com.vellevan.ewalking.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.entity.MatchTypes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import totem.util.FileUtil;

public class SportsTypeUtil 
{
	/**
	 * Plain holder for one XML row; a field stays at its Java default (null or 0) when the row
	 * lacks that column.
	 */
	public static class SportsTypeXml
	{
		private String type;		//运动类型
		private String name;		//运动名称
		private float met;			//代谢当量
		private int parent;			//父id
		private int is_leaf;		//是否是叶结点，0:不是 1:是
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public float getMet() {
			return met;
		}
		public void setMet(float met) {
			this.met = met;
		}
		public int getParent() {
			return parent;
		}
		public void setParent(int parent) {
			this.parent = parent;
		}
		public int getIs_leaf() {
			return is_leaf;
		}
		public void setIs_leaf(int is_leaf) {
			this.is_leaf = is_leaf;
		}
	}
	
	/**
	 * Returns null for a null context. Removes entries from the tail of the parsed list: type "1"
	 * drops the last entry, "2" keeps all, and any other value drops the last two, so that branch
	 * needs at least two entries. Example: four entries and type "0" leave the first two.
	 */
	public static List<MatchTypes> getMatchTypeListByMatchType(Context context)
    {
    	if(context==null)
    		return null;
    	
    	String matchtype = FileUtil.readAssets(context, "match_types.json");
    	List<MatchTypes> mMatchTypes = JSON.parseArray(matchtype, MatchTypes.class);
    	
    	
    	// No trimming happens when no user is logged in or the parse yields null.
    	if(Constants.userInfo != null && mMatchTypes != null)
    	{    		
    		if(Constants.userInfo.getMatch_type().equals("1"))
    			mMatchTypes.remove(mMatchTypes.size()-1);
    		else if(Constants.userInfo.getMatch_type().equals("2")){
    			
    		}
    		else
    		{
    			mMatchTypes.remove(mMatchTypes.size()-1);
    			mMatchTypes.remove(mMatchTypes.size()-1);    			
    		}    		
    	}
    	
    	return mMatchTypes;    		
    }
	
	public static List<SportsTypeXml> getSportsType(Context context)
	{
		List<SportsTypeXml> sportsTypeXmls = new ArrayList<SportsTypeXml>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			InputStream inputStream = context.getResources().getAssets().open("yqz_sports.xml");
			
			org.w3c.dom.Document doc = builder.parse(inputStream);
			
			Element root = doc.getDocumentElement();
			
			// Each table element at any depth under the root becomes one entry, in document order.
			NodeList nodes = root.getElementsByTagName("table");
			
			for(int i = 0; i < nodes.getLength(); i++)
			{
				SportsTypeXml sportsTypeXml = new SportsTypeXml();
				
				Element table = (Element) nodes.item(i);
				
				NodeList columnsNodeList = table.getChildNodes();
				
				for(int j = 0; j < columnsNodeList.getLength(); j++)
				{					
					Node node = columnsNodeList.item(j);
					
					// Only element children are columns; whitespace text nodes between them are
					// skipped.
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element column = (Element) node;
												
						// Columns are matched by their name attribute, and unknown names are
						// ignored. Numeric columns are parsed from the first child's text, so a
						// non-numeric or empty value throws and ends the whole parse.
						if("type".equals(column.getAttribute("name")))
						{
							sportsTypeXml.setType(column.getFirstChild().getNodeValue());
						}
						else if("name".equals(column.getAttribute("name")))
						{
							sportsTypeXml.setName(column.getFirstChild().getNodeValue());
						}								
						else if("met".equals(column.getAttribute("name")))
						{
							sportsTypeXml.setMet(Float.parseFloat(column.getFirstChild().getNodeValue()));
						}							
						else if("parent".equals(column.getAttribute("name")))
						{
							sportsTypeXml.setParent(Integer.parseInt(column.getFirstChild().getNodeValue()));
						}
						else if("is_leaf".equals(column.getAttribute("name")))
						{
							sportsTypeXml.setIs_leaf(Integer.parseInt(column.getFirstChild().getNodeValue()));
						}
					}
				}
				sportsTypeXmls.add(sportsTypeXml);
			}
			
			inputStream.close();		
		}
		catch(Exception e)
		{
			// On any failure the list is returned holding only the rows added before it.
			e.printStackTrace();
		}
		
		return sportsTypeXmls;
	}
}
