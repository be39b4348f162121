/*
 * Holds a phrase with male and female forms of its tips, phonetic text and native text, so readers
 * pick the pair that matches the current voice. Nothing here enforces which fields are filled.
 */
package com.galdelin.apps.learn.model;

/**
 * A row of the phrase table, with its favorite flag (1 or 0).
 */
public class Phrase {
	/**
	 * Boxed, so unlike the primitive fields, which default to 0, it can be null.
	 */
	private Integer id;
	private int categoryId;
	private String title;
	private String maleTips;
	private String femaleTips;
	private String malePhonetic;
	private String femalePhonetic;
	private String maleNative;
	private String femaleNative;
	/**
	 * PhraseHelper shows the "on" star only for exactly 1, so any other value displays as not
	 * starred.
	 */
	private int favorite;
	/**
	 * Only set and read through its accessors; nothing here ties it to which pair of voice fields
	 * is filled.
	 */
	private String voiceOver;
	/**
	 * Write-only, since no getter exists.
	 */
	private int status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMaleTips() {
		return maleTips;
	}

	public void setMaleTips(String maleTips) {
		this.maleTips = maleTips;
	}

	public String getFemaleTips() {
		return femaleTips;
	}

	public void setFemaleTips(String femaleTips) {
		this.femaleTips = femaleTips;
	}

	public String getMalePhonetic() {
		return malePhonetic;
	}

	public void setMalePhonetic(String malePhonetic) {
		this.malePhonetic = malePhonetic;
	}

	public String getFemalePhonetic() {
		return femalePhonetic;
	}

	public void setFemalePhonetic(String femalePhonetic) {
		this.femalePhonetic = femalePhonetic;
	}

	public String getMaleNative() {
		return maleNative;
	}

	public void setMaleNative(String maleNative) {
		this.maleNative = maleNative;
	}

	public String getFemaleNative() {
		return femaleNative;
	}

	public void setFemaleNative(String femaleNative) {
		this.femaleNative = femaleNative;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public String getVoiceOver() {
		return voiceOver;
	}

	public void setVoiceOver(String voiceOver) {
		this.voiceOver = voiceOver;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
