/*
 * Query-string fragments appended to request URLs: an action part that opens the query with ?, a
 * mobile client marker, and one sa value per feature.
 */
package com.weldatix.entity;

//文章分类
public class Types {
		//公共
		public final static String mobile="&mobile=iphone4";
		
		/**
		 * Both action constants begin with ?, so one of them must come right after the base URL
		 * and before any & fragment.
		 */
		public final static String actionList="?action=list";
		public final static String actionArticle="?action=article";
		//功能
		public final static String rdjd="&sa=rdjd";
		/**
		 * Each feature constant sets the sa parameter, so use only one per request, since two
		 * would send sa twice.
		 */
		public final static String xfsc="&sa=xfsc";
		public final static String fzymx="&sa=fzymx";
		public final static String jlrhf="&sa=jlrhf";
		public final static String kgyq="&sa=kgyq";
		public final static String glrz="&sa=glrz";
		public final static String btgs="&sa=btgs";
		public final static String zlbg="&sa=zlbg";
		public final static String gsdx="&sa=gsdx";
		public final static String zydgqsl="&sa=zydgqsl";
		public final static String lbts="&sa=lbts";
		public final static String bktj="&sa=bktj";
		public final static String rsbd="&sa=rsbd";
		public final static String dypl="&sa=dypl";
		public final static String zcsc="&sa=zcsc";
		public final static String slhd="&sa=slhd";
		public final static String dy="&sa=dy";
		public final static String djk="&sa=djk";
}
