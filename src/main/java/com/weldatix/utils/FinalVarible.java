/*
 * Shared constants: a product id, distinct message codes 1 to 6, two more result codes and a
 * user-id key.
 */
package com.weldatix.utils;

public class FinalVarible {
	public static final String pid = "10012";//产品id
	public static final int update=0x00000001;
	public static final int other=0x00000002;
	public static final int change=0x00000003;
	public static final int error=0x00000004;
	public static final int deletefoot=0x00000005;
	public static final int addfoot=0x00000006;
	/**
	 * This is the only non-final field, so any code may change it.
	 */
	public static int timer=20;
	public static final String USER_ID = "user_id";
	public static final int vb_success=10000;
	public static final int vb_bind=10001;
	
}
