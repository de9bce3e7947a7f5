/*
 * Plain data holder for a circle; CreateCircleRequest sends its public fields as request
 * parameters when a circle is created.
 */
package com.dorvolin.believe.entity;

public class Circle {

	public String circle_id;
	public String user_id;
	public String head_img_url;
	public String circle_name;
	public String circle_class;
	public String circle_details;
	public String circle_img_url;
	/**
	 * Kept as an int, so CreateCircleRequest turns it into text with +"" before sending.
	 */
	public int circle_number;//活动数
	public String circle_goalnumber;
	public String circle_peopleNumber;//参与人数
	public String circle_share;//圈内活动是否向所有人开放 0代表不开放，1代表开放
	public String  circle_shareAct;//圈内活动是否向圈外开放 0代表不开放，1代表开放
	

	
}
