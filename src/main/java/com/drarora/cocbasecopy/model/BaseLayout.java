/*
 * Represents one stored base layout and converts it to and from rows of a database table.
 * fromCursor reads a row and decrypts its two URL columns. getContentValues and
 * getContentValuesButFavourite encrypt those URLs and map the fields to columns for writing. Both
 * directions build the cipher from NativeUtils' key and salt with the same 16-byte IV, so a URL
 * written by one can be read back by the other, and the column names must match on both sides. The
 * other columns pass through unencrypted, with the favourite flag stored as 1 or 0.
 */
package com.drarora.cocbasecopy.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.drarora.cocbasecopy.util.NativeUtils;

import se.simbio.encryption.Encryption;

public class BaseLayout {
    private String category = "";
    private int id;
    private String imgUrl = "";
    private String thumbImgUrl = "";
    /**
     * -1 marks a layout whose timestamp was never set; the two short constructors keep it.
     */
    private long timestamp = -1;
    private int level;
    private String hallType;
    private boolean isFavourite;

    public BaseLayout(int id, String imgUrl, String thumbImgUrl, long timestamp, String category, int level, String hallType, boolean isFavourite) {
        this.hallType = "";
        this.isFavourite = false;
        this.id = id;
        this.imgUrl = imgUrl;
        this.thumbImgUrl = thumbImgUrl;
        this.timestamp = timestamp;
        this.category = category;
        this.level = level;
        this.hallType = hallType;
        this.isFavourite = isFavourite;
    }

    /**
     * Only the URL is set here; id and level stay 0, and the thumbnail URL and category stay empty
     * strings.
     */
    public BaseLayout(String imgUrl) {
        this.hallType = "";
        this.isFavourite = false;
        this.imgUrl = imgUrl;
    }

    /**
     * Leaves the URLs and category as empty strings, the timestamp at -1 and hallType empty.
     */
    public BaseLayout(int id, int level) {
        this.hallType = "";
        this.isFavourite = false;
        this.id = id;
        this.level = level;
    }

    /**
     * Expects the cursor to be positioned on a row that has every column named below. A URL that
     * fails to decrypt becomes null rather than throwing. The favourite flag is true only for a
     * stored 1, so a stored 0 or 2 both read as false.
     */
    public static BaseLayout fromCursor(Cursor data) {
        Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
        String encryptedImgUrl = data.getString(data.getColumnIndex("image_url"));
        String encryptedThumbUrl = data.getString(data.getColumnIndex("thumb_url"));
        String decryptedImgUrl = encryption.decryptOrNull(encryptedImgUrl);
        String decryptedThumbUrl = encryption.decryptOrNull(encryptedThumbUrl);
        return new BaseLayout(data.getInt(data.getColumnIndex("uid")), decryptedImgUrl, decryptedThumbUrl, data.getLong(data.getColumnIndex("timestamp")), data.getString(data.getColumnIndex("category")), data.getInt(data.getColumnIndex("level")), data.getString(data.getColumnIndex("hall_type")), data.getInt(data.getColumnIndex("favourite")) == 1);
    }

    public String getHallType() {
        return this.hallType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHallType(String hallType) {
        this.hallType = hallType;
    }

    public int getId() {
        return this.id;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getThumbImgUrl() {
        return this.thumbImgUrl;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getCategory() {
        return this.category;
    }

    public int getLevel() {
        return this.level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ContentValues getContentValues() {
        Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
        String encryptedImage = encryption.encryptOrNull(this.imgUrl);
        String encryptedThumb = encryption.encryptOrNull(this.thumbImgUrl);
        ContentValues values = new ContentValues();
        values.put("uid", this.id);
        values.put("image_url", encryptedImage);
        values.put("thumb_url", encryptedThumb);
        values.put("timestamp", this.timestamp);
        values.put("category", this.category);
        values.put("level", this.level);
        values.put("hall_type", this.hallType);
        values.put("favourite", this.isFavourite ? 1 : 0);
        return values;
    }

    /**
     * Same mapping as getContentValues but without the favourite column, so an update with these
     * values leaves the stored favourite flag unchanged.
     */
    public ContentValues getContentValuesButFavourite() {
        Encryption encryption = Encryption.getLowIteration(NativeUtils.getKey(), NativeUtils.getSalt(), new byte[16]);
        String encryptedImage = encryption.encryptOrNull(this.imgUrl);
        String encryptedThumb = encryption.encryptOrNull(this.thumbImgUrl);
        ContentValues values = new ContentValues();
        values.put("uid", this.id);
        values.put("image_url", encryptedImage);
        values.put("thumb_url", encryptedThumb);
        values.put("timestamp", this.timestamp);
        values.put("category", this.category);
        values.put("level", this.level);
        values.put("hall_type", this.hallType);
        return values;
    }

    public boolean isFavourite() {
        return this.isFavourite;
    }

    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }
}
