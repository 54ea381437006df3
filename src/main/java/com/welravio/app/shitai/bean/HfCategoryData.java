/*
 * Keeps one Content in a lazily created shared instance and answers lookups over the array from
 * content.getContent().getItems(), so index i names the same item in every method. setContent must
 * run first, because each lookup dereferences content with no null check.
 */
package com.welravio.app.shitai.bean;

import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;

public class HfCategoryData {
	private Content content;
	
	private static HfCategoryData instance;
	
	private HfCategoryData(){
		
	}
	
	public static HfCategoryData getInstance(){
		if(null == instance){
			instance = new HfCategoryData();
		}
		return instance;
	}
	
	public Content getContent() {
		return content;
	}
	public void setContent(Content content) {
		this.content = content;
	}
	
	/**
	 * Linear scan for the first item whose id equals id. Returns 0 for no match and for null or
	 * empty items, so 0 cannot tell a miss from the first item: with ids [a, b], b gives 1 and z
	 * gives 0.
	 */
	public int getPositionById(String id){
		ContentItem[] items = content.getContent().getItems();
		if(items == null || items.length <= 0){
			return 0;
		}else{
			for(int i=0;i<items.length;i++){
				if(id.equals(items[i].getId())){
					return i;
				}
			}
			return 0;
		}
	}
	
	/**
	 * Titles in item order; null, not an empty array, when there are no items.
	 */
	public String[] getTitleData(){
		ContentItem[] items = content.getContent().getItems();
		if(items == null || items.length <= 0){
			return null;
		}else{
			int size = items.length;
			if(size <= 0) return null;
			String[] data = new String[size];
			for(int i=0;i<size;i++){
				data[i] = items[i].getTitle();
			}
			return data;
		}
	}
	
	public String[] getIds(){
		ContentItem[] items = content.getContent().getItems();
		if(items == null || items.length <= 0){
			return null;
		}else{
			int size = items.length;
			if(size <= 0) return null;
			String[] data = new String[size];
			for(int i=0;i<size;i++){
				data[i] = items[i].getId();
			}
			return data;
		}
	}
	

}
