package com.yj.nurse.model;

public class News {
	private String newsId;
	private String newsImgUrl;
	private String newsTitle;
	private String newsDetail;
	private String newsBrief;
	private String createTime;
	private String author;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsImgUrl() {
		return newsImgUrl;
	}

	public void setNewsImgUrl(String newsImgUrl) {
		this.newsImgUrl = newsImgUrl;
	}

	/**
	 * Only null becomes the anonymous label; an empty author string is returned as is.
	 */
	public String getAuthor() {
		return null != author ? author : "匿名";
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreateTime() {
		return null != createTime ? createTime : "";
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Falls back to the detail text when the brief is null or empty. Runs of &nbsp; and the space
	 * characters listed in the pattern collapse into one space. Never returns null, because
	 * getNewsDetail never does.
	 */
	public String getNewsBrief() {
		return null != this.newsBrief && this.newsBrief.length() > 0 ? this.newsBrief
				: getNewsDetail().replaceAll("(&nbsp;| | )+", " ");
	}

	public void setNewsBrief(String newsBrief) {
		this.newsBrief = newsBrief;
	}

	public String getNewsDetail() {
		return null != this.newsDetail && this.newsDetail.length() > 0 ? this.newsDetail
				: "无描述";
	}

	public void setNewsDetail(String newsDetail) {
		this.newsDetail = newsDetail;
	}

	public String getNewsTitle() {
		return null != this.newsTitle && this.newsTitle.length() > 0 ? this.newsTitle
				: "无标题";
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
}
