/*
 * Serializable list descriptor; listDataDB.getData keys its cache on id and downloads from url.
 */
package com.lanmero.morehumour;

import java.io.Serializable;

public class stypeStruct implements Serializable  {
	private static final long serialVersionUID = -5053412967314724078L;
	public String url;
	public long updateTime;
	public String name;
	public String id;
	public stypeStruct(){
		
	}
}
