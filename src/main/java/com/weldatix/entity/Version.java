/*
 * Version-check result whose fields are all kept as strings, with a toString that prints every
 * field.
 */
package com.weldatix.entity;

//版本信息
public class Version {
		public String available;
		public String update_url;
		public String force;
		public String alert;//提示更新强弹
		public String code;//验证数据
		public String latestversion;//最新放回信息
		@Override
		public String toString() {
			// The latestversion value is printed under the label msg.
			return "Version [available="
					+ available
					+ ", update_url="
					+ update_url
					+ ", force="
					+ force
					+ ", alert="
					+ alert
					+ ", code="
					+ code
					+ ", msg="
					+ latestversion+ "]";
		}
		
		
		
}
