/*
 * Describes one file queued for upload: its name, URI, file-system path, size, type and the
 * identifiers the upload needs. The constructor copies only the media facts from a PhotoModel.
 * itemId, moduleName, channelIdentify and uploadId stay null until their setters run. Every other
 * member is a plain getter or setter over one field.
 */
package com.garbelix.operations.service.upload.bean;

import com.garbelix.photoselector.model.PhotoModel;

public class UploadFileInfoJ {
	/**
	 * 文件名
	 */
	private String name;
	/**
	 * 资源上传唯一ID
	 */
	private String itemId;
	/**
	 * 模块名称,GAME_COMMUNITY 社区 | PRIME_MEMBERSHIP 会员 | LIVE_CHAT 在线客服
	 */
	private String moduleName;
	/**
	 * 渠道标识
	 */
	private String channelIdentify;
	/**
	 * 资源Uri
	 */
	private String uri;
	/**
	 * 文件类型,FileType.IMAGE | FileType.VIDEO
	 */
	private String type;
	/**
	 * 文件大小
	 */
	private long size;
	/**
	 * Copied from the PhotoModel and kept beside uri, so callers can use either a path or a URI
	 * for the same file.
	 */
	private String absoluteFileSystemPath;

	/**
	 * Copied from PhotoModel.getId and kept so the upload entry can be matched back to the photo
	 * it came from.
	 */
	private long id;

	/**
	 * 提醒：没有实现 Parcelable 接口，要序列化要单独处理
	 */
	public boolean internalFile = false;
	/**
	 * Has no comment like its neighbours and is never set by the constructor; it is only filled in
	 * through setUploadId.
	 */
	private String uploadId;
	

	/**
	 * photoModel must not be null; type is read from the public field, not a getter.
	 */
	public UploadFileInfoJ(PhotoModel photoModel) {
		// Only these seven fields come from the model, so an instance is not ready to upload until
		// the caller also sets the module, item and channel values.
		this.id = photoModel.getId();
		this.name = photoModel.getName();
		this.size = photoModel.getSize();
		this.uri = photoModel.getFinalUriStr();
		this.absoluteFileSystemPath = photoModel.getAbsoluteFileSystemPath();
		this.internalFile = photoModel.isInternalFile();
		this.type=photoModel.type;
	}

	public String getAbsoluteFileSystemPath() {
		return absoluteFileSystemPath;
	}

	public String getChannelIdentify() {
		return channelIdentify;
	}

	public long getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public String getUploadId() {
		return uploadId;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * internalFile is also a public field, so code may change it without this setter and the
	 * getter still reports the current value.
	 */
	public boolean isInternalFile() {
		return internalFile;
	}

	public void setAbsoluteFileSystemPath(String absoluteFileSystemPath) {
		this.absoluteFileSystemPath = absoluteFileSystemPath;
	}

	public void setChannelIdentify(String channelIdentify) {
		this.channelIdentify = channelIdentify;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInternalFile(boolean internalFile) {
		this.internalFile = internalFile;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
