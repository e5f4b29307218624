/*
 * Serializable priority option with an id and a label in English and in Arabic. It can be built
 * empty or with all three values at once.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ProrityBean implements Serializable {

/**
 * A boxed Integer, so getId returns null for an object built with the no-argument constructor;
 * unboxing that into an int throws NullPointerException.
 */
private Integer id;
private  String labelEn;
private  String labelAr;

	public ProrityBean(){

	}
	public ProrityBean( Integer id,String labelEn,String labelAr){
	   this.id= id;
	   this.labelEn=labelEn;
	   this.labelAr = labelAr;
   }

public Integer getId(){
return this.id;
}
public String getLabelAr(){
return this.labelAr;
}
public String getLabelEn(){
return this.labelEn;
}


public void setId(Integer id){
this.id=id;
}
public void setLabelAr(String labelAr){
this.labelAr=labelAr;
}
public void setLabelEn(String labelEn){
this.labelEn=labelEn;
}
}
