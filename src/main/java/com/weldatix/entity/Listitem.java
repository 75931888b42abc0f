package com.weldatix.entity;

import java.io.Serializable;

/*
 * 文章列表对象
 */
public class Listitem implements Serializable{
	public String src;//地址
	public String type;//大类
	public String url;//地址
	public Integer c_id;//文章id
	public String icon;//图标
	public String title;//标题
	public String des;//描述
	public String shareurl;
	public String u_date;//发表日期
	public Integer read = 0;
	public Integer fav = 0;
	public Integer uindex=0;//是否更新头条
	
}
