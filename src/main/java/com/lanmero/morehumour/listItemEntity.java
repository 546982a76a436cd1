/*
 * Holds one list entry: an id, name, text, update time, image and source URLs, a source label and
 * an image size. The one-argument constructor builds an entry that carries only a type, such as
 * LOADING or CLICKLOAD, and leaves the strings null and the sizes zero. The full constructor
 * always marks the entry NORMAL. Entries compare and hash by appid, so a HashSet keeps one entry
 * per id.
 */
package com.lanmero.morehumour;

public class listItemEntity  {
	private int width;
	private int height;
	private int appid;
	private String source;
	private String updatetime;
	private String text;
	private String name;
	private String imgUrl;
	private String orgUrl;
	private boolean select;
	private int type;
	/**
	 * Starts false in both constructors, and callers set it directly.
	 */
	public boolean big=false;
	public static final int LOADING = 0;
	public static final int NORMAL = 1;
	public static final int CLICKLOAD = 2;
	public listItemEntity(int type) {
		this.type = type;
		select = false;
	}
	public listItemEntity(int id,String name,String time,String text,String imgurl,String orgurl,String source,int width,int height) {
		appid = id;
		// name and text must be non-null; &ldquo; and &rdquo; become straight double quotes.
		this.name = name.replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"");

		updatetime = time;
		this.text = text.replaceAll("&ldquo;", "\"").replaceAll("&rdquo;", "\"");
		imgUrl = imgurl;
		orgUrl = orgurl;
		this.source = source;
		this.width  = width;
		this.height = height;
		select = false;
		this.type = NORMAL;
	}
	/**
	 * select starts false in both constructors and changes only through this setter.
	 */
	public void setSelect(boolean b) {
		select = b;
	}
	public boolean getSelect() {
		return select;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getType() {
		return this.type;
	}
	public void setAppId(int id) {
		appid = id;
	}
	public int getAppId() {
		return appid;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgurl) {
		imgUrl  = imgurl;
	}
	public String getorgUrl() {
		return orgUrl;
	}
	public void setorgUrl(String orgurl) {
		orgUrl  = orgurl;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getName() {
		return name;
	}
	/**
	 * Equality, and so the hash, depends on appid alone, ignoring every other field.
	 */
	@Override
	public boolean equals(Object object) {
		boolean c = false;
		if (object != null) {
			if (object == this) {
				c = true;
			} else if (object instanceof listItemEntity) {
				listItemEntity o = (listItemEntity)object;
				// Two entries with the same appid are equal even if their text or URLs differ, and
				// placeholder entries, whose appid stays 0, all equal each other.
				if (o.getAppId() == this.appid) {
					c = true;
				}
			}
		}
		return c;
	}
	@Override
	public int hashCode() {
		return appid;
	}
	public void setSize (int newWidth,int newHeight) {
		width = newWidth;
		height = newHeight;
	}
}
