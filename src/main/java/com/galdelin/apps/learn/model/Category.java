/*
 * A plain holder with a setter for each of its six columns; only id and name can be read back, and
 * CategoryFragment uses exactly those two.
 */
package com.galdelin.apps.learn.model;

/**
 * A row of the category table.
 */
public class Category {
	private int id;
	private String name;
	private String thumbnail;
	private int status;
	private String tips;
	private int weight;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
