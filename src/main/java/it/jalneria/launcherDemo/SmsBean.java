/*
 * Holds one SMS as plain strings with getters and setters and no checks, so any value, null
 * included, can be stored. The adapters read the time as epoch milliseconds written in digits and
 * treat read state "0" as new. They compare the folder names "inbox" and "sent"
 * case-insensitively.
 */
package it.jalneria.launcherDemo;

public class SmsBean {
	private String _number;
	private String _contact;
	private String _msg;
	private String _readState;
	private String _time;
	private String _folderName;
	private String _id;
	private String _contactId;

	public String getContact() {
		return _contact;
	}

	public void setContact(String contact) {
		this._contact = contact;
	}

	public String getNumber() {
		return _number;
	}

	public String getId() {
		return _id;
	}

	public String getMsg() {
		return _msg;
	}

	public String getReadState() {
		return _readState;
	}

	public String getTime() {
		return _time;
	}

	public String getFolderName() {
		return _folderName;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setNumber(String tvnumber) {
		_number = tvnumber;
	}

	public void setMsg(String msg) {
		_msg = msg;
	}

	public void setReadState(String rState) {
		_readState = rState;
	}

	public void setTime(String time) {
		_time = time;
	}

	public void setFolderName(String folder) {
		_folderName = folder;
	}

	public String getContactId() {
		return _contactId;
	}

	public void setContactId(String folder) {
		_contactId = folder;
	}
	
}
