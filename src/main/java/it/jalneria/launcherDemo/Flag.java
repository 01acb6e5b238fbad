/*
 * Serializable pair of a description string and a checked flag, with plain getters and setters for
 * passing between components.
 */
package it.jalneria.launcherDemo;

import java.io.Serializable;

public class Flag implements Serializable {

	String descr;
	boolean isChecked;

	public Flag(String descr, boolean isChecked) {

		this.descr = descr;
		this.isChecked = isChecked;

	}

	public String getDescr() {

		return this.descr;

	}

	public void setDescr(String descr) {

		this.descr = descr;

	}

	public boolean isChecked() {

		return this.isChecked;

	}

	public void setChecked(boolean isChecked) {

		this.isChecked = isChecked;

	}

}
