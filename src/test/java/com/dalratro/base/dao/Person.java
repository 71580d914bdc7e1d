/*
 * Plain mutable bean holding an id, name, active flag, birthday and status, built either empty or
 * from four values.
 */
package com.dalratro.base.dao;

import java.util.Date;

/** The one mapped entity of the Hibernate tests (Person.hbm.xml). */
public class Person {
	private String id;
	private String name;
	private Boolean active;
	private Date birthday;
	private String status;

	public Person() {
	}

	public Person(String id, String name, Boolean active, Date birthday) {
		this.id = id;
		this.name = name;
		this.active = active;
		this.birthday = birthday;
		// Only this constructor presets status to "1"; the no-argument one leaves every field
		// null.
		this.status = "1";
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public Date getBirthday() { return birthday; }
	public void setBirthday(Date birthday) { this.birthday = birthday; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
