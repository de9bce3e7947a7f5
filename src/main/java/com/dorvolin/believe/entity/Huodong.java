package com.dorvolin.believe.entity;

import java.io.Serializable;

public class Huodong  implements Serializable{
	
	public String Act_img_url;//活动图片
	public String    Act_nature  ;//活动分类
	public String   Act_state ;//活动状态
	public String  Act_startTime ;//活动起始时间
	public  String  Act_stopTime ;//活动结束时间
	public String Act_name ;//活动主题
	public String Act_organizer;//活动主办方  
	public String Act_logo ;//主办方logo
	public String is_private ;//是否公共活动
	public String Act_details;//活动介绍
	public String is_check ;//是否审批
	public String Act_sum ;//审批人id
	public String Act_number ;//审批通过的用户数量
	public String Act_province ;//活动地区（省）
	public String   Act_downtown    ;//活动地区（市）
	public String    Act_district   ;//活动地区（区）
	public String Act_detailed_address   ;//活动具体位置
	public String locate ;//地图经纬度坐标

}
