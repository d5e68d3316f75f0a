/*
 * Column names for the base layout table, shared by DatabaseBackend's schema and queries;
 * extending BaseColumns supplies _ID, used as the autoincrement key.
 */
package com.drarora.cocbasecopy.persistance;

import android.provider.BaseColumns;

public final class TableColumns {

private TableColumns() {}
	
	public interface BaseLayoutColumns extends BaseColumns {
		public static final String UID = "uid";
		public static final String IMAGE_URL = "image_url";
		public static final String THUMB_URL = "thumb_url";
		public static final String TIMESTAMP = "timestamp";
		public static final String CATEGORY = "category";
		public static final String LEVEL = "level";
		public static final String HALL_TYPE = "hall_type";
		public static final String FAVOURITE = "favourite";
	}
}
