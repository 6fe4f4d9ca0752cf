/*
 * Serializable holder of one name, with a getter and no setter.
 */
package ne.sc.scadj.beans;

import java.io.Serializable;

/**
 * 克制战术
 */
public class Restraint implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
