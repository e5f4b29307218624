/*
 * Holds two strings, eng and Ar, each read and written through its own getter and setter.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Time  implements Serializable{

	private String eng, Ar;

	public String getAr() {
		return Ar;
	}

	public String getEng() {
		return eng;
	}

	public void setAr(String ar) {
		Ar = ar;
	}

	public void setEng(String eng) {
		this.eng = eng;
	}

}
