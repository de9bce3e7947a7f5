/*
 * Holds one record whose fields are all Strings: times, state, name, details, image and logo URLs,
 * address parts, organizer, uid, counts and flags. RspActivities, AdActivities and
 * RspActivitieDetail carry it, and nothing here parses or checks the values. Flags such as
 * is_private and is_check are Strings too, so any test on them must compare string values.
 */
package com.dorvolin.believe.http.rspdata;

public class RspHuodong {
	public String act_starTime;
	public String act_state;
	public String act_id;
	public String act_stopTime;

	public String act_name;
	public String act_details;
	public String act_createTime;
	public String act_address;
	public String act_logo;
	public String is_private;
	public String is_check;
	public String act_nature;
	public String act_img_url;

	public String act_province;
	public String act_downtown;
	public String act_district;
	public String act_Detailed_Address;
	public String uid;
	public String act_organizer;
	public String act_sum;
	public String act_number;

	@Override
	public String toString() {
		// Prints all 21 fields, each wrapped in single quotes; a null field shows as null inside
		// the quotes.
		return "RspHuodong{" +
				"act_id='" + act_id + '\'' +
				", uid='" + uid + '\'' +
				", act_organizer='" + act_organizer + '\'' +
				", act_details='" + act_details + '\'' +
				", act_state='" + act_state + '\'' +
				", act_img_url='" + act_img_url + '\'' +
				", act_createTime='" + act_createTime + '\'' +
				", act_starTime='" + act_starTime + '\'' +
				", act_stopTime='" + act_stopTime + '\'' +
				", act_province='" + act_province + '\'' +
				", act_downtown='" + act_downtown + '\'' +
				", act_district='" + act_district + '\'' +
				", act_Detailed_Address='" + act_Detailed_Address + '\'' +
				", act_address='" + act_address + '\'' +
				", act_name='" + act_name + '\'' +
				", act_logo='" + act_logo + '\'' +
				", is_private='" + is_private + '\'' +
				", is_check='" + is_check + '\'' +
				", act_nature='" + act_nature + '\'' +
				", act_sum='" + act_sum + '\'' +
				", act_number='" + act_number + '\'' +
				'}';
	}
}
