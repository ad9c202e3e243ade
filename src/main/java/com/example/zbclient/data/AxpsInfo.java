/*
 * Serializable holder of one station's id and name and its college's id and name.
 */
package com.example.zbclient.data;

import java.io.Serializable;

/**
 * 功能：配送部收派点信息<br>
 * 
 * <p>
 * 每一对象代表一个驿站信息
 * </p>
 * 
 */
public class AxpsInfo implements Serializable {
	public String stoAxpId;
	public String stoAxpName;
	public String collegeId;
	public String collegeName;
}
