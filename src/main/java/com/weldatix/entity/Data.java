/*
 * Serializable result holder with a text value, an integer type code, a list of objects and one
 * object.
 */
package com.weldatix.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//数据
public class Data implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public String date;
		public int type;
		public List<Object> list=new ArrayList<Object>();
		public Object obj;
	

}
