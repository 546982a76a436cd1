/*
 * Serializable pair of a url and a text; the empty constructor leaves both null.
 */
package com.lanmero.morehumour;

import java.io.Serializable;

public class jumpWebStruct implements Serializable {

	private static final long serialVersionUID = -52367314724078L;
	public String url;
	public String text;
	public jumpWebStruct(){
		
	}

}
