/*
 * Public-field holder for one ranking row: rank, name, image path and count.
 */
package com.belnotia.english.constant;

public class RankInfo {
	public int rank;
	public String userName;
	public String imgPath;
	public int infoCount;
}
