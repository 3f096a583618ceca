package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google+ sign-in's person (the Google sign-in service can't be had here): the
 * signed-in account's id.
 */
public class Person {
	private final String id;

	public Person(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
