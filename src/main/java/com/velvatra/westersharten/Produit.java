package com.velvatra.westersharten;

/**
 * One row of a file list: the name, the detail text (type, size, date) and the folder path.
 */
public class Produit {
	public String nom;
	public String detail;
	public String path;

	public Produit(String nom, String detail, String path) {
		this.nom = nom;
		this.detail = detail;
		this.path = path;
	}

	public String getDetail() {
		return detail;
	}

	public String getPath() {
		return path;
	}
}
