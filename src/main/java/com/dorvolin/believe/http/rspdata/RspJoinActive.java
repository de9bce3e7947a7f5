/*
 * Carries one ParticipatorInfo in the capitalized Participator field, plus the inherited error
 * fields.
 */
package com.dorvolin.believe.http.rspdata;

public class RspJoinActive extends RspBase{
	public ParticipatorInfo Participator;
}
