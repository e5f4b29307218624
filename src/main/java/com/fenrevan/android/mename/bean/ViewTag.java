/*
 * Records a position and five independent selected flags in one serializable object. The
 * constructor sets all six values at once, and each value can later be read or replaced on its
 * own.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ViewTag implements Serializable {
	private int position;
	private boolean op1Selected;
	private boolean op2Selected;
	private boolean op3Selected;
	private boolean op4Selected;
	/**
	 * The fifth flag and its accessors, isOp5selected and setOp5selected, use a lowercase
	 * "selected", unlike the other four.
	 */
	private boolean op5selected;

	/**
	 * Takes the position first, then the five flags in order one through five. Nothing checks that
	 * the position is in range.
	 */
	public ViewTag(int position,boolean op1Selected, boolean op2Selected, boolean op3Selected,
			boolean op4Selected, boolean op5selected) {
		this.position=position;
		this.op1Selected = op1Selected;
		this.op2Selected = op2Selected;
		this.op3Selected = op3Selected;
		this.op4Selected = op4Selected;
		this.op5selected = op5selected;
	}

	public int getPosition() {
		return position;
	}

	public boolean isOp1Selected() {
		return op1Selected;
	}

	public boolean isOp2Selected() {
		return op2Selected;
	}

	public boolean isOp3Selected() {
		return op3Selected;
	}

	public boolean isOp4Selected() {
		return op4Selected;
	}

	public boolean isOp5selected() {
		return op5selected;
	}

	public void setOp1Selected(boolean op1Selected) {
		this.op1Selected = op1Selected;
	}

	public void setOp2Selected(boolean op2Selected) {
		this.op2Selected = op2Selected;
	}

	public void setOp3Selected(boolean op3Selected) {
		this.op3Selected = op3Selected;
	}

	public void setOp4Selected(boolean op4Selected) {
		this.op4Selected = op4Selected;
	}

	public void setOp5selected(boolean op5selected) {
		this.op5selected = op5selected;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
