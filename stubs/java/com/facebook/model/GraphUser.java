package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's signed-in user (the Facebook sign-in service can't be had
 * here): the account id and the properties the sign-in gave, such as "email".
 */
public class GraphUser {
	private final String id;
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String email) {
		this.id = id;
		properties.put("id", id);
		properties.put("email", email);
	}

	public String getId() {
		return id;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
