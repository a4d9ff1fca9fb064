/*
 * Groups the data and layout numbers a chart needs: per-date sport and sleep items, two string
 * lists, goal values and pixel spacing settings. All fields are public and mutable, and only
 * startX and padding_height start with non-zero values.
 */
package com.fenvomex.q4034.widget;

import com.fenvomex.q4034.utils.SleepHistoryItem;
import com.fenvomex.q4034.utils.SportHistoryItem;

import java.util.HashMap;
import java.util.List;

public class ChartEntity {
	
	public HashMap<String,SportHistoryItem> map;
	public HashMap<String,SleepHistoryItem> mapSleep;
	public List<String> wList;
	public List<String> hList;
	public Integer goalStep;
	public Integer goalCalorie;
	public Integer goalDistance;
	public Integer goalSleep;
	//矩形数据的原点横坐标
	public int startX 			= 30;
	//行数
	public int scale;
	public int scale2;
	//行宽
	public int row_weight 		= 0;		
	//行之间的间隔
	public int padding_weight 	= 0;
	//行高
	public int row_height 		= 0;
	//行之间的间隔
    public int padding_height 	= 12;
}
