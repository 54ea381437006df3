/*
 * Holds a status and message plus a ContentData with a current vote number, drop number and rank,
 * all kept as strings exactly as set. Every field is null until its setter runs.
 */
package com.welravio.app.shitai.bean;

public class ResultBean {
	private String status;
	private String message;
	private ContentData content;
	public ContentData getContent() {
		return content;
	}
	public void setContent(ContentData content) {
		this.content = content;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Non-static inner class, so creating a ContentData directly needs an enclosing ResultBean
	 * instance.
	 */
	public class ContentData{
		private String curVoteNumber;
		private String dropNumber;
		private String rank;
		
		public String getCurVoteNumber() {
			return curVoteNumber;
		}
		public void setCurVoteNumber(String curVoteNumber) {
			this.curVoteNumber = curVoteNumber;
		}
		
		
		
		public String getDropNumber() {
			return dropNumber;
		}
		public void setDropNumber(String dropNumber) {
			this.dropNumber = dropNumber;
		}
		public String getRank() {
			return rank;
		}
		public void setRank(String rank) {
			this.rank = rank;
		}		
	}

}
